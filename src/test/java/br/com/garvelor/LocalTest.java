package br.com.garvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.garvelor.bar_e_restaurante.ConfigActivity;
import br.com.garvelor.bar_e_restaurante.DadosItemPizzaActivity;
import br.com.garvelor.bar_e_restaurante.ProdutosActivity;
import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SaboresPizzaActivity;
import br.com.garvelor.bar_e_restaurante.TamanhoPizzaActivity;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ItemComandaDAO;

/** What needs no server: rows read back through their DAOs, and the screens that open without one. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
    private Activity ctx;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        ctx = TestSupport.context();
    }

    @Test
    public void storedRowsReadBackThroughTheirDaos() {
        TestSupport.saveConfig(ctx, 8080, 2);
        ConfigBean config = new ConfigDAO(ctx).getById(1);
        assertEquals("127.0.0.1", config.getHost());
        assertEquals(8080, config.getPorta());
        assertEquals(2, config.getId_garcom());

        GarcomBean garcom = new GarcomBean();
        garcom.setId(7);
        garcom.setNome("LUIZA");
        garcom.setComissao(10.5f);
        garcom.setStatus("A");
        new GarcomDAO(ctx).insert(garcom);
        GarcomBean lido = new GarcomDAO(ctx).GetById(7);
        assertEquals("LUIZA", lido.getNome());
        assertEquals(10.5, lido.getComissao(), 0.001);

        ItemComandaBean item = new ItemComandaBean();
        item.setId(1001);
        item.setNitem(3);
        item.setId_produto(2);
        item.setDescricao("COCA-COLA LATA");
        item.setFlag("N");
        item.setQuantidade(2);
        item.setUnitario(6);
        item.setTotal(12);
        item.setObservacao("GELADA");
        new ItemComandaDAO(ctx).insert(item);
        ItemComandaBean itemLido = new ItemComandaDAO(ctx).getById(1001, 3);
        assertEquals("COCA-COLA LATA", itemLido.getDescricao());
        assertEquals(12, itemLido.getTotal(), 0.001);
        assertEquals("GELADA", itemLido.getObservacao());
    }

    @Test
    public void screensThatNeedNoServerOpenWithTheirViews() {
        TestSupport.saveConfig(ctx, 8080, 1);
        assertNotNull(Robolectric.buildActivity(ConfigActivity.class).setup().get().findViewById(R.id.spinnerGarcon));
        assertNotNull(Robolectric.buildActivity(ProdutosActivity.class).setup().get().findViewById(R.id.listProdutos));
        assertNotNull(Robolectric.buildActivity(SaboresPizzaActivity.class).setup().get().findViewById(R.id.listSaboresPizza));
        assertNotNull(Robolectric.buildActivity(TamanhoPizzaActivity.class).setup().get().findViewById(R.id.listTamanhosPizza));
        assertNotNull(Robolectric.buildActivity(DadosItemPizzaActivity.class).setup().get().findViewById(R.id.listViewSaboresPizza));
    }
}
