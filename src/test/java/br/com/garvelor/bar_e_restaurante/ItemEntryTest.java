/*
 * Drives LancaItemActivity and the pick-list screens it starts under Robolectric, against a
 * TsmServer started for each test. After each action it reads the comanda back from the server and
 * from the local database. setUp starts the server, points the saved settings at its port and
 * downloads products before any screen opens, and tearDown stops it. abrir opens the screen and
 * waits for its item list. escolher plays one pick-list round trip by tapping a row in the started
 * screen and handing the result back by hand. comporPizza builds a whole GRANDE pizza on top of
 * abrirPizza, and salvar sets a quantity, saves and waits for the form to clear.
 */
package br.com.garvelor.bar_e_restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.database.Database;
import br.com.garvelor.standin.TsmServer;

/** Items picked and saved in LancaItemActivity (a pizza through its composition) land on the comanda at the stand-in; a marked item is cancelled there. */
@RunWith(RobolectricTestRunner.class)
public class ItemEntryTest {
    private TsmServer server;
    private Activity host;
    private Database db;

    @Before
    public void setUp() throws Exception {
        // The server must be up first, because its port is what saveConfig writes into the
        // settings used by every later call.
        server = TestSupport.startServer();
        host = TestSupport.context();
        TestSupport.saveConfig(host, server.getPort(), 1);
        db = new Database(host);
        // Runs the product download up front, so the product search can later show the PIZZA
        // CALABRESA and COCA-COLA LATA rows.
        db.getProdutos();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start a fresh server with its own data.
        server.stop();
    }

    /**
     * The item list gets its adapter only once the comanda's items are loaded, so the screen is
     * returned only after that happens, within 5 seconds.
     */
    private LancaItemActivity abrir(int comanda) {
        LancaItemActivity tela = Robolectric.buildActivity(LancaItemActivity.class,
                new Intent(host, LancaItemActivity.class).putExtra("ID_COMANDA", comanda)).setup().get();
        ListView itens = tela.findViewById(R.id.listItensLancados);
        assertTrue(TestSupport.idleUntil(() -> itens.getAdapter() != null, 5000));
        return tela;
    }

