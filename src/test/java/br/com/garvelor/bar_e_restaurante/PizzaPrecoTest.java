/*
 * Checks the pizza price that SelectItensVenda puts in the selection, using only local data and no
 * server. setUp resets the local database and stores one size, GRANDE (id 2, second flavour
 * allowed), with grid prices for two pizza products. It also gives the GlobalUtil application
 * those products, one 8.00 complement and a fresh ConfigBean. Each test sets the price rule, and
 * compor then calls the screen's pizza methods in the adapters' order, confirms the dialog and
 * reads the price of the last selected product.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.Complemento;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.enuns.CalculoValorPizza;
import br.com.garvelor.util.GlobalUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pizza price rules of the order screen: grid price by size, two flavours by the server's rule, plus complements. */
@RunWith(RobolectricTestRunner.class)
public class PizzaPrecoTest {

    private GlobalUtil app;
    private ProdutoBean calabresa, portuguesa;
    private TamanhoPizzaBean grande;
    private Complemento borda;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = (GlobalUtil) RuntimeEnvironment.getApplication();
        Activity ctx = TestSupport.context();

        grande = new TamanhoPizzaBean();
        grande.setId(2);
        grande.setDescricao("GRANDE");
        // Marks the size as taking a second flavour; both tests that add Portuguesa depend on it.
        grande.setSegundoSabor(true);
        new Tamanho_PizzaDAO(ctx).insert(grande);
        // Base prices of 30 and 35 differ from the grid's 40 and 50, so each asserted value shows
        // whether the grid price for the size was used.
        calabresa = pizza(10, "PIZZA CALABRESA", 30);
        portuguesa = pizza(11, "PIZZA PORTUGUESA", 35);
        // Both grid rows use size id 2, which is the id given to grande above.
        grade(ctx, 10, 40);
        grade(ctx, 11, 50);
        borda = new Complemento();
        borda.setId(1);
        borda.setDescricao("BORDA CATUPIRY");
        borda.setValor(8);

        app.setProdutosList(new ArrayList<>(Arrays.asList(calabresa, portuguesa)));
        app.setComplementoList(new ArrayList<>(Collections.singletonList(borda)));
        app.setConfigBean(new ConfigBean());
    }

    @Test
    public void maiorValorCobraOSaborMaisCaroMaisComplementos() {
        app.setMetodoApuraValorPizza(CalculoValorPizza.PIZZA_MAIOR_VALOR);
        SelectItensVenda tela = abrirTela();
        // Calabresa alone costs 40, its GRANDE grid price. With Portuguesa the dearer grid price
        // of 50 applies. Calabresa with the border costs 40 + 8 = 48.
        assertEquals(40.0, compor(tela, false, false), 0.001);
        assertEquals(50.0, compor(tela, true, false), 0.001);
        assertEquals(48.0, compor(tela, false, true), 0.001);
    }

    @Test
    public void rateioCobraAMediaDosSaboresMaisComplementos() {
        app.setMetodoApuraValorPizza(CalculoValorPizza.RATEIO_VALORES);
        SelectItensVenda tela = abrirTela();
        // The average of the grid prices (40 + 50) / 2 = 45, plus the 8.00 border, gives 53.
        assertEquals(53.0, compor(tela, true, true), 0.001);
        List<ProdutoBean> selecionados = app.getProdutosSelecionados();
        // The selected pizza records the size's id, 2 for GRANDE.
        assertEquals(2, selecionados.get(selecionados.size() - 1).getTamanhoPizza());
    }

    private SelectItensVenda abrirTela() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectItensVenda.class);
        i.putExtra("ID_MESA", 1);
        i.putExtra("ID_COMANDA", 1);
        return Robolectric.buildActivity(SelectItensVenda.class, i).setup().get();
    }

    /** Composes a Calabresa in size GRANDE as the adapters would, confirms it and returns the price put in the selection. */
    private double compor(SelectItensVenda tela, boolean segundoSabor, boolean complemento) {
        // The calls start with the flavour and then the size, as the adapters would make them; the
        // later calls build on these choices.
        tela.SelecionarPizza(calabresa);
        tela.SetarPrecoPorTamanho(grande);
        if (segundoSabor) tela.SetarSegundoSaborPizza(portuguesa, 50);
        if (complemento) tela.SetarComplementoPizza(Collections.singletonList(borda));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.btnConfirmarPizza).performClick();
        // Runs the work the confirm posted to the main looper, so the selection is updated before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ProdutoBean> selecionados = app.getProdutosSelecionados();
        // Each call adds one product to the same selection, so earlier compositions stay in it and
        // only the last entry is this one.
        return selecionados.get(selecionados.size() - 1).getPreco_venda();
    }

    private ProdutoBean pizza(int id, String descricao, double preco) {
        ProdutoBean p = new ProdutoBean();
        p.setId(id);
        p.setDescricao(descricao);
        p.setPreco_venda(preco);
        p.setPizza("S");
        p.setClass_grupo("3");
        p.setFavorito("N");
        return p;
    }

    private void grade(Activity ctx, int idProduto, double preco) {
        GradePrecoPizzaBean g = new GradePrecoPizzaBean();
        g.setId_tamanho(2);
        g.setIdProduto(idProduto);
        g.setPreco(preco);
        g.setDescTamanho("GRANDE");
        new GradePrecoPizzaDAO(ctx).insert(g);
    }
}
