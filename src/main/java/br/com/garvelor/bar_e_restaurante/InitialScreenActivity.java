/*
 * Startup screen that prepares local data before the main tablet screen opens. It attaches the
 * SQLite connection to the GlobalUtil application object. If no stored configuration exists, it
 * opens ConfigActivity and stops. Otherwise it loads configuration row 1 and requests one JSON
 * snapshot from the configured host and port. A valid reply sets session settings on the
 * application object: today's couvert, the control type and the pizza price method. It then wipes
 * and refills the local tables for products, waiters, pizza sizes, tables, complements and the
 * price grid, and opens TabletActivity. Request failures show retry dialogs, and parsing errors
 * show a message and still continue to TabletActivity.
 */
package br.com.garvelor.bar_e_restaurante;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.bean.Complemento;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.Couvert;
import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.bean.Prod_FavoritosBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.ComplementoDAO;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.EmpresaDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.enuns.CalculoValorPizza;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.enuns.TipoControle;
import br.com.garvelor.util.GlobalUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Splash activity whose only job is to decide between first-run configuration and a server data
 * load, then hand off to another activity and finish itself.
 */
public class InitialScreenActivity extends AppCompatActivity {

    /**
     * DAOs are built once in onCreate and reused inside the asynchronous Ion callback, which
     * replaces their table contents on each successful load.
     */
    private ConfigDAO configDAO;
    private EmpresaDAO empresaDAO;
    private Tamanho_PizzaDAO tamPizzaDAO;
    private ProdutoDAO produtoDAO;
    private GarcomDAO garcomDAO;
    private GradePrecoPizzaDAO gradePrecoPizzaDAO;
    private ImagemDAO imagemDAO;
    private MesaDAO mesaDAO;
    private ComplementoDAO complementoDAO;
    private Prod_FavoritosDAO prodFavoritosDAO;
    private boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ((GlobalUtil) getApplication()).setConexaoSQLite(ConexaoSQLite.getInstance(this));

        // All DAOs are created before the configuration check because configDAO is needed
        // immediately; the others are only used once the server reply arrives.
        configDAO = new ConfigDAO(this);
        empresaDAO = new EmpresaDAO(this);
        tamPizzaDAO = new Tamanho_PizzaDAO(this);
        produtoDAO = new ProdutoDAO(this);
        garcomDAO = new GarcomDAO(this);
        gradePrecoPizzaDAO = new GradePrecoPizzaDAO(this);
        imagemDAO = new ImagemDAO(this);
        mesaDAO = new MesaDAO(this);
        complementoDAO = new ComplementoDAO(this);
        prodFavoritosDAO = new Prod_FavoritosDAO(this);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        Util.PegarNomeWiFi(this);

        // First-run path: with no stored configuration, a blank ConfigBean is placed on the
        // application, and ConfigActivity is opened with the initialScreen flag. The finish and
        // return keep this activity off the back stack and skip the server load entirely.
        if (!configDAO.existeConfig()) {
            ((GlobalUtil) getApplication()).setConfigBean(new ConfigBean());
            Intent i = new Intent(this, ConfigActivity.class);
            i.putExtra("initialScreen", true);
            startActivity(i);
            finish();
            return;
        }