    /** Taps the row showing texto in the list screen that tela has started, and hands its result back to tela. */
    private void escolher(Activity tela, Class<? extends Activity> tipo, int idLista, String texto) {
        // Takes the activity of type tipo that tela started, which only exists after the tap that
        // opened it.
        Activity escolha = TestSupport.next(tela, tipo);
        ListView lista = escolha.findViewById(idLista);
        int pos = posicao(lista, texto);
        // Passing a null view is enough here, because the pick screens act on the position.
        lista.performItemClick(null, pos, pos);
        // Robolectric does not pass a finished activity's result back by itself, so without this
        // call tela would never see the choice.
        shadowOf(tela).receiveResult(new Intent(tela, tipo), shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
    }

    /**
     * Scans rows from 0 and returns the first one whose texts contain texto, so with several
     * matching rows the topmost one wins.
     */
    private static int posicao(ListView lista, String texto) {
        int pos = 0;
        while (!linha(lista, pos).contains(texto)) pos++;
        return pos;
    }

    /** Picks a pizza product in tela, which opens the pizza's composition. */
    private DadosItemPizzaActivity abrirPizza(LancaItemActivity tela) {
        TestSupport.click(tela.getWindow().getDecorView(), "Pesquisar");
        escolher(tela, ProdutosActivity.class, R.id.listProdutos, "PIZZA CALABRESA");
        // Picking a pizza product makes tela start the composition screen, which is returned here
        // without any choice made on it yet.
        return TestSupport.next(tela, DadosItemPizzaActivity.class);
    }

    /** A whole pizza of sabor, size GRANDE, chosen through the pick lists. */
    private DadosItemPizzaActivity comporPizza(LancaItemActivity tela, String sabor) {
        DadosItemPizzaActivity pizza = abrirPizza(tela);
        View raiz = pizza.getWindow().getDecorView();
        // Size is picked first, then the flavour, and then 4/4 gives that flavour the whole pizza.
        TestSupport.click(raiz, "Escolher tamanho");
        escolher(pizza, TamanhoPizzaActivity.class, R.id.listTamanhosPizza, "GRANDE");
        TestSupport.click(raiz, "Escolher sabor");
        escolher(pizza, SaboresPizzaActivity.class, R.id.listSaboresPizza, sabor);
        TestSupport.click(raiz, "4/4");
        return pizza;
    }

    private static void salvar(LancaItemActivity tela, String quantidade) {
        EditText codigo = tela.findViewById(R.id.txtCodProdItem);
        ((EditText) tela.findViewById(R.id.txtQtdItem)).setText(quantidade);
        TestSupport.click(tela.getWindow().getDecorView(), "Salvar");
        // An empty product code field is taken as the sign that the save has finished.
        assertTrue(TestSupport.idleUntil(() -> codigo.getText().length() == 0, 10000));
    }

    private static String linha(ListView lista, int pos) {
        StringBuilder texto = new StringBuilder();
        // Builds a fresh view for the row and gathers all of its texts, so a check can look for
        // any label on the row.
        TestSupport.texts(lista.getAdapter().getView(pos, null, lista), texto);
        return texto.toString();
    }

    /** Marked items are cancelled; a pizza saved here takes its flavour, the next item none. */
    @Test
    public void lancaItemEExcluiOMarcado() throws Exception {
        // Size, flavour and price-grid tables are downloaded so the pizza screens have lists and
        // prices to work with.
        db.getTamanhoPizzas();
        db.getSabores();
        db.getGradePrecoPizzas();
        assertTrue(db.criarComandaAvulso("TESTE"));
        JsonArray mesas = server.getDados().getAsJsonArray("mesas");
        // The new comanda is the last entry of the server's mesas, and its controle value is the
        // number the screen is opened with.
        int comanda = mesas.get(mesas.size() - 1).getAsJsonObject().get("controle").getAsInt();
        LancaItemActivity tela = abrir(comanda);
        View raiz = tela.getWindow().getDecorView();
        ListView itens = tela.findViewById(R.id.listItensLancados);

        TestSupport.click(raiz, "Pesquisar");
        escolher(tela, ProdutosActivity.class, R.id.listProdutos, "COCA-COLA LATA");
        // Choosing the product fills the code field with the product's code, here 2.
        assertEquals("2", ((EditText) tela.findViewById(R.id.txtCodProdItem)).getText().toString());
        salvar(tela, "2");

        ItemComandaBean noServidor = db.getDadosComanda(comanda).getItens().get(0);
        assertEquals("COCA-COLA LATA", noServidor.getDescricao());
        // 12.0 is the total for the two cans saved just above.
        assertEquals(12.0, noServidor.getTotal(), 0.001);
        assertEquals("N", noServidor.getFlag());

        DadosItemPizzaActivity pizza = comporPizza(tela, "CALABRESA");
        TestSupport.click(pizza.getWindow().getDecorView(), "Salvar");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(pizza::isFinishing, 5000));
        // After the pizza screen closes, the pizza still has to be saved on the main screen, here
        // with quantity 1.
        salvar(tela, "1");
        TestSupport.click(raiz, "Pesquisar");
        escolher(tela, ProdutosActivity.class, R.id.listProdutos, "COCA-COLA LATA");
        salvar(tela, "1");
        // Only the pizza has a local flavour row, so a later item saved on the same screen carries
        // no flavour.
        assertEquals(1, new ItensSaboresDAO(host).getAllById(comanda).size());

        // Items saved: can, pizza, can. With rows 0 and 1 marked, the server keeps N only on the
        // first can and gives C to the other two, so the screen's top two rows are the two later
        // items.
        for (int i = 0; i < 2; i++) itens.performItemClick(itens.getAdapter().getView(i, null, itens), i, i);
        TestSupport.click(raiz, "Excluir");
        StringBuilder flags = new StringBuilder();
        for (ItemComandaBean item : db.getDadosComanda(comanda).getItens()) flags.append(item.getFlag());
        assertEquals("NCC", flags.toString());
        assertTrue(linha(itens, 0).contains("[Cancelado]"));
    }

