package br.com.garvelor.bar_e_restaurante;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.util.GlobalUtil;

/** J11: PrincipalActivity lists the stand-in's tables and prints a table's comanda at the server. */
@RunWith(RobolectricTestRunner.class)
public class TableListTest {

    @Test
    public void listaAsMesasEImprimeAComanda() throws Exception {
        TsmServer server = TestSupport.startServer();
        try {
            TestSupport.saveConfig(TestSupport.context(), server.getPort(), 1);

            ActivityController<PrincipalActivity> tela = Robolectric.buildActivity(PrincipalActivity.class).setup();
            ListView lista = tela.get().findViewById(R.id.listViewMenu);
            int mesas = server.getDados().getAsJsonArray("mesas").size();
            assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == mesas, 15000));

            int pos = 0;
            while (!"MESA 02".equals(((MesaBean) lista.getAdapter().getItem(pos)).getDescricao())) pos++;
            View linha = lista.getAdapter().getView(pos, null, lista);
            StringBuilder texto = new StringBuilder();
            TestSupport.texts(linha, texto);
            assertTrue(texto.toString(), texto.toString().contains("MESA 02") && texto.toString().contains("Consumindo"));

            lista.getOnItemLongClickListener().onItemLongClick(lista, linha, pos, pos);
            TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Imprimir comanda");
            assertTrue(TestSupport.idleUntil(() -> server.getUltimoRecibo().contains("MESA 02"), 10000));
            assertTrue(server.getUltimoRecibo().contains("COCA-COLA LATA"));

            // no waiter chosen: opening a comanda says so
            ((GlobalUtil) tela.get().getApplication()).getConfigBean().setId_garcom(9999);
            pos = 0;
            while (!"MESA 01".equals(((MesaBean) lista.getAdapter().getItem(pos)).getDescricao())) pos++;
            lista.getOnItemLongClickListener().onItemLongClick(lista, null, pos, pos);
            TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Abrir comanda");
            assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Favor selecionar o garçom nas configurações do sistema"), 10000));
            tela.pause().stop();
        } finally {
            server.stop();
        }
    }
}
