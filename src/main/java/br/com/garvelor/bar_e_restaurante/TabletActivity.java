/*
 * Shows the tables or order tabs as a grid and keeps that grid in sync with a REST server. A timer
 * polls every 1.5 s on the UI thread. Each successful reply rebuilds the local mesa table,
 * refreshes the adapter and, when a tab was just opened, launches SelectItensVenda for it. The
 * control mode stored in the application decides the setup: MESA mode loads local rows at once and
 * hides the buttons, while COMANDA mode starts empty and offers manual or barcode opening of a
 * tab. Opening goes from AbrirComanda's dialog to CriarComandaAvulso, whose success sets
 * numComandaPendenteLancamento for the next poll to act on.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.EmpresaDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.SaboresPizzaDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.enuns.TipoControle;
import br.com.garvelor.recyclerViewAdapters.MesasAdapter;
import br.com.garvelor.tasks.CarregarDadosServidor;
import br.com.garvelor.tasks.EnviarMesaPendente;
import br.com.garvelor.util.GlobalUtil;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TabletActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MesasAdapter mesasAdapter;
    /**
     * Rows shown by the grid. After every successful poll they are replaced with a fresh read of
     * the local mesa table and handed to the adapter through setMesas.
     */
    private List<MesaBean> mesasList;
    private int colMesas;
    private ConexaoSQLite conexaoSQLite;
    private MesaDAO mesaDAO;
    private ComandaDAO comandaDAO;
    private EmpresaDAO empresaDAO;
    private ProdutoDAO produtoDAO;
    private ConfigDAO configDAO;
    private GarcomDAO garcomDAO;
    private SaboresPizzaDAO saboresDAO;
    private Tamanho_PizzaDAO tamPizzaDAO;
    private ItensSaboresDAO itensSaboresDAO;
    private String erro = "";
    private ProgressDialog pgBar;
    private Timer timer;
    private TimerTask timerTask;
    private EnviarMesaPendente enviarMesaPendente;
    private List<ComandaBean> comandasPendentes;
    private EditText txtFiltro;
    private TextInputLayout containerFiltro;
    private CarregarDadosServidor carregarDadosServidor;
    /**
     * Number of a tab the server has just opened, set by CriarComandaAvulso on success. The next
     * successful poll opens its items and resets it to 0, so 0 means nothing is pending.
     */
    private int numComandaPendenteLancamento = 0;
    private ImageView menuConfig;

    private FloatingActionButton floatButtonAddComanda;
    private FloatingActionButton floatButtonLerComanda;
    private FloatingActionMenu textInputLayoutClientNameComanda;
    private LinearLayout containerEmptyComanda;
    private FloatingActionMenu floatActionMenu;
    /**
     * Open-tab dialog built by AbrirComanda. It is kept as a field so the server callback in
     * CriarComandaAvulso can dismiss it on success.
     */
    private AlertDialog dialog;
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires.
     * The read button launches it.
     */
    private ActivityResultLauncher<ScanOptions> barcodeLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet);

        menuConfig = findViewById(R.id.menuConfig);
        txtFiltro = findViewById(R.id.txtFiltro);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        containerFiltro = findViewById(R.id.containerFiltro);
        floatButtonAddComanda = findViewById(R.id.floatButtonAddComanda);
        floatButtonLerComanda = findViewById(R.id.floatButtonLerComanda);
        containerEmptyComanda = findViewById(R.id.containerEmptyComanda);
        floatActionMenu = findViewById(R.id.floatActionMenu);

        swipeRefresh.setOnRefreshListener(this);
        carregarDadosServidor = new CarregarDadosServidor(this, swipeRefresh);

        menuConfig.setVisibility(View.VISIBLE);
        containerFiltro.setVisibility(View.GONE);


        pgBar = new ProgressDialog(this);
        pgBar.setMessage("Aguarde atualizando status");
        pgBar.setTitle("Bar e Restaurante");
        pgBar.setIcon(R.drawable.ampulheta);
        pgBar.setIndeterminate(true);

        // Opens the printer connection once at startup and stores the outcome in the application
        // object, where other screens can read it.
        boolean retImpressora = ((GlobalUtil) getApplication())
                .getImpressoraM10(this)
                .IniciaConexao();

        ((GlobalUtil) getApplication()).setConnectImpM10(retImpressora);


        // Column count of the staggered grid, read from a resource so it can differ by screen
        // configuration.
        colMesas = getResources().getInteger(R.integer.col_mesas);
        mesaDAO = new MesaDAO(this);
        comandaDAO = new ComandaDAO(this);
        empresaDAO = new EmpresaDAO(this);
        produtoDAO = new ProdutoDAO(this);
        configDAO = new ConfigDAO(this);
        garcomDAO = new GarcomDAO(this);
        saboresDAO = new SaboresPizzaDAO(this);
        tamPizzaDAO = new Tamanho_PizzaDAO(this);
        itensSaboresDAO = new ItensSaboresDAO(this);


        // Scan result handler. When the scan is cancelled or times out, getContents() is null and
        // an empty open-comanda dialog appears, as it does for contents that are not a number. A
        // scanned number that already maps to a mesa goes straight to its items. Any other number
        // is prefilled in the dialog.
        barcodeLauncher = registerForActivityResult( new ScanContract(), result -> {
            // One to nine digits always fit in an int, whose maximum has ten digits, so parseInt
            // cannot overflow. For example, "0001005" parses to 1005, while "12345678901" falls to
            // the else branch.
            if(result.getContents() != null && result.getContents().matches("\\d{1,9}")) {
                int codMesa = comandaDAO.getMesa(Integer.parseInt(result.getContents()));
                // A positive result means the scanned tab number already has a mesa, so the dialog
                // is skipped and the item screen opens with that mesa's comanda id.
                if (codMesa > 0) {
                    Intent i = new Intent(this, SelectItensVenda.class);
                    MesaBean mesaBean = mesaDAO.getMesa(codMesa);
                    i.putExtra("ID_COMANDA", mesaBean.getId_comanda());
                    i.putExtra("ID_MESA", codMesa);
                    startActivity(i);
                } else {
                    AbrirComanda(Integer.parseInt(result.getContents()));
                }
            } else {
                AbrirComanda(0);
            }
        });

        // MESA mode reads the existing rows immediately and hides both buttons. COMANDA mode
        // starts with an empty list, which the first poll fills about a second later.
        if(((GlobalUtil) getApplication()).getTipoControle() == TipoControle.MESA){
            mesasList = mesaDAO.getAll();
            floatButtonAddComanda.setVisibility(View.GONE);
            floatActionMenu.setVisibility(View.GONE);
        }else{
            mesasList = new ArrayList<>();

            floatButtonAddComanda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or missing product list is treated as a failed sync with the
                    // server, so no tab can be opened until it loads.
                    if( ((GlobalUtil) getApplication()).getProdutosList() != null && !((GlobalUtil) getApplication()).getProdutosList().isEmpty() ){
                        AbrirComanda(0);
                    }else{
                        Util.mensagem(TabletActivity.this,
                                "Falha de comunicação com o servidor",
                                "Atenção", MessageType.MESSAGE_INFO);
                    }
                }
            });

            floatButtonLerComanda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( ((GlobalUtil) getApplication()).getProdutosList() != null && !((GlobalUtil) getApplication()).getProdutosList().isEmpty() ){
                        ScanOptions options = new ScanOptions();
                        // Only CODE_128 is accepted, on camera 0, with orientation locked. The
                        // scanned text is handled by the result callback registered above.
                        options.setDesiredBarcodeFormats("CODE_128");
                        options.setPrompt("Posicione o código de barras na linha vermelha");
                        options.setTimeout(10000);
                        options.setCameraId(0);
                        options.setBeepEnabled(false);
                        options.setOrientationLocked(true);
                        options.setBarcodeImageEnabled(true);

                        barcodeLauncher.launch(options);

                    }else{
                        Util.mensagem(TabletActivity.this,
                                "Falha de comunicação com o servidor",
                                "Atenção", MessageType.MESSAGE_INFO);
                    }
                }
            });
        }

        // The adapter receives this initial list, and later polls swap it in through setMesas
        // rather than creating a new adapter. The following line stores config row 1 in the
        // application, which setLista and CriarComandaAvulso read for host, port and waiter, so it
        // must run before the timer starts.
        mesasAdapter = new MesasAdapter(mesasList, this);

        ((GlobalUtil) getApplication()).setConfigBean(configDAO.getById(1));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mesasAdapter);
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(colMesas, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TabletActivity.this, ConfigActivity.class));
            }
        });

        // The first run is after 1000 ms and it then repeats every 1500 ms, until onDestroy cancels
        // the timer.
        timer = new Timer();
        // Scheduled only after the adapter and the config bean exist, because the first tick calls
        // setLista, which uses both.
        timerTask = new ExecutaTimer();
        if (timer != null) {
            timer.schedule(timerTask, 1000, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, the timer thread would keep posting setLista to this destroyed
        // activity every 1.5 s.
        timer.cancel();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is delegated to CarregarDadosServidor, which received the swipe view in
        // onCreate.
        carregarDadosServidor.CarregarDadosServidor();
    }

    /**
     * A TimerTask runs on the timer's background thread, so the work is posted to the UI thread,
     * where views and the adapter may be touched. A tick with no connection does nothing.
     */
    class ExecutaTimer extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!Util.VerificaConexao(TabletActivity.this)) {
                        return;
                    }
                    setLista();
                }
            });
        }
    }

    private void setLista() {

        String url = "http://"
                + ((GlobalUtil) getApplication()).getConfigBean().getHost().trim()
                + ":"
                + String.valueOf(((GlobalUtil) getApplication()).getConfigBean().getPorta())
                + "/datasnap/rest/TSM/getCadMesasJSON";

        Ion.with(this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Network errors and empty replies are ignored silently, so the grid keeps
                        // its last contents and the next tick simply tries again.
                        if ((e == null) && (result != null)) {

                            // The reply wraps the rows twice: result is an array whose first
                            // element is the array of mesa objects.
                            JsonArray dadosArray = result.get("result").getAsJsonArray().get(0).getAsJsonArray();

                            // The local table is cleared before the loop, so rows the server no
                            // longer returns disappear from the grid.
                            mesaDAO.deleteAll();

                            for (int i = 0; i < dadosArray.size(); i++) {
                                JsonObject object = dadosArray.get(i).getAsJsonObject();
                                // In COMANDA mode codes up to 999 are skipped, so 500 is dropped
                                // and 1001 is kept. In MESA mode every row is stored.
                                if (((GlobalUtil) getApplication()).getTipoControle() == TipoControle.COMANDA
                                        && object.get("codigo").getAsInt() <= 999) {
                                    continue;
                                }
                                // A valor_comanda that is absent or not numeric leaves the value
                                // at 0 instead of aborting the whole refresh.
                                double precoV = 0;
                                try {
                                    precoV = object.get("valor_comanda").getAsDouble();
                                } catch (Exception e1) {
                                }

                                MesaBean mesa = new MesaBean();
                                mesa.setId(object.get("codigo").getAsInt());
                                mesa.setDescricao(object.get("descricao").getAsString());
                                // numero_comanda fills both the comanda id and the SQLite comanda
                                // number.
                                mesa.setId_comanda(object.get("numero_comanda").getAsInt());
                                mesa.setNumComandaSQLite(object.get("numero_comanda").getAsInt());
                                mesa.setStatus(object.get("status").getAsString());
                                // A missing situacao defaults to "L", and a missing client name
                                // defaults to an empty string.
                                try {
                                    mesa.setSituacao(object.get("situacao").getAsString());
                                } catch (Exception exception) {
                                    mesa.setSituacao("L");
                                }
                                try {
                                    mesa.setNomeCliente(object.get("nome_cliente").getAsString());
                                } catch (Exception exception) {
                                    mesa.setNomeCliente("");
                                }

                                mesa.setValorAdiantamento(object.get("valor_adiantamento").getAsDouble());
                                mesa.setValorComanda(precoV);
                                // Looks up the code locally to choose between insert and update.
                                MesaBean mesaBean = mesaDAO.getMesa(mesa.getId());

                                // When the lookup returns id 0, the server row is inserted as it
                                // came.
                                if (mesaBean.getId() == 0) {
                                    if (mesaBean.getId() > 999) {
                                        mesaDAO.delete(mesa);
                                    } else {
                                        mesaDAO.insert(mesa);
                                    }
                                } else {
                                    // For an existing row, only status, situacao, comanda id and
                                    // value are copied; description, client name and advance keep
                                    // their stored values.
                                    mesaBean.setStatus(mesa.getStatus());
                                    mesaBean.setSituacao(mesa.getSituacao());
                                    mesaBean.setId_comanda(mesa.getId_comanda());
                                    mesaBean.setValorComanda(mesa.getValorComanda());
                                    // Any status other than "L" clears the comanda id on the
                                    // stored row to 0, overriding the value copied just above.
                                    if (!"L".equals(mesa.getStatus())) {
                                        mesaBean.setId_comanda(0);
                                    }
                                    mesaDAO.update(mesaBean);
                                }
                            }
                            // Reloaded from the table rather than built from the reply, so the
                            // grid shows what was actually stored, with skipped codes excluded.
                            mesasList = mesaDAO.getAll();


                            // An empty result swaps the grid for the empty placeholder, and any
                            // row brings the grid back.
                            if(mesasList.isEmpty()){
                                containerEmptyComanda.setVisibility(View.VISIBLE);
                                swipeRefresh.setVisibility(View.GONE);
                            }else{
                                containerEmptyComanda.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                            }

                            mesasAdapter.setMesas(mesasList);
                            mesasAdapter.notifyDataSetChanged();

                            // Runs only after a successful poll has rebuilt the list. Resetting to
                            // 0 makes the item screen open once, while a failed poll leaves the
                            // number pending for the next tick.
                            if (numComandaPendenteLancamento > 0) {
                                Intent i = new Intent(TabletActivity.this, SelectItensVenda.class);
                                int codMesa = comandaDAO.getMesa(numComandaPendenteLancamento);
                                i.putExtra("ID_COMANDA", mesaDAO.getMesa(codMesa).getId_comanda());
                                i.putExtra("ID_MESA", codMesa);
                                startActivity(i);
                                numComandaPendenteLancamento = 0;
                            }
                        }
                    }
                });
    }



    /**
     * Shows the open-tab dialog. A numComanda above 0 comes from a scan and is prefilled, while 0
     * leaves the field empty.
     */
    private void AbrirComanda(int numComanda) {
        int idGarcom = configDAO.getById(1).getId_garcom();
        // Both 9999 and 0 stop here with a prompt to pick a waiter in the settings, before any
        // dialog is built.
        if (idGarcom == 9999 || idGarcom == 0) {
            Util.mensagem(this, "Favor selecionar o garçom nas configurações do sistema", "Atenção", MessageType.MESSAGE_INFO);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View header = LayoutInflater.from(this).inflate(R.layout.header_open_comanda, null);
        builder.setCustomTitle(header);


        final View layout = LayoutInflater.from(TabletActivity.this).inflate(R.layout.model_insert_client_name, null);
        EditText txtNumMesa = layout.findViewById(R.id.txtNumMesa);
        EditText txtNumComanda = layout.findViewById(R.id.txtNumComanda);
        EditText txtClientNameComanda = layout.findViewById(R.id.txtClientNameComanda);
        Button btnAbrirComanda = layout.findViewById(R.id.btnAbrirComanda);
        Button btnCancelarComanda = layout.findViewById(R.id.btnCancelarComanda);

        // A prefilled number is also disabled, so the scanned value cannot be edited.
        if (numComanda > 0) {
            txtNumComanda.setText(String.valueOf(numComanda));
            txtNumComanda.setClickable(false);
            txtNumComanda.setEnabled(false);
        }

        builder.setView(layout);

        btnAbrirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or non-numeric fields leave 0 rather than throwing; for example, a blank
                // mesa field sends mesa 0.
                int numComanda = 0;
                int numMesa = 0;
                try {
                    numComanda = new Integer(txtNumComanda.getText().toString());
                } catch (Exception e) {
                }
                try {
                    numMesa = new Integer(txtNumMesa.getText().toString());
                } catch (Exception e) {
                }
                String clientName = Util.RemoveAcentuacao(txtClientNameComanda.getText().toString());

                // Only COMANDA mode requires a tab number; in MESA mode a 0 is passed on to the
                // server.
                if (((GlobalUtil) getApplication()).getTipoControle() == TipoControle.COMANDA && numComanda <= 0) {
                    Util.mensagem(TabletActivity.this, "Favor informar o número da comanda", "Atenção", MessageType.MESSAGE_INFO);
                    return;
                }
                // The dialog stays open here and is dismissed only when the server confirms the
                // tab.
                CriarComandaAvulso(numMesa, clientName, numComanda);
            }
        });

        btnCancelarComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // The dialog is not cancelable, so pressing back or touching outside does not close it;
        // only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
        txtNumMesa.requestFocus();
        // Forces the keyboard up, with focus on the mesa field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Util.abrirTeclado(txtNumMesa, this);
    }
    /**
     * Asks the server to open a tab. On success it closes the dialog and leaves the actual
     * navigation to the next poll in setLista.
     */
    private void CriarComandaAvulso(int numMesa, String nomeCliente, int numComanda) {
        int idGarcom = ((GlobalUtil) getApplication()).getConfigBean().getId_garcom();

        // o nome do cliente vai como segmento do caminho, por isso é codificado
        String url = "http://"
                + ((GlobalUtil) getApplication()).getConfigBean().getHost().trim()
                + ":"
                + String.valueOf(((GlobalUtil) getApplication()).getConfigBean().getPorta())
                + "/datasnap/rest/TSM/criarComandaAvulso/"
                + String.valueOf(idGarcom) + "/"
                + Uri.encode(nomeCliente) + "/"
                + String.valueOf(numComanda) + "/"
                + String.valueOf(numMesa);

        // With waiter 3, client "Joao Silva", tab 1005 and mesa 0, the path ends in
        // /criarComandaAvulso/3/Joao%20Silva/1005/0. An empty client name leaves an empty segment,
        // giving /3//1005/0.
        Ion.with(this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Transport errors, empty replies and server-reported errors all keep the
                        // dialog open, so the user can correct the input and retry.
                        if (e != null) {
                            Util.alertOk(TabletActivity.this,
                                    "Falha ao abrir comanda", "Atenção", null,
                                    Util.Icone.ICON_ERROR);
                        } else if (result == null) {
                            Util.alertOk(TabletActivity.this,
                                    "Falha ao abrir comanda nenhuma resposta enviada", "Atenção", null,
                                    Util.Icone.ICON_ERROR);
                        } else {
                            // The reply holds a single status object in result[0], with an error
                            // flag and a msg text that is shown when the flag is true.
                            JsonObject retorno = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                            if(retorno.get("error").getAsBoolean()){
                                String mensagem = retorno.get("msg").getAsString();
                                Util.mensagem(TabletActivity.this,
                                        mensagem,
                                        "Atenção", MessageType.MESSAGE_ERROR);
                            }else{
                                dialog.dismiss();
                                // numComanda is the tab number typed or scanned. A value of 0
                                // here, possible in MESA mode, means the pending check in setLista
                                // never fires.
                                numComandaPendenteLancamento = numComanda;
                            }
                        }
                    }
                });
    }
}