        ((GlobalUtil) getApplication()).setConfigBean(configDAO.getById(1));
        // The configuration must be set on the application before this call, because
        // carregarDadosServidor reads the host and port from it.
        carregarDadosServidor();
    }

    public void carregarDadosServidor() {
        String urlWebService = "http://";
        urlWebService += ((GlobalUtil) getApplication()).getConfigBean().getHost().trim();
        urlWebService += ":" + ((GlobalUtil) getApplication()).getConfigBean().getPorta();
        urlWebService += "/datasnap/rest/TSM/getDadosProduto";

        // The request is asynchronous with a 5000 ms timeout, so onCreate returns at once and all
        // work below happens when the callback fires.
        Ion.with(this)
                .load(urlWebService)
                .setTimeout(5000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // This outer try turns any unexpected parsing or database error into the
                        // catch at the end, which shows an error and still proceeds to
                        // TabletActivity.
                        try{
                            // A non-null exception covers timeouts, connection failures and
                            // replies that are not valid JSON. Retry re-requests, while the other
                            // button opens ConfigActivity without finishing this screen, so host
                            // or port can be corrected.
                            if (e != null){
                               Util.alertConfirm(InitialScreenActivity.this, "Erro ao buscar dados do servidor, tentar novamente?", "Atenção", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        carregarDadosServidor();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(new Intent(InitialScreenActivity.this, ConfigActivity.class));
                                    }
                                },Util.Icone.ICON_QUESTION);

                                return;
                            }

                            // No exception but no body: retry re-requests, and the other button
                            // closes this screen instead of opening configuration.
                            if (result == null){

                                Util.alertConfirm(InitialScreenActivity.this, "Erro ao buscar dados do servidor, tentar novamente?", "Atenção", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        carregarDadosServidor();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                },Util.Icone.ICON_QUESTION);

                                return;
                            }

                            // The reply must carry a non-null "result" member; without it the same
                            // retry-or-close dialog is shown.
                            if (result.get("result") == null || result.get("result").isJsonNull()){
                                Util.alertConfirm(InitialScreenActivity.this, "Erro ao buscar dados do servidor, tentar novamente?", "Atenção", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        carregarDadosServidor();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                },Util.Icone.ICON_QUESTION);

                                return;
                            }

                            // The expected shape is {"result":[{...}]}, and only the first array
                            // element is read. A missing key among the six arrays throws here, and
                            // control goes to the outer catch before any table is cleared.
                            JsonObject dadosServidor = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                            JsonArray produtos = dadosServidor.get("produtos").getAsJsonArray();
                            JsonArray garcons = dadosServidor.get("garcons").getAsJsonArray();
                            JsonArray tamPizzas = dadosServidor.get("tamPizzas").getAsJsonArray();
                            JsonArray mesas = dadosServidor.get("mesas").getAsJsonArray();
                            JsonArray complementos = dadosServidor.get("complementos").getAsJsonArray();
                            JsonArray gradePrecos = dadosServidor.get("grade_preco").getAsJsonArray();

                            //region couvert
                            int diaSemana = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                            // The whole couvert block is guarded. A missing couvert object or any
                            // missing day flag leaves the application's couvert setting untouched
                            // instead of failing the import.
                            try {
                                JsonObject couvertServer = dadosServidor.get("couvert").getAsJsonObject();
                                Couvert couvert = new Couvert();
                                // Only the exact string "S" counts as true; "s", "N" or any other
                                // value gives false.
                                couvert.setDomingo("S".equals(couvertServer.get("domingo").getAsString()));
                                couvert.setSegunda("S".equals(couvertServer.get("segunda").getAsString()));
                                couvert.setTerca("S".equals(couvertServer.get("terca").getAsString()));
                                couvert.setQuarta("S".equals(couvertServer.get("quarta").getAsString()));
                                couvert.setQuinta("S".equals(couvertServer.get("quinta").getAsString()));
                                couvert.setSexta("S".equals(couvertServer.get("sexta").getAsString()));
                                couvert.setSabado("S".equals(couvertServer.get("sabado").getAsString()));

                                // Couvert applies only if the flag for today is set. Example: only
                                // sexta is "S"; on a Friday possuiCouvert becomes true, on a
                                // Saturday it stays false.
                                boolean possuiCouvert = false;

                                // Each weekday flag is matched against today's Calendar.DAY_OF_WEEK.
                                if (couvert.isDomingo() && diaSemana == Calendar.SUNDAY) {
                                    possuiCouvert = true; //domingo
                                }

                                if (couvert.isSegunda() && diaSemana == Calendar.MONDAY) {
                                    possuiCouvert = true;//segunda
                                }

                                if (couvert.isTerca() && diaSemana == Calendar.TUESDAY) {
                                    possuiCouvert = true;//terca
                                }

                                if (couvert.isQuarta() && diaSemana == Calendar.WEDNESDAY) {
                                    possuiCouvert = true;//quarta
                                }

                                if (couvert.isQuinta() && diaSemana == Calendar.THURSDAY) {
                                    possuiCouvert = true;//quinta
                                }

                                if (couvert.isSexta() && diaSemana == Calendar.FRIDAY) {
                                    possuiCouvert = true;//sexta
                                }

                                if (couvert.isSabado() && diaSemana == Calendar.SATURDAY) {
                                    possuiCouvert = true;//sabado
                                }

                                try {
                                    ((GlobalUtil) getApplication()).setCouvert(possuiCouvert);
                                } catch (Exception ignored){ }

                            } catch (Exception ignored){ }
                            //endregion

                            //region tipo controle (comanda ou mesa)
                            TipoControle tipoControle = TipoControle.MESA;
                            // MESA is the default. Only an exact "C" switches to COMANDA, and a
                            // missing or non-string value keeps MESA.
                            try {
                                if ("C".equals(dadosServidor.get("tipo_controle").getAsString()))
                                    tipoControle = TipoControle.COMANDA;
                            } catch (Exception ignored){ }
                            ((GlobalUtil) getApplication()).setTipoControle(tipoControle);
                            //endregion

                            //region metodo apuração valor pizza
                            try {
                                // "MV" selects PIZZA_MAIOR_VALOR. "RA", any other code, or a
                                // missing key all end in RATEIO_VALORES.
                                String modo_apura = dadosServidor.get("modo_apur_valor_pizza").getAsString();

                                if ("MV".equals(modo_apura)) {
                                    ((GlobalUtil) getApplication()).setMetodoApuraValorPizza(CalculoValorPizza.PIZZA_MAIOR_VALOR);
                                } else if ("RA".equals(modo_apura)) {
                                    ((GlobalUtil) getApplication()).setMetodoApuraValorPizza(CalculoValorPizza.RATEIO_VALORES);
                                } else {
                                    ((GlobalUtil) getApplication()).setMetodoApuraValorPizza(CalculoValorPizza.RATEIO_VALORES);
                                }

                            } catch (Exception ignored) {
                                ((GlobalUtil) getApplication()).setMetodoApuraValorPizza(CalculoValorPizza.RATEIO_VALORES);
                            }
                            //endregion

                            tamPizzaDAO.deleteAll();
                            // Clearing starts only after the reply is validated and the settings
                            // are read, so a rejected request leaves the previous local data
                            // intact. The favourites table is not cleared, so favourites survive a
                            // reload and are matched again by product id.
                            produtoDAO.deleteAll();
                            garcomDAO.deleteAll();
                            mesaDAO.deleteAll();
                            complementoDAO.deleteAll();

                            // The price grid table is dropped and recreated rather than emptied
                            // like the other tables.
                            gradePrecoPizzaDAO.dropTable();
                            gradePrecoPizzaDAO.criarTabela();

                            // Products are kept in memory for the application object and also
                            // written to the local table.
                            ArrayList<ProdutoBean> produtosList = new ArrayList<>();

                            for (int i = 0; i < produtos.size(); i++) {

                                JsonObject produto = produtos.get(i).getAsJsonObject();
                                ProdutoBean prodObject = new ProdutoBean();
                                // codigo, preco_v, descricao and res_pizza are required and throw
                                // if absent. cod_cardapio, class_grupo and observacao fall back to
                                // an empty string.
                                prodObject.setId( produto.get("codigo").getAsInt()); //id
                                try {
                                    prodObject.setRES_CODIGO_CARDAPIO(produto.get("cod_cardapio").getAsString()); //cod cardapio
                                } catch (Exception e1){ prodObject.setRES_CODIGO_CARDAPIO(""); }

                                prodObject.setPreco_venda( produto.get("preco_v").getAsFloat()); //valor do produto
                                prodObject.setDescricao( produto.get("descricao").getAsString()); //descrição
                                // Selected quantity starts at zero for every freshly imported
                                // product.
                                prodObject.setQtd_selecionado( 0d);//zera a qtd
                                prodObject.setPizza( produto.get("res_pizza").getAsString());

                                try {
                                    prodObject.setClass_grupo( produto.get("class_grupo").getAsString()); //classe do grupo
                                } catch (Exception e1){ prodObject.setClass_grupo(""); }

                                // The display price is taken from the string form of preco_v, with
                                // a comma turned into a dot before parsing. For example, "12,5" is
                                // parsed as 12.5 and then formatted with the "0.00" pattern.
                                String xPreco = produto.get("preco_v").getAsString().replace(",", ".").trim();
                                prodObject.setxPreco(Util.formatFloat("0.00", Double.parseDouble(xPreco), true));

                                // A favourite row with id greater than zero means the product was
                                // marked before, so the "S"/"N" flag carries over across imports.
                                Prod_FavoritosBean prodFavoritosBean = prodFavoritosDAO.getByIdProd(prodObject.getId());
                                if (prodFavoritosBean.getId() > 0){
                                    prodObject.setFavorito("S");
                                } else {
                                    prodObject.setFavorito("N");
                                }

                                try {
                                    prodObject.setObservacao( produto.get("observacao").getAsString()); //observação
                                } catch (Exception e1){ prodObject.setObservacao(""); }

                                produtosList.add(prodObject);

                                produtoDAO.insert(prodObject);

                                // The image is fetched by product id and attached only after the
                                // insert, on the in-memory object that was added to produtosList.
                                prodObject.setBitmap(imagemDAO.getImageProd(prodObject.getId()));
                            }
                            ((GlobalUtil) getApplication()).setProdutosList(produtosList);


                            // Every waiter field is required; one incomplete waiter aborts the
                            // rest of the import through the outer catch.
                            for (int i = 0; i < garcons.size(); i++) {
                                GarcomBean garcomBean = new GarcomBean();
                                garcomBean.setId(garcons.get(i).getAsJsonObject().get("id").getAsInt()); // id garçom
                                garcomBean.setNome(garcons.get(i).getAsJsonObject().get("nome").getAsString()); // nome garçom
                                garcomBean.setComissao(garcons.get(i).getAsJsonObject().get("percent_comissao").getAsFloat()); // comissão garçom
                                garcomBean.setStatus(garcons.get(i).getAsJsonObject().get("status").getAsString()); // status garçom

                                garcomDAO.insert(garcomBean);
                            }

                            for (int i = 0; i < tamPizzas.size(); i++) {
                                TamanhoPizzaBean tamPizza = new TamanhoPizzaBean();
                                tamPizza.setId(tamPizzas.get(i).getAsJsonObject().get("id").getAsInt()); // id tamanho da pizza
                                tamPizza.setDescricao(tamPizzas.get(i).getAsJsonObject().get("descricao").getAsString()); // descricao tamanho da pizza

                                // A missing or unreadable segundo_sabor defaults to true, allowing
                                // a second flavour for that size.
                                try {
                                    tamPizza.setSegundoSabor("S".equals(tamPizzas.get(i).getAsJsonObject().get("segundo_sabor").getAsString()));
                                } catch (Exception e1){ tamPizza.setSegundoSabor(true); }

                                tamPizzaDAO.insert(tamPizza);
                            }

                            for (int i = 0; i < mesas.size(); i++) {
                                MesaBean mesa = new MesaBean();

                                // Each table entry has its own try, so a malformed entry is logged
                                // under the tag _MESA_ and skipped while the remaining tables are
                                // still inserted.
                                try {
                                    // A description that is missing or unreadable is stored as an
                                    // empty string rather than skipping the table.
                                    mesa.setId(mesas.get(i).getAsJsonObject().get("codigo").getAsInt()); // id mesa

                                    try {
                                        mesa.setDescricao(mesas.get(i).getAsJsonObject().get("descricao").getAsString()); // descricao mesa
                                    } catch (Exception e2){
                                        mesa.setDescricao(""); // descricao mesa
                                    }

                                    // The server's status value fills both status and situacao,
                                    // and controle becomes the comanda id.
                                    mesa.setStatus(mesas.get(i).getAsJsonObject().get("status").getAsString()); // status mesa
                                    mesa.setId_comanda(mesas.get(i).getAsJsonObject().get("controle").getAsInt()); // id comanda
                                    mesa.setSituacao(mesas.get(i).getAsJsonObject().get("status").getAsString()); // situacao

                                    mesaDAO.insert(mesa);
                                } catch (Exception e1){
                                    Log.d("_MESA_", mesa.toString());
                                }
                            }

                            // Complements are inserted locally and collected into a list that is
                            // published on the application only after the price grid finishes.
                            List<Complemento> complementoList = new ArrayList<>();
                            for (int i = 0; i < complementos.size(); i++) {

                                Complemento complemento = new Complemento();
                                complemento.setId(complementos.get(i).getAsJsonObject().get("id").getAsInt()); // id
                                complemento.setDescricao(complementos.get(i).getAsJsonObject().get("descricao").getAsString()); // nome
                                complemento.setValor(complementos.get(i).getAsJsonObject().get("valor").getAsDouble());

                                complementoDAO.insert(complemento);

                                complementoList.add(complemento);
                            }

                            // Each grid row links a pizza size to a product with its price and
                            // size description; all four keys are required.
                            for (int i = 0; i < gradePrecos.size(); i++) {
                                GradePrecoPizzaBean gradePrecoPizzaBean = new GradePrecoPizzaBean();

                                gradePrecoPizzaBean.setId_tamanho(gradePrecos.get(i).getAsJsonObject().get("id_tamanho").getAsInt()); // id tamanho
                                gradePrecoPizzaBean.setIdProduto(gradePrecos.get(i).getAsJsonObject().get("id_produto").getAsInt()); // id produto
                                gradePrecoPizzaBean.setPreco(gradePrecos.get(i).getAsJsonObject().get("valor").getAsFloat()); // valor
                                gradePrecoPizzaBean.setDescTamanho(gradePrecos.get(i).getAsJsonObject().get("desc_tamanho").getAsString()); // desc tamanho

                                gradePrecoPizzaDAO.insert(gradePrecoPizzaBean);
                            }

                            ((GlobalUtil) getApplication()).setComplementoList(complementoList);

                            // The success path always opens TabletActivity and finishes this
                            // screen, so back navigation does not return to the splash.
                            startActivity(new Intent(InitialScreenActivity.this, TabletActivity.class));
                            finish();

                        } catch (Exception ex){
                            // On any exception during import, the message is shown and the app
                            // still moves on to TabletActivity. Tables may then be partly
                            // refilled, because earlier inserts are not rolled back.
                            Util.mensagem(InitialScreenActivity.this, "Erro ao buscar dados do servidor " + ex.getMessage(), "Erro buscar dados", MessageType.MESSAGE_ERROR);
                            startActivity(new Intent(InitialScreenActivity.this, TabletActivity.class));
                            finish();
                        }
                    }
                });
    }
}