    /**
     * A pizza composed by quarters reaches the server with its flavour's grid price and its size; a second one, composed
     * from the screen's own lists, keeps the first one's flavour; none goes without a flavour, and a flavour the server
     * refuses keeps the screen open.
     */
    @Test
    public void pizzaVaiComOPrecoDaGradeEOTamanho() throws Exception {
        db.getTamanhoPizzas();
        db.getSabores();
        db.getGradePrecoPizzas();
        LancaItemActivity tela = abrir(1002);
        // This is the live array held by the server, so later checks see items added after this
        // line without reading it again.
        JsonArray itens = server.getDados().getAsJsonArray("comandas").get(1).getAsJsonObject().getAsJsonArray("items");
        DadosItemPizzaActivity pizza = abrirPizza(tela);
        TestSupport.click(pizza.getWindow().getDecorView(), "Confirmar");
        assertTrue(TestSupport.dialogText().contains("Nenhum sabor de Pizza selecionado"));
        // The refused confirm adds nothing: the comanda still has only its original item.
        assertEquals(1, itens.size());

        pizza = comporPizza(tela, "CALABRESA");
        TestSupport.click(pizza.getWindow().getDecorView(), "Confirmar");
        assertTrue(TestSupport.idleUntil(pizza::isFinishing, 10000));

        JsonObject item = itens.get(itens.size() - 1).getAsJsonObject();
        assertEquals(40.0, item.get("unitario").getAsDouble(), 0.001);
        // Besides the grid price, the item carries the size id of GRANDE as the server knows it,
        // here 3.
        assertEquals(3, item.get("id_tam_pizza").getAsInt());

        DadosItemPizzaActivity segunda = abrirPizza(tela);
        ListView tamanhos = segunda.findViewById(R.id.listTamPizza);
        ListView sabores = segunda.findViewById(R.id.listSaboresPizza);
        // Here the size is tapped on a row view of the screen's own list rather than through the
        // pick-list activity.
        tamanhos.getAdapter().getView(posicao(tamanhos, "GRANDE"), null, tamanhos).performClick();
        int pos = posicao(sabores, "PORTUGUESA");
        sabores.performItemClick(null, pos, pos);
        TestSupport.click(segunda.getWindow().getDecorView(), "Inteira");
        TestSupport.click(segunda.getWindow().getDecorView(), "Confirmar");
        assertTrue(TestSupport.idleUntil(segunda::isFinishing, 10000));
        assertEquals(44.0, itens.get(itens.size() - 1).getAsJsonObject().get("unitario").getAsDouble(), 0.001);

        // each pizza keeps its own flavour, here and at the server (nitem, flavour)
        assertEquals(2, new ItensSaboresDAO(host).getAllById(1002).size());
        StringBuilder noServidor = new StringBuilder();
        for (JsonElement s : server.getDados().getAsJsonArray("itens_sabores"))
            if (s.getAsJsonObject().get("id").getAsInt() == 1002)
                noServidor.append(s.getAsJsonObject().get("nitem")).append(':').append(s.getAsJsonObject().get("id_sabores")).append(' ');
        // Each entry is nitem:flavour. Item 1 is the comanda's original item, so the two pizzas
        // are items 2 and 3, with flavours 10 and 12.
        assertEquals("2:10 3:12 ", noServidor.toString());

        // table 2's number: the stand-in takes the item for its comanda but refuses the flavour under that number
        DadosItemPizzaActivity recusada = comporPizza(abrir(2), "MUSSARELA");
        TestSupport.click(recusada.getWindow().getDecorView(), "Confirmar");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Falha"), 10000));
        // The screen staying open after the failure message keeps the composed pizza for another
        // try.
        assertFalse(recusada.isFinishing());
    }
}
