/*
 * Main screen that shows the restaurant tables stored in local SQLite and keeps them in step with
 * a DataSnap REST server. On start it loads the saved configuration. If the server answers, it
 * reloads the product, pizza, waiter, table and company data from the server. A Timer then fires
 * every 3 seconds on the UI thread: while online it either sends pending comandas as JSON or, once
 * none are pending, refreshes the table list from the server; offline it only redraws the list
 * from SQLite. The long-press dialog, the tap handler and the timer share mesaSelecionada, idMesa,
 * xErro and the enviandoDados guard.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.garvelor.adapters.PrincipalAdapter;
import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.Empresa;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.EmpresaDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.SaboresPizzaDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.database.Database;
import br.com.garvelor.datasnap.DBXException;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.DSRESTConnection;
import br.com.garvelor.datasnap.TDBXReader;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.objetos.ControleVersao;
import br.com.garvelor.objetos.DetalheVersao;
import br.com.garvelor.util.GlobalUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrincipalActivity extends Activity {

    private ListView listViewMenu;
    private MesaDAO mesaDAO;
    private EmpresaDAO empresaDAO;
    private Database database;
    private ItensSaboresDAO itensSaboresDAO;
    private ProdutoDAO produtoDAO;
    private AlertDialog alerta;
    /**
     * Scroll state saved by createAdapter just before it replaces the adapter: the first visible
     * row and that row's pixel offset, restored right after so the refresh does not jump the list.
     */
    private int index = 0;
    private int top = 0;
    private int iMesaSelecionada = 0;
    private ComandaDAO comandaDAO;
    private String xStatusMesa = "";
    private ProgressDialog pgBar;
    private ItemComandaDAO itemComandaDAO;
    private String xErro = "";
    private SaboresPizzaDAO saboresDAO;
    private Tamanho_PizzaDAO tamPizzaDAO;
    private boolean erro;

    private final String ABRIR_COMANDA = "Abrir Comanda";
    private final String IMPRIMIR_COMANDA = "Imprimir Comanda";
    private final String LANCAR_ITEM = "Lançar Item";
    private ConfigDAO configDAO;
    private GarcomDAO garcomDAO;

    /**
     * A java.util.Timer and its TimerTask can each be scheduled only once, so onRestart makes a
     * new pair after onStop has cancelled and cleared the old timer.
     */
    private Timer timer;
    private ExecutaTimer executaTimer;
    /**
     * Pending comandas read on the latest timer tick; the tick uses its size to choose between
     * sending them and refreshing the tables.
     */
    private List<ComandaBean> lista;
    private boolean servidorOK = false;
    private ImageView menuConfig;
    private EditText txtFiltro;
    private MesaBean mesaSelecionada;
    private boolean errorGarcon = false;
    /**
     * True while a comanda is being opened or pending comandas are being sent. Each timer tick
     * returns at once while it is set, so two sends or a send and a refresh never overlap.
     */
    private boolean enviandoDados = false;
    /**
     * Schema update records built by setChangeVersao2 and setChangeVersao3 and searched by
     * getControleVersao; each record carries its own ALTER TABLE statements.
     */
    private List<ControleVersao> listaVersoes;


    public PrincipalActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        // The Application object holds state shared with the other screens: the SQLite connection,
        // a fresh empty list of selected products and the configuration bean read below.
        GlobalUtil globalUtil = (GlobalUtil) getApplication();
        globalUtil.setConexaoSQLite(ConexaoSQLite.getInstance(this));
        globalUtil.setProdutosSelecionados(new ArrayList<>());
        saboresDAO = new SaboresPizzaDAO(this);
        comandaDAO = new ComandaDAO(this);
        configDAO = new ConfigDAO(this);
        mesaDAO = new MesaDAO(this);
        tamPizzaDAO = new Tamanho_PizzaDAO(this);
        itensSaboresDAO = new ItensSaboresDAO(this);
        itemComandaDAO = new ItemComandaDAO(this);
        empresaDAO = new EmpresaDAO(this);
        produtoDAO = new ProdutoDAO(this);
        garcomDAO = new GarcomDAO(this);

        menuConfig = (ImageView) findViewById(R.id.menuConfig);
        txtFiltro = (EditText) findViewById(R.id.txtFiltro);
        menuConfig.setVisibility(View.VISIBLE);
        txtFiltro.setVisibility(View.GONE);

        // The configuration is always read from row id 1. The id of the returned bean is what the
        // check below tests to decide whether setup is still needed.
        globalUtil.setConfigBean(configDAO.getById(1));
        listViewMenu = (ListView) findViewById(R.id.listViewMenu);

        // One progress dialog is shared by every background task in this screen. Each task shows
        // it before its work and dismisses it in onPostExecute.
        pgBar = new ProgressDialog(this);
        pgBar.setMessage("Aguarde atualizando status");
        pgBar.setTitle("Bar e Restaurante");
        pgBar.setIcon(R.drawable.ampulheta);
        pgBar.setIndeterminate(true);

        servidorOK = false;
        // A configuration id of 0 means no configuration has been saved yet. In that case the
        // configuration screen opens and onCreate returns early, so the list listeners, the timer
        // and the server load are not set up until onRestart builds the screen again.
        if (((GlobalUtil) getApplication()).getConfigBean().getId() == 0) {
            Intent i = new Intent(this, ConfigActivity.class);
            startActivity(i);
            return;
        }

        // The server check runs off the UI thread. Data is loaded only when the server answers,
        // and that load then first schedules the refresh timer; without an answer the timer is
        // scheduled here, so the local tables show and the server is tried again on each tick.
        new AsyncTask<Void, Void, Boolean>() {
            boolean retorno = false;

            @Override
            protected void onPreExecute() {
                // The Database object is created here on the UI thread and kept in the field. The
                // print button, setLista, EnviaMesaPendente and the status change in
                // chamaTelaSelecaoItens all reuse it, and onRestart tests it for null.
                database = new Database(PrincipalActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                retorno = database.verificaConexaoServidor();
                return retorno;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    carregarDadosServidor();
                } else if (timer != null) {
                    // timer and executaTimer are assigned only at the end of onCreate.
                    // onPostExecute runs on the UI thread after onCreate has returned, so both
                    // already hold those objects here.
                    timer.schedule(executaTimer, 1000, 3000);
                }
            }
        }.execute();

        listaVersoes = new ArrayList<ControleVersao>();

        if (listViewMenu != null) {
            listViewMenu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LayoutInflater li = getLayoutInflater();
                    // The long-pressed table is kept in a field so that the print and open buttons
                    // of the dialog built below act on the same table.
                    mesaSelecionada = (MesaBean) listViewMenu.getItemAtPosition(position);
                    View v = li.inflate(R.layout.menu_principal, null);
                    Button btnMenuVoltar = (Button) v.findViewById(R.id.btnMenuVoltar);
                    Button btnAbrirComanda = (Button) v.findViewById(R.id.btnAbrirComanda);
                    Button btnImprimirComanda = (Button) v.findViewById(R.id.btnImprimirComanda);
                    btnImprimirComanda.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pgBar.show();
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected void onPostExecute(String s) {
                                    pgBar.dismiss();
                                    super.onPostExecute(s);
                                    if (!"OK".equals(s)) {
                                        Util.mensagem(PrincipalActivity.this, s, "Atenção", MessageType.MESSAGE_ERROR);
                                    }
                                }

                                @Override
                                protected String doInBackground(Void... params) {
                                    // The result is "OK" unless the server call throws. In that
                                    // case the exception text is returned, and onPostExecute shows
                                    // it as an error.
                                    String valor = "OK";
                                    DSRESTConnection con = database.getConexao();
                                    DSProxy.TSM sm = new DSProxy.TSM(con);
                                    int idComanda = 0;
                                    try {
                                        // The comanda id comes from the first local row for this
                                        // table, not from the list item, so the print uses
                                        // whatever comanda is linked in SQLite.
                                        idComanda = mesaDAO.getById(mesaSelecionada.getId()).get(0).getId_comanda();
                                        valor = sm.ImprimirComanda(idComanda);
                                    } catch (DBXException e) {
                                        valor = e.toString();
                                    }
                                    return valor;
                                }
                            }.execute();
                        }
                    });
                    btnAbrirComanda.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The error text and the waiter flag are reset on each press so that a
                            // message from an earlier attempt is not shown again.
                            xErro = "";
                            errorGarcon = false;
                            pgBar.show();
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    // Setting the guard here makes the timer skip its ticks while
                                    // the new comanda and table rows are being written.
                                    enviandoDados = true;
                                    super.onPreExecute();
                                }

                                @Override
                                protected Void doInBackground(Void... params) {

                                    ComandaBean comanda = new ComandaBean();
                                    // A waiter id of 9999 in the configuration stops the open
                                    // before anything is written, and onPostExecute shows the
                                    // message asking for a waiter to be chosen in settings.
                                    if (((GlobalUtil) getApplication()).getConfigBean().getId_garcom() == 9999) {
                                        errorGarcon = true;
                                        xErro = "Favor selecionar o garçom nas configurações do sistema";
                                        return null;
                                    }
                                    comanda.setPendente(false);
                                    comanda.setData_abertura(new Date());
                                    comanda.setHora_abertura(new Date());
                                    comanda.setData_fechamento(new Date());
                                    comanda.setHora_fechamento(new Date());
                                    comanda.setTotal_bruto(0.0);
                                    comanda.setId_mesa(mesaSelecionada.getId());
                                    comanda.setId_garcom(((GlobalUtil) getApplication()).getConfigBean().getId_garcom());
                                    comanda.setDesconto(0.0);
                                    comanda.setPercentual_comissao(0.0);
                                    comanda.setValor_pagar(0.0);
                                    // Only a successful local insert marks the table with status
                                    // "E" and closes the option dialog. The steps below still run
                                    // when the insert fails.
                                    if (comandaDAO.insert(comanda)) {
                                        if (comanda.isPendente() == true) {
                                            mesaSelecionada.setId_comanda(comanda.getId());
                                        }
                                        mesaSelecionada.setStatus("E");
                                        alerta.dismiss();
                                    }

                                    // Without a connection the comanda is flagged pending.
                                    // getPendentesSincronizacao then lists it, and the timer sends
                                    // it through EnviaMesaPendente once the device is back online.
                                    if (!Util.VerificaConexao(PrincipalActivity.this)) {
                                        comanda.setPendente(true);
                                    }

                                    // The table always points at the new comanda id. Only a
                                    // pending comanda's id is also stored as the table's SQLite
                                    // comanda number.
                                    mesaSelecionada.setId_comanda(comanda.getId());
                                    if (comanda.isPendente()) {
                                        mesaSelecionada.setNumComandaSQLite(comanda.getId());
                                    }
                                    // The table row is written before the comanda row, so the
                                    // pending flag set above reaches SQLite only through this
                                    // update of the comanda.
                                    mesaDAO.update(mesaSelecionada);
                                    comandaDAO.update(comanda);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    enviandoDados = false;
                                    pgBar.dismiss();
                                    // onPostExecute clears the send guard and the progress dialog
                                    // whether or not the open succeeded. Only the missing-waiter
                                    // case shows a message.
                                    if (errorGarcon) {
                                        Util.mensagem(PrincipalActivity.this, xErro, "Atenção", MessageType.MESSAGE_INFO);
                                    }
                                    super.onPostExecute(aVoid);
                                }
                            }.execute();
                        }
                    });
                    // Status is compared after trimming and ignoring case. With "L" the print
                    // button stops taking clicks, and with "C" or "E" the open button is hidden;
                    // any other status leaves both as they are.
                    if (mesaSelecionada.getStatus().trim().equalsIgnoreCase("L")) {
                        btnImprimirComanda.setClickable(false);
                    } else if (mesaSelecionada.getStatus().trim().equalsIgnoreCase("C") ||
                            mesaSelecionada.getStatus().trim().equalsIgnoreCase("E")) {
                        btnAbrirComanda.setVisibility(View.GONE);
                    }

                    btnMenuVoltar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alerta.dismiss();
                        }
                    });
                    // The built dialog is kept in alerta so that the Back button and a successful
                    // open can dismiss it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
                    builder.setTitle("Menu de Opções");
                    builder.setIcon(R.drawable.menu);
                    builder.setView(v);
                    alerta = builder.create();
                    alerta.show();
                    return true;
                }
            });
        }
        // A plain tap records the table id in the idMesa field, and chamaTelaSelecaoItens reads it
        // from there rather than taking it as a parameter.
        listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int p, long id) {
                MesaBean mesa = (MesaBean) av.getItemAtPosition(p);
                idMesa = mesa.getId();
                chamaTelaSelecaoItens();
            }
        });
        // These are the timer and task that the startup server check and carregarDadosServidor
        // schedule.
        timer = new Timer();
        executaTimer = new ExecutaTimer();
    }

    public void onConfiguracaoClick(View v) {
        Intent i = new Intent(this, ConfigActivity.class);
        startActivity(i);
    }

    private int idMesa = 0;

    /**
     * The status is read again from SQLite rather than taken from the tapped list item, because
     * the list may show data older than the last timer refresh.
     */
    private void chamaTelaSelecaoItens() {
        List<MesaBean> lista = mesaDAO.getById(idMesa);
        if (lista.size() == 0) {
            return;
        }
        // Statuses are compared after trimming but with case, unlike the long-press dialog. A
        // table in any status other than "C" or "L" opens item selection with its comanda and
        // table ids. A tap on an "L" table does nothing.
        if (!lista.get(0).getStatus().trim().equals("C") && !lista.get(0).getStatus().trim().equals("L")) {
            Intent intent = new Intent(PrincipalActivity.this, SelectItensVenda.class);
            intent.putExtra("ID_COMANDA", lista.get(0).getId_comanda());
            intent.putExtra("ID_MESA", idMesa);
            startActivity(intent);
        }

        // Mesa com status "C" passa para "E" no servidor e localmente
        if (lista.get(0).getStatus().trim().equals("C")) {
            pgBar.show();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.model_menu_principal, null);
                    ImageView imgMesa = (ImageView) view.findViewById(R.id.imgMesa);
                    imgMesa.setImageResource(R.drawable.mesa_ocupada);
                    pgBar.dismiss();

                }

                @Override
                protected Void doInBackground(Void... params) {
                    DSRESTConnection con = database.getConexao();

                    DSProxy.TSM sm = new DSProxy.TSM(con);
                    try {
                        Thread.sleep(1000);
                        String xStatus = "E";
                        try {
                            // The local row is set to "E" only after the server call returns
                            // normally. If the server throws DBXException, SQLite keeps "C" and
                            // the next table refresh brings the server status back.
                            sm.AlteraStatusMesa(idMesa, xStatus);
                            MesaBean m = mesaDAO.getById(idMesa).get(0);
                            m.setStatus(xStatus);
                            mesaDAO.update(m);
                        } catch (DBXException e) {
                        }
                    } catch (InterruptedException e) {

                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Linear search that returns the first table with the given id, or null when the list holds
     * none.
     */
    private MesaBean localizaMesaList(List<MesaBean> lista, int idMesa) {
        for (MesaBean m : lista) {
            if (m.getId() == idMesa) {
                return m;
            }
        }
        return null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A first start without settings left onCreate early (database is still null); with the
        // settings saved since, the screen is built again instead.
        if (database == null) {
            recreate();
            return;
        }
        // A fresh Timer and task are needed because onStop cancelled the old timer. The schedule
        // matches startup: first tick after 1 s, then every 3 s.
        timer = new Timer();
        executaTimer = new ExecutaTimer();
        timer.schedule(executaTimer, 1000, 3000);
    }

    /**
     * Sends every comanda still pending to the server in one call. Local rows are read on the UI
     * thread, the network call runs in the background, and the pending flags are cleared back on
     * the UI thread. The caller must already have set enviandoDados, because this method only
     * clears it.
     */
    private void EnviaMesaPendente() {
        new AsyncTask<Void, Void, Boolean>() {
            private List<ComandaBean> listaMesasPendentes;
            private String xJson;
            private Gson gson;
            private String retorno;

            @Override
            protected void onPreExecute() {

                // The server receives dates and times as separate text fields. For example, an
                // opening at 14:05:09 on the 3rd of March gives a date string of the form
                // yyyy-MM-03 and a time string of 14:05:09.
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
                gson = new Gson();
                // The DAO reads run in onPreExecute on the UI thread, so the list and its items
                // are already in memory when doInBackground builds the JSON.
                listaMesasPendentes = comandaDAO.getPendentesSincronizacao();

                for (ComandaBean c : listaMesasPendentes) {
                    c.setDataAberturaStr(formatDate.format(c.getData_abertura()));
                    c.setHoraAberturaStr(formatTime.format(c.getHora_abertura()));
                    // Each comanda carries its own item list, so one JSON array holds the comandas
                    // and their items together.
                    c.setItens(itemComandaDAO.getListaItens(c.getId()));
                }
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // An empty list returns false at once. Nothing is marked, and onPostExecute only
                // clears the send guard.
                if (listaMesasPendentes.size() == 0) {
                    return false;
                }
                // Gson serializes the whole bean list, including the date strings and item lists
                // filled in above.
                xJson = gson.toJson(listaMesasPendentes);

                DSRESTConnection con = database.getConexao();
                // The server is checked again before sending, because the timer only tested the
                // device's connection.
                if (database.verificaConexaoServidor() == false) {
                    return false;
                }
                DSProxy.TSM sm = new DSProxy.TSM(con);
                try {
                    retorno = sm.EnviaComandasPendentes(xJson);
                    // Only the exact reply "OK" counts as success. Any other text leaves every
                    // comanda pending for the next tick.
                    if ("OK".equals(retorno)) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (DBXException e) {
                    e.printStackTrace();
                }
                // After a DBXException the result is false, so the comandas stay pending and are
                // sent again on a later tick.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Comandas are cleared as pending only on a true result; enviandoDados is reset on
                // either, so later ticks refresh or send again.
                if (aBoolean) {
                    // Each comanda that was sent is written back with the pending flag cleared, so
                    // the next tick finds none and moves on to setLista.
                    for (ComandaBean comanda : listaMesasPendentes) {
                        comanda.setPendente(false);
                        comandaDAO.update(comanda);
                    }
                }
                enviandoDados = false;
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * Merges the server's table list into SQLite. Server rows update or create local tables,
     * tables with a comanda get a local comanda row when they have none, and local tables absent
     * from the reply are deleted. The adapter is then rebuilt. If the server does not answer,
     * nothing changes locally apart from the rebuild.
     */
    private void setLista() {
        new AsyncTask<Void, Void, Void>() {
            private MesaBean mesaBean;
            private List<MesaBean> mesasList;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                DSRESTConnection con = database.getConexao();
                // With no server answer the task returns before reading anything, and
                // onPostExecute still redraws from SQLite.
                if (database.verificaConexaoServidor() == false) {
                    return null;
                }
                DSProxy.TSM tsm = new DSProxy.TSM(con);
                try {
                    TDBXReader resultSet = tsm.getCadMesas();
                    mesasList = new ArrayList<MesaBean>();
                    double precoV = 0.0;
                    while (resultSet.next()) {
                        try {
                            // VALOR_COMANDA is parsed from text. A value such as "12.50" gives
                            // 12.5, and text that does not parse, or any other exception while
                            // reading it, gives 0.0 instead of stopping the loop.
                            String valorTxt = resultSet.getValue("VALOR_COMANDA").GetAsString().trim();
                            precoV = Double.parseDouble(valorTxt);
                        } catch (Exception ex) {
                            precoV = 0.0;
                        }
                        MesaBean m = new MesaBean();
                        m.setId(resultSet.getValue("CODIGO").GetAsInt32());
                        m.setDescricao(resultSet.getValue("DESCRICAO").GetAsString());
                        m.setId_comanda(resultSet.getValue("CONTROLE").GetAsInt32());
                        m.setNumComandaSQLite(resultSet.getValue("NUMERO_COMANDA").GetAsInt32());
                        m.setStatus(resultSet.getValue("STATUS").GetAsString());
                        m.setSituacao(resultSet.getValue("SITUACAO").GetAsString());
                        m.setValorAdiantamento(resultSet.getValue("VALOR_ADIANTAMENTO").GetAsDouble());
                        m.setValorComanda(precoV);
                        // The local table is looked up by the server's CODIGO. The code treats a
                        // returned bean with id 0 as no local row.
                        mesaBean = mesaDAO.getMesa(m.getId());
                        // An existing local table whose server status is not "L" and which has no
                        // SQLite comanda number yet gets a local comanda. Its gross total and
                        // amount to pay are both set to the server's VALOR_COMANDA.
                        if((!"L".equals(m.getStatus())) && mesaBean.getId() > 0){
                            if(mesaBean.getNumComandaSQLite() == 0){
                                ComandaBean comandaBean = new ComandaBean();
                                comandaBean.setPendente(false);
                                comandaBean.setData_abertura(new Date());
                                comandaBean.setHora_abertura(new Date());
                                comandaBean.setData_fechamento(new Date());
                                comandaBean.setHora_fechamento(new Date());
                                comandaBean.setTotal_bruto(m.getValorComanda());
                                comandaBean.setId_mesa(m.getId());
                                comandaBean.setId_garcom(((GlobalUtil) getApplication()).getConfigBean().getId_garcom());
                                comandaBean.setDesconto(0.0);
                                comandaBean.setPercentual_comissao(0.0);
                                comandaBean.setValor_pagar(m.getValorComanda());
                                if(comandaDAO.insert(comandaBean)){
                                    mesaBean.setNumComandaSQLite(comandaBean.getId());
                                    mesaDAO.update(mesaBean);
                                }
                            }
                        }
                        // Every server row is collected here, whatever its status, so the deletion
                        // pass below can tell which local tables the server still knows.
                        mesasList.add(m);
                        // A table new to SQLite is inserted and always given a local comanda, even
                        // when its status is "L". The table row is then updated with that
                        // comanda's id as its SQLite comanda number.
                        if (mesaBean.getId() == 0) {
                            mesaDAO.insert(m);
                            ComandaBean comandaBean = new ComandaBean();
                            comandaBean.setPendente(false);
                            comandaBean.setData_abertura(new Date());
                            comandaBean.setHora_abertura(new Date());
                            comandaBean.setData_fechamento(new Date());
                            comandaBean.setHora_fechamento(new Date());
                            comandaBean.setTotal_bruto(m.getValorComanda());
                            comandaBean.setId_mesa(m.getId());
                            comandaBean.setId_garcom(((GlobalUtil) getApplication()).getConfigBean().getId_garcom());
                            comandaBean.setDesconto(0.0);
                            comandaBean.setPercentual_comissao(0.0);
                            comandaBean.setValor_pagar(m.getValorComanda());
                            if(comandaDAO.insert(comandaBean)){
                                m.setNumComandaSQLite(comandaBean.getId());
                                mesaDAO.update(m);
                            }
                        } else {
                            // For a known table the server's status, situation, comanda link and
                            // value overwrite the local ones. The local SQLite comanda number is
                            // kept.
                            mesaBean.setStatus(m.getStatus());
                            mesaBean.setSituacao(m.getSituacao());
                            mesaBean.setId_comanda(m.getId_comanda());
                            mesaBean.setValorComanda(m.getValorComanda());
                            // Status "L" clears the comanda link, whatever CONTROLE the server
                            // sent.
                            if ("L".equals(m.getStatus())) {
                                mesaBean.setId_comanda(0);
                            }
                            mesaDAO.update(mesaBean);
                        }
                    }

                    // Remove do SQLite as mesas que o servidor não retornou
                    List<MesaBean> mesaList = mesaDAO.getMesasAvulsas();
                    // Each table from getMesasAvulsas is checked against every server row; for
                    // example, 20 local and 20 server tables take up to 400 comparisons. A local
                    // table with no matching id is deleted.
                    for (MesaBean mesaSQLite : mesaList) {
                        boolean encontrou = false;
                        for (MesaBean mesaRetornada : mesasList) {
                            if (mesaSQLite.getId() == mesaRetornada.getId()) {
                                encontrou = true;
                                break;
                            }
                        }
                        if (encontrou == false) {
                            mesaDAO.delete(mesaSQLite);
                        }
                    }

                } catch (DBXException e) {
                }
                // A DBXException at any point leaves the loop part way. Rows merged before it stay
                // in SQLite, and the deletion pass is skipped.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list is rebuilt only when SQLite holds at least one table, so an empty
                // result leaves the current list on screen.
                if (mesaDAO.getAll().size() > 0) {
                    createAdapter();
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the table list from SQLite and keeps the user's scroll position. With numMesa at 0
     * the getAll branch loads all tables.
     */
    private void createAdapter() {
        index = listViewMenu.getFirstVisiblePosition();
        View v = listViewMenu.getChildAt(0);
        // With no row drawn yet there is no child view, so the offset falls back to 0. For
        // example, row 5 scrolled 20 px above the top gives index 5 and top -20, and
        // setSelectionFromTop restores exactly that.
        top = (v == null) ? 0 : v.getTop();
        int numMesa = 0;
        List<MesaBean> lista;
        if (numMesa > 0) {
            lista = mesaDAO.getById(numMesa);
        } else {
            lista = mesaDAO.getAll();
        }
        if (lista.size() > 0) {
            PrincipalAdapter adapter = new PrincipalAdapter(this, lista);
            listViewMenu.setAdapter(adapter);
            listViewMenu.setSelectionFromTop(index, top);
        }
    }

    public void onFiltrarClick(View v) {
        createAdapter();
    }

    @Override
    protected void onStop() {
        // Cancelling stops the repeating task while the screen is not visible. Clearing the field
        // also lets the null checks before each schedule skip a timer that is already cancelled.
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onConfigClick(View v) {
        Intent i = new Intent(this, ConfigActivity.class);
        startActivity(i);
    }

    public void onSairClick(View v) {
        // The screen is finished only when the user confirms in the dialog.
        Util.msgConfirm(this, "Deseja sair do sistema?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, Util.Icone.ICON_QUESTION);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu item ids 1, 2 and 3 added here are the ones matched in onContextItemSelected. A
        // trimmed status of exactly "L" offers only the open item; any other status offers print
        // and add item.
        if (xStatusMesa.trim().equals("L")) {
            menu.add(0, 1, 0, ABRIR_COMANDA);
        } else {
            menu.add(0, 2, 0, IMPRIMIR_COMANDA);
            menu.add(0, 3, 0, LANCAR_ITEM);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 1 fills a comanda for iMesaSelecionada and then returns; the task writes nothing to
        // SQLite or the server. onPostExecute shows xErro only when the trimmed text is not empty.
        if (item.getItemId() == 1) {
            xErro = "";
            pgBar.show();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    if (xErro.trim().equals("") != true) {
                        Util.alertOk(PrincipalActivity.this, xErro, "", null, Util.Icone.ICON_ERROR);
                    }
                    pgBar.dismiss();
                    super.onPostExecute(aVoid);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    ComandaBean comanda = new ComandaBean();
                    Database database = new Database(PrincipalActivity.this);
                    comanda.setData_abertura(new Date());
                    comanda.setHora_abertura(new Date());
                    comanda.setData_fechamento(new Date());
                    comanda.setHora_fechamento(new Date());
                    comanda.setTotal_bruto(0.0);
                    comanda.setId_mesa(iMesaSelecionada);
                    comanda.setId_garcom(((GlobalUtil) getApplication()).getConfigBean().getId_garcom());
                    comanda.setDesconto(0.0);
                    comanda.setPercentual_comissao(0.0);
                    comanda.setValor_pagar(0.0);
                    return null;
                }
            }.execute();
        } else if (item.getItemId() == 2) {
            pgBar.show();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    pgBar.dismiss();
                    super.onPostExecute(aVoid);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Database database = new Database(PrincipalActivity.this);
                    DSRESTConnection con = database.getConexao();
                    DSProxy.TSM sm = new DSProxy.TSM(con);
                    try {
                        // Item 2 prints the comanda linked to the table's first local row, using a
                        // new Database connection. A DBXException is only logged, so the user sees
                        // no message.
                        int idComanda = mesaDAO.getById(iMesaSelecionada).get(0).getId_comanda();
                        sm.ImprimirComanda(idComanda);
                    } catch (DBXException e) {
                        Log.e("Erro_Lista_mesas", "Erro " + e.getMessage());
                    }
                    return null;
                }
            }.execute();
        } else if (item.getItemId() == 3) {
            Intent i = new Intent(PrincipalActivity.this, LancaItemActivity.class);
            List<MesaBean> listaMesas = mesaDAO.getById(iMesaSelecionada);
            // Item 3 passes the comanda id of the table's first local row to the item entry
            // screen.
            MesaBean mesa = listaMesas.get(0);
            i.putExtra("ID_COMANDA", mesa.getId_comanda());
            startActivity(i);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Replaces the local reference data with the server's copy and then starts the refresh timer.
     * The waiter, product, pizza and company tables are cleared on the UI thread before the
     * download runs, so they stay empty for any download that fails.
     */
    public void carregarDadosServidor() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pgBar.setMessage("Aguarde Carregando Dados do Servidor");
                pgBar.show();

                //Exclui os dados locais antes da recarga
                produtoDAO.deleteAll();
                tamPizzaDAO.deleteAll();
                itensSaboresDAO.deleteAll();
                saboresDAO.deleteAll();
                garcomDAO.deleteAll();

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                pgBar.dismiss();
                // xErro keeps only the message of the last step that failed, because each failing
                // step overwrites it. The alert therefore shows at most one error even when
                // several steps fail.
                if (!xErro.trim().equals("")) {
                    Util.alertOk(PrincipalActivity.this, xErro, "Atenção", null, Util.Icone.ICON_ERROR);
                }
                // The timer is scheduled here after the data load, whether or not a step failed,
                // with the same 1 s delay and 3 s period used elsewhere.
                if (timer != null) {
                    timer.schedule(executaTimer, 1000, 3000);
                }
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A separate Database instance is used for the download instead of the field
                // created during the startup check.
                Database database = new Database(PrincipalActivity.this);
                database.getGarconsServer();
                database.getProdutos();
                // The waiter and product loads are not checked. From the tables onward, each load
                // that returns false stores the Database's current error text in xErro.
                if (database.getMesasServer() == false) {
                    xErro = database.getErro();
                }
                if (database.getTamanhoPizzas() == false) {
                    xErro = database.getErro();
                }
                if (database.getItensSaboresPizza() == false) {
                    xErro = database.getErro();
                }

                if (database.getSabores() == false) {
                    xErro = database.getErro();
                }

                if (database.getGradePrecoPizzas() == false) {
                    xErro = database.getErro();
                }

                Empresa empresa = database.getEmpresa();
                // The stored company is replaced, in SQLite and in the Application state, only
                // when the server returns one with a positive code. Otherwise the old row stays.
                if (empresa.getCodigo() > 0) {
                    empresaDAO.deleteAll();
                    empresaDAO.insert(empresa);
                    ((GlobalUtil) getApplication()).setEmpresa(empresa);
                }

                return null;
            }
        }.execute();
    }


    /**
     * Runs on the Timer's background thread, so each tick posts its whole body to the UI thread.
     * The flags, the DAOs and the list view are then only touched from that thread.
     */
    class ExecutaTimer extends TimerTask {

        @Override
        public void run() {
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A tick that finds a send or an open in progress returns without doing
                    // anything; the next tick 3 s later tries again.
                    if (enviandoDados) {
                        return;
                    }
                    if (Util.VerificaConexao(PrincipalActivity.this)) {
                        // While online, pending comandas are sent first. The table refresh runs
                        // only on a tick that finds none pending, so after a successful send the
                        // refresh comes one tick later.
                        lista = comandaDAO.getPendentesSincronizacao();
                        if (lista.size() > 0) {
                            if (enviandoDados == false) {
                                enviandoDados = true;
                                EnviaMesaPendente();
                            }
                        }
                        if (lista.size() == 0) {
                            setLista();
                        }
                    } else {
                        // Offline, no server call is made and the list is only redrawn from
                        // SQLite, so tables opened locally still appear.
                        List<MesaBean> mesasList= mesaDAO.getAll();
                        if (mesasList.size() > 0) {
                            createAdapter();
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds the update record for version id 2 with two ALTER TABLE statements on PRODUTOS, each
     * tagged with that version id, and appends it to listaVersoes.
     */
    private void setChangeVersao2() {
        ControleVersao versao = new ControleVersao();
        versao.setId(2);
        versao.setDescricao("Versão criada em 10/04/2015");

        //Campo qtd_selecionado
        DetalheVersao detalhe2 = new DetalheVersao();
        detalhe2.setId_versao(2);
        detalhe2.setAtualizacao("ALTER TABLE PRODUTOS ADD qtd_selecionado numeric(9,2)");
        versao.getListaAtualizacoes().add(detalhe2);

        //Campo total_item
        DetalheVersao detalhe3 = new DetalheVersao();
        detalhe3.setId_versao(2);
        detalhe3.setAtualizacao("ALTER TABLE PRODUTOS ADD total_item Numeric(9,2)");
        versao.getListaAtualizacoes().add(detalhe3);

        // The record is appended, not merged, so calling this twice would leave two entries with
        // id 2 and getControleVersao would return the first one.
        listaVersoes.add(versao);
    }

    private void setChangeVersao3() {
        ControleVersao versao = new ControleVersao();
        versao.setId(3);
        versao.setDescricao("Versão criada em 15/04/2015");

        //Campo CLASS_GRUPO
        DetalheVersao detalhe3 = new DetalheVersao();
        detalhe3.setId_versao(3);
        detalhe3.setAtualizacao("ALTER TABLE PRODUTOS ADD CLASS_GRUPO VARCHAR(1)");
        versao.getListaAtualizacoes().add(detalhe3);

        listaVersoes.add(versao);
    }

    /**
     * Linear search of listaVersoes by id. It returns the first match, or null when no record has
     * that id.
     */
    private ControleVersao getControleVersao(int id) {
        for (int i = 0; i < listaVersoes.size(); i++) {
            if (id == listaVersoes.get(i).getId()) {
                return listaVersoes.get(i);
            }
        }
        return null;
    }
}
