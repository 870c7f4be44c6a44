package br.com.garvelor.bar_e_restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Date;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.tasks.EnviarMesaPendente;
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

    /** A pending comanda whose send fails (server unreachable) stays pending for the next send. */
    @Test
    public void comandaPendenteFicaPendenteQuandoOEnvioFalha() throws Exception {
        TestSupport.resetDatabase();
        Activity ctx = TestSupport.context();
        try (ServerSocket s = new ServerSocket(0)) { TestSupport.saveConfig(ctx, s.getLocalPort(), 1); }
        MesaBean mesa = new MesaBean();
        mesa.setId(1);
        mesa.setStatus("E");
        new MesaDAO(ctx).insert(mesa);
        ComandaBean comanda = new ComandaBean();
        comanda.setData_abertura(new Date());
        comanda.setHora_abertura(new Date());
        comanda.setId_mesa(1);
        comanda.setPendente(true);
        new ComandaDAO(ctx).insert(comanda);

        EnviarMesaPendente envio = new EnviarMesaPendente(null, ctx);
        envio.execute();
        assertTrue(TestSupport.idleUntil(() -> envio.getStatus() == AsyncTask.Status.FINISHED, 10000));
        assertEquals(1, new ComandaDAO(ctx).getPendentesSincronizacao().size());
    }
}
