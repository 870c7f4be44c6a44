/*
 * Sends the comandas pending synchronization to the server as one JSON array and marks them
 * synchronized on success. onPreExecute runs on the main thread: it loads the pending comandas,
 * fills their date and hour strings and attaches their items. doInBackground serializes that list
 * with Gson and sends it through the TSM proxy; only the exact reply "OK" counts as success. On
 * failure onPostExecute shows the reply or error text as a toast. On success it clears each
 * comanda's pending flag and saves it locally.
 */
package br.com.garvelor.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.database.Database;
import br.com.garvelor.datasnap.DBXException;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.DSRESTConnection;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;

public class EnviarMesaPendente extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private List<ComandaBean> lista;
    private ComandaDAO comandaDAO;
    private ItemComandaDAO itemComandaDAO;

    private Gson gson;
    private String xJson;
    private String retorno;

    private List<ComandaBean> comandas;

    public EnviarMesaPendente(List<ComandaBean> comandas, Context context){

        this.context = context;
        this.comandas = comandas;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Date and hour are formatted separately with these fixed patterns, so the server receives
        // them as text in these forms.
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
        ComandaBean comanda;

        gson = new Gson();

        comandaDAO = new ComandaDAO(context);
        itemComandaDAO = new ItemComandaDAO(context);

        // The list must be loaded here, before the background step, because doInBackground reads
        // its size and serializes it.
        lista= comandaDAO.getPendentesSincronizacao();
        for(int i = 0; lista.size() > i; i++){

            comanda = lista.get(i);
            comanda.setDataAberturaStr(formatoData.format(comanda.getData_abertura()));
            comanda.setHoraAberturaStr(formatoHora.format(comanda.getHora_abertura()));
            comanda.setItens(itemComandaDAO.getListaItens(comanda.getId()));

        }

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // With nothing pending, the task succeeds without contacting the server, and onPostExecute
        // then loops over an empty list.
        if(lista.size() == 0)
            return true;

        xJson = gson.toJson(lista);

        Database database = new Database(context);
        DSRESTConnection con = database.getConexao();
        DSProxy.TSM tsm = new DSProxy.TSM(con);

        try {

            retorno = tsm.EnviaComandasPendentes(xJson);

            // Any reply other than exactly OK, including null, counts as failure, and the reply
            // itself becomes the toast text.
            return "OK".equals(retorno);

        } catch (DBXException e) {

            e.printStackTrace();
            // A DBXException leaves the comandas pending, to be sent again; its message is shown.
            retorno = e.getMessage();
            return false;

        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if(aBoolean == false)
            Toast.makeText(context, retorno, Toast.LENGTH_SHORT).show();
        else // Marca as comandas como sincronizadas
            for(ComandaBean comanda : lista) {

                // Flags are cleared one comanda at a time, only after the server has confirmed the
                // whole batch.
                comanda.setPendente(false);
                comandaDAO.update(comanda);

            }

    }

}
