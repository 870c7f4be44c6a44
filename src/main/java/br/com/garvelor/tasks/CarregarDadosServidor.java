/*
 * Refreshes local data from the server off the main thread, started from a swipe-to-refresh
 * gesture. Calling CarregarDadosServidor launches an AsyncTask. When the device has connectivity
 * and the server answers, the background step clears the local product, pizza-size and garçom
 * tables. It then calls Database's fetches for garçons, mesas, products, pizza sizes and empresa,
 * and stores the products and empresa on the application object. The context must be an Activity
 * whose Application is GlobalUtil, because the background step casts to both. Afterwards the main
 * thread stops the refresh indicator and shows any error text.
 */
package br.com.garvelor.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.dao.EmpresaDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.util.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarregarDadosServidor {

    /**
     * These fields are set once in the constructor and shared with the anonymous task, which runs
     * on a background thread.
     */
    private Context contexto;
    private EmpresaDAO empresaDAO;
    private Tamanho_PizzaDAO tamPizzaDAO;
    private ProdutoDAO produtoDAO;
    private GarcomDAO garcomDAO;

    private Database database;
    private List<ProdutoBean> produtosList;
    private SwipeRefreshLayout swipeRefreshLayout;

    public CarregarDadosServidor(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        this.contexto = context;
        empresaDAO = new EmpresaDAO(context);
        tamPizzaDAO = new Tamanho_PizzaDAO(context);
        produtoDAO = new ProdutoDAO(context);
        garcomDAO = new GarcomDAO(context);
        database = new Database(context);
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void CarregarDadosServidor() {
        new AsyncTask<Void,Void,Void>() {

            // erro starts empty and each failing step overwrites it, so only the last failure
            // reaches the user; an empty string means nothing failed.
            private String erro = "";
            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {

                    // Without connectivity or a server answer, the whole refresh is skipped and
                    // erro stays empty, so onPostExecute only stops the indicator.
                    if (Util.VerificaConexao(contexto)) {

                        if (database.verificaConexaoServidor()) {

                            //Remover todos os dados das tabelas de tamanho pizza, produtos e garçons
                            produtoDAO.deleteAll();
                            tamPizzaDAO.deleteAll();
                            garcomDAO.deleteAll();

                            //Obtém os garçons do servidor
                            if (!database.getGarconsServer())
                                erro = database.getErro();

                            // As with the garçom fetch, a false return records Database's error
                            // text but does not stop the steps that follow.
                            if(!database.getMesasServer())
                                erro = database.getErro();

                            //Obtém os produtos do servidor
                            produtosList = database.getProdutos();
                            // An empty product list leaves the application's previous list in
                            // place rather than replacing it; a null list throws and lands in the
                            // catch.
                            if (produtosList.size() > 0)
                                ((GlobalUtil) ((Activity) contexto).getApplication()).setProdutosList(produtosList);

                            if (!database.getTamanhoPizzas())
                                erro = database.getErro();

                            //Obtém os dados da empresa
                            ((GlobalUtil) ((Activity) contexto).getApplication()).setEmpresa(database.getEmpresa());

                            // The empresa is saved locally only when its code is positive. A code
                            // of 0 or less leaves the stored row untouched, although the
                            // application object still holds the fetched empresa.
                            if (((GlobalUtil) ((Activity) contexto).getApplication()).getEmpresa().getCodigo() > 0) {

                                // Existing rows are removed first so the fetched empresa replaces
                                // whatever was stored.
                                empresaDAO.deleteAll();
                                empresaDAO.insert(((GlobalUtil) ((Activity) contexto).getApplication()).getEmpresa());

                            }

                        }

                    }

                } catch (Exception ex) {
                    // Any exception, including a failed cast of the context, ends the refresh at
                    // that step and replaces earlier error text; a null message appears as the
                    // word null.
                    erro = "Falha ao carregar dados do servidor " + ex.getMessage();
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void unused) {

                // Runs on the main thread whatever happened in the background, so the indicator
                // always stops; the last failure, if any, is shown.
                swipeRefreshLayout.setRefreshing(false);
                if (!"".equals(erro))
                    Util.mensagem(contexto, erro, "Atenção", MessageType.MESSAGE_ERROR);
                super.onPostExecute(unused);

            }

        }.execute();

    }

}
