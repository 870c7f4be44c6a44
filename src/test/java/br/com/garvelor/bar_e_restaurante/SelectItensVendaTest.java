/*
 * Takes orders on SelectItensVenda against a TsmServer, mainly at tablet width (sw600dp), with one
 * test at phone width. setUp starts the server, points the settings at it and runs
 * InitialScreenActivity to load the catalogue into GlobalUtil, waiting for the complement list as
 * the end of that load. Each test counts the comanda's items through the server's getDadosComanda
 * REST call before and after a send. enviar taps send and waits for a new message dialog. cartao
 * and linha get at views in the product cards and the pizza dialog's lists.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.enuns.GrupoProdutos;
import br.com.garvelor.recyclerViewAdapters.ProdutosAdapter;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.util.GlobalUtil;
import br.com.garvelor.viewHolder.ProdutosViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking an order on an occupied table (MESA 02 with comanda 1001 in the seed) and send it to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class SelectItensVendaTest {

    private TsmServer server;
    private GlobalUtil app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = (GlobalUtil) RuntimeEnvironment.getApplication();
        Activity ctx = TestSupport.context();
        TestSupport.saveConfig(ctx, server.getPort(), 1);
        // the start-up load fills products, sizes, price grid, complements and the pizza price rule
        Robolectric.buildActivity(InitialScreenActivity.class).setup();
        // The complement list being set is used as the sign that the start-up load has finished.
        assertTrue(TestSupport.idleUntil(() -> app.getComplementoList() != null, 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pedidoComProdutosEPizzaVaiParaAComandaDaMesa() throws Exception {
        Intent i = new Intent(app, SelectItensVenda.class);
        i.putExtra("ID_MESA", 2);
        i.putExtra("ID_COMANDA", 1001);
        SelectItensVenda tela = Robolectric.buildActivity(SelectItensVenda.class, i).setup().get();
        // The count before any send is the baseline for every later check on the comanda.
        int itensAntes = itensDaComanda().size();

        enviar(tela);
        assertTrue(TestSupport.dialogText().contains("Nenhum item selecionado."));
        assertEquals(itensAntes, itensDaComanda().size());

        RecyclerView recycler = tela.findViewById(R.id.recyclerProdutos);
        // Two taps on the same card give one selected product with quantity 2, so the whole order
        // counts as three entries.
        cartao(recycler, 0).performClick();                       // FILE A PARMEGIANA x2
        cartao(recycler, 0).performClick();
        // Groups are switched through the button tagged with the group, which refills the same
        // RecyclerView.
        tela.findViewById(R.id.containerGrupos).findViewWithTag(GrupoProdutos.BEBIDAS).performClick();
        cartao(recycler, 1).performClick();                       // CERVEJA 600ML

        // CALABRESA, GRANDE, second flavour PORTUGUESA, BORDA CATUPIRY; the seed's rule is the dearer flavour
        tela.findViewById(R.id.containerGrupos).findViewWithTag(GrupoProdutos.PIZZAS).performClick();
        cartao(recycler, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView tamanhos = dialog.findViewById(R.id.listTamanhosPizza);
        // GRANDE is found by its description, so the check does not depend on the order of the
        // size list.
        for (int t = 0; t < tamanhos.getCount(); t++) {
            if ("GRANDE".equals(((TamanhoPizzaBean) tamanhos.getItemAtPosition(t)).getDescricao())) linha(dialog, R.id.listTamanhosPizza, t).performClick();
        }
        linha(dialog, R.id.listSegundoSabor, 2).performClick();
        linha(dialog, R.id.listComplementos, 0).performClick();
        dialog.findViewById(R.id.btnConfirmarPizza).performClick();
        assertEquals(3, app.getProdutosSelecionados().size());

        // server down: the selection stays and the comanda is unchanged
        int porta = app.getConfigBean().getPorta();
        // The socket takes a free port and closes when the block ends, so nothing listens on that
        // port and the send cannot connect.
        try (ServerSocket s = new ServerSocket(0)) { app.getConfigBean().setPorta(s.getLocalPort()); }
        enviar(tela);
        assertTrue(TestSupport.dialogText().contains("Falha de comunicação com o servidor"));
        assertEquals(3, app.getProdutosSelecionados().size());
        assertEquals(itensAntes, itensDaComanda().size());

        app.getConfigBean().setPorta(porta);
        enviar(tela);
        assertTrue(app.getProdutosSelecionados().isEmpty());
        JsonArray itens = itensDaComanda();
        assertEquals(itensAntes + 3, itens.size());
        assertItem(itens.get(itensAntes), "FILE A PARMEGIANA", 2, 38.9);
        assertItem(itens.get(itensAntes + 1), "CERVEJA 600ML", 1, 12.5);
        // The pizza reaches the server as one line that names both flavours, the size and the
        // complement, with a unit price of 52.0.
        assertItem(itens.get(itensAntes + 2), "PIZZA CALABRESA / PIZZA PORTUGUESA (GRANDE) + BORDA CATUPIRY", 1, 52.0);

        // a card that showed a pizza and is reused for another product gets its Obs. button back
        ProdutoBean pizza = null, outro = null;
        // Keeps the last pizza and the last non-pizza product in the catalogue, one of each kind
        // for the card check.
        for (ProdutoBean p : app.getProdutosList()) if ("S".equals(p.getPizza())) pizza = p; else outro = p;
        ProdutosAdapter cartoes = new ProdutosAdapter(tela, Arrays.asList(pizza, outro), 2, 1001, GrupoProdutos.FAVORITOS);
        ProdutosViewHolder cartao = (ProdutosViewHolder) cartoes.onCreateViewHolder(recycler, 0);
        cartoes.onBindViewHolder(cartao, 0);
        // Binding a pizza and then another product to the same holder repeats how a recycled card
        // is reused.
        cartoes.onBindViewHolder(cartao, 1);
        assertEquals(View.VISIBLE, cartao.btnObsItem.getVisibility());
    }

    /** On a phone the other groups are a list whose add button puts the item on the comanda at once. */
    @Test
    @Config(qualifiers = "sw320dp")
    public void celularLancaOItemDaListaNaHora() throws Exception {
        Intent i = new Intent(app, SelectItensVenda.class);
        i.putExtra("ID_MESA", 2);
        i.putExtra("ID_COMANDA", 1001);
        SelectItensVenda tela = Robolectric.buildActivity(SelectItensVenda.class, i).setup().get();
        int itensAntes = itensDaComanda().size();
        ListView lista = tela.findViewById(R.id.listProdutos);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnAdd).performClick();       // FILE A PARMEGIANA, 2
        // the product keeps its group after +
        tela.findViewById(R.id.containerGrupos).findViewWithTag(GrupoProdutos.BEBIDAS).performClick();
        tela.findViewById(R.id.containerGrupos).findViewWithTag(GrupoProdutos.REFEICOES).performClick();
        // After + the list is rebuilt, and REFEICOES still shows a single product, so the entry
        // stayed in its group.
        assertEquals(1, lista.getAdapter().getCount());
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnAdicionar).performClick();
        // A read that throws counts as false, so waiting goes on until the server reports the new
        // item or 10 seconds pass.
        assertTrue(TestSupport.idleUntil(() -> { try { return itensDaComanda().size() > itensAntes; } catch (Exception e) { return false; } }, 10000));
        assertItem(itensDaComanda().get(itensAntes), "FILE A PARMEGIANA", 2, 38.9);

        // the add button turned off against a second tap is the tapped row's, not the last row drawn
        tela.findViewById(R.id.containerGrupos).findViewWithTag(GrupoProdutos.BEBIDAS).performClick();
        View primeira = lista.getAdapter().getView(0, null, lista);
        // Drawing row 1 after row 0 makes it the last row drawn, so the check below tells the two
        // buttons apart.
        lista.getAdapter().getView(1, null, lista);
        primeira.findViewById(R.id.btnAdicionar).performClick();
        assertFalse(primeira.findViewById(R.id.btnAdicionar).isEnabled());
        assertTrue(TestSupport.idleUntil(() -> { try { return itensDaComanda().size() > itensAntes + 1; } catch (Exception e) { return false; } }, 10000));
    }

    /** Taps "Enviar pedido" and waits for the message that ends the send. */
    private void enviar(SelectItensVenda tela) {
        // Keeps the dialog already shown, so an earlier message is not taken as the reply to this
        // send.
        android.app.Dialog antes = ShadowAlertDialog.getLatestDialog();
        tela.findViewById(R.id.btnEnviarPedido).performClick();
        // The txvMessage view marks the message dialog, telling it apart from any other dialog
        // that may appear first.
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != antes
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.txvMessage) != null, 10000));
    }

    private void assertItem(com.google.gson.JsonElement e, String descricao, double qtd, double unitario) {
        JsonObject item = e.getAsJsonObject();
        assertEquals(descricao, item.get("descricao").getAsString());
        assertEquals(qtd, item.get("quantidade").getAsDouble(), 0.001);
        assertEquals(unitario, item.get("unitario").getAsDouble(), 0.001);
    }

    private View cartao(RecyclerView recycler, int posicao) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the RecyclerView lay out its holders, since a position that has not been
        // laid out has no holder.
        return ((ProdutosViewHolder) recycler.findViewHolderForAdapterPosition(posicao)).cardProds;
    }

    private View linha(AlertDialog dialog, int idLista, int posicao) {
        ListView lista = dialog.findViewById(idLista);
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private JsonArray itensDaComanda() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/datasnap/rest/TSM/getDadosComanda/2/false/");
        // The \A delimiter makes the Scanner return the whole reply as one token.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            // The reply carries the comanda as a JSON string inside result[0], so that string is
            // parsed a second time.
            String texto = JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonArray("result").get(0).getAsString();
            return JsonParser.parseString(texto).getAsJsonObject().getAsJsonArray("items");
        }
    }
}
