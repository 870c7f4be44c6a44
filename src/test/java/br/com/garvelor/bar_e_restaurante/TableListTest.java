/*
 * Runs PrincipalActivity, the table list, in three setups. The first is against a TsmServer,
 * checking a table's row, a new table, printing and opening a comanda without a waiter. The second
 * is a first start with no saved settings. The third is a bare HttpServer that drops calls except,
 * once switched on, the echo. Each test waits through TestSupport.idleUntil for the background
 * loads, compares what the list or server shows, and stops its server in finally.
 */
package br.com.garvelor.bar_e_restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.database.Database;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.tasks.EnviarMesaPendente;
import br.com.garvelor.util.GlobalUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** PrincipalActivity lists the stand-in's tables and prints a table's comanda at the server. */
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
            // The list is ready when its row count matches the number of tables the server holds.
            assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == mesas, 15000));

            int pos = 0;
            while (!"MESA 02".equals(((MesaBean) lista.getAdapter().getItem(pos)).getDescricao())) pos++;
            View linha = lista.getAdapter().getView(pos, null, lista);
            StringBuilder texto = new StringBuilder();
            TestSupport.texts(linha, texto);
            assertTrue(texto.toString(), texto.toString().contains("MESA 02") && texto.toString().contains("Consumindo"));

            // a table new at the server gets a local comanda, kept on its row
            assertTrue(new Database(tela.get()).criarComandaAvulso("NOVA"));
            // The list grows by one while the screen stays open, so it picks up the new table
            // without being reopened.
            assertTrue(TestSupport.idleUntil(() -> lista.getAdapter().getCount() == mesas + 1, 10000));
            JsonArray quadro = server.getDados().getAsJsonArray("mesas");
            // The new table is the last entry of the server's mesas, and its codigo is the table
            // id used locally.
            int nova = quadro.get(quadro.size() - 1).getAsJsonObject().get("codigo").getAsInt();
            MesaBean local = new MesaDAO(tela.get()).getMesa(nova);
            // The local table points to a local comanda whose id_mesa is the same table.
            assertEquals(nova, new ComandaDAO(tela.get()).getById(local.getNumComandaSQLite()).getId_mesa());

            // Calls the long-click listener directly with MESA 02's row, which opens the menu
            // holding Imprimir comanda.
            lista.getOnItemLongClickListener().onItemLongClick(lista, linha, pos, pos);
            TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Imprimir comanda");
            // getUltimoRecibo holds the text of the last print the server received; it must name
            // both the table and an item of its comanda.
            assertTrue(TestSupport.idleUntil(() -> server.getUltimoRecibo().contains("MESA 02"), 10000));
            assertTrue(server.getUltimoRecibo().contains("COCA-COLA LATA"));

            // no waiter chosen: opening a comanda says so
            ((GlobalUtil) tela.get().getApplication()).getConfigBean().setId_garcom(9999);
            pos = 0;
            while (!"MESA 01".equals(((MesaBean) lista.getAdapter().getItem(pos)).getDescricao())) pos++;
            lista.getOnItemLongClickListener().onItemLongClick(lista, null, pos, pos);
            TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Abrir comanda");
            assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Favor selecionar o garçom nas configurações do sistema"), 10000));
            // The activity is stopped before the finally block stops the server.
            tela.pause().stop();
        } finally {
            server.stop();
        }
    }

    /** First start without settings: the settings screen opens; back from it with them saved, the tables show. */
    @Test
    public void primeiroInicioSemConfiguracao() throws Exception {
        TsmServer server = TestSupport.startServer();
        try {
            ActivityController<PrincipalActivity> tela = Robolectric.buildActivity(PrincipalActivity.class).setup();
            // With no saved settings, the first thing the screen starts is ConfigActivity.
            assertEquals(ConfigActivity.class.getName(), shadowOf(tela.get()).getNextStartedActivity().getComponent().getClassName());
            TestSupport.saveConfig(tela.get(), server.getPort(), 1);
            // Cycling back to resumed plays the user's return from the settings screen, after
            // which the tables are loaded.
            tela.pause().stop().restart().start().resume();
            int mesas = server.getDados().getAsJsonArray("mesas").size();
            assertTrue(TestSupport.idleUntil(() -> {
                // The list view is looked up again on each check rather than kept from before the
                // restart.
                ListView lista = tela.get().findViewById(R.id.listViewMenu);
                return lista.getAdapter() != null && lista.getAdapter().getCount() == mesas;
            }, 15000));
            tela.pause().stop();
        } finally {
            server.stop();
        }
    }

    /** Server down at the start: the local tables show; a send of pending comandas that drops keeps them pending and goes again. */
    @Test
    public void servidorForaDoArMostraAsMesasLocaisEReenviaAsPendentes() throws Exception {
        // eco switches on answers to the echo, and ecos counts how many were answered.
        AtomicBoolean eco = new AtomicBoolean();
        AtomicInteger ecos = new AtomicInteger();
        // drops every call; once eco is set, it answers the echo (each send's first call) only
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", ex -> {
            if (eco.get() && ex.getRequestURI().getPath().contains("EchoString")) {
                ecos.incrementAndGet();
                byte[] ok = "{\"result\":[\"OK\"]}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, ok.length);
                ex.getResponseBody().write(ok);
            }
            // Closing without sending headers drops the call, so every other request fails on the
            // client side.
            ex.close();
        });
        servidor.start();
        try {
            // Resetting leaves MESA 09, inserted below, as the only local table.
            TestSupport.resetDatabase();
            Activity ctx = TestSupport.context();
            TestSupport.saveConfig(ctx, servidor.getAddress().getPort(), 1);
            MesaBean mesa = new MesaBean();
            mesa.setId(9);
            mesa.setDescricao("MESA 09");
            mesa.setStatus("E");
            new MesaDAO(ctx).insert(mesa);

            ActivityController<PrincipalActivity> tela = Robolectric.buildActivity(PrincipalActivity.class).setup();
            ListView lista = tela.get().findViewById(R.id.listViewMenu);
            // With the server dropping calls, the list shows the one local table.
            assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1, 10000));

            ComandaBean comanda = new ComandaBean();
            comanda.setData_abertura(new Date());
            comanda.setHora_abertura(new Date());
            comanda.setId_mesa(9);
            comanda.setPendente(true);
            ComandaDAO comandas = new ComandaDAO(ctx);
            comandas.insert(comanda);
            eco.set(true);
            // Two answered echoes mean at least two send attempts after the pending comanda was
            // inserted, so the send went again after the first one failed.
            assertTrue(TestSupport.idleUntil(() -> ecos.get() >= 2, 15000));
            // Both sends dropped after the echo, and the comanda is still pending.
            assertEquals(1, comandas.getPendentesSincronizacao().size());
            tela.pause().stop();

            // the EnviarMesaPendente task, on the same send, leaves them pending too
            EnviarMesaPendente envio = new EnviarMesaPendente(null, ctx);
            envio.execute();
            // The task counts as done once AsyncTask reports FINISHED, whatever its result was.
            assertTrue(TestSupport.idleUntil(() -> envio.getStatus() == AsyncTask.Status.FINISHED, 10000));
            assertEquals(1, comandas.getPendentesSincronizacao().size());
        } finally {
            servidor.stop(0);
        }
    }
}
