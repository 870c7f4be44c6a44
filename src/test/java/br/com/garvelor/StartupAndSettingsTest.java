/*
 * Each test starts a fresh TsmServer and database and saves CONFIG row 1 before running the
 * launcher. load() returns the launcher once it has started an activity or shown a dialog, or
 * after 10 s, and asserts nothing itself. The tests then check the application state and the
 * SQLite tables the load filled, the retry dialog shown when the server is down, and the settings
 * screen's save, image import and favourites clearing.
 */
package br.com.garvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.bar_e_restaurante.ConfigActivity;
import br.com.garvelor.bar_e_restaurante.InitialScreenActivity;
import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.TabletActivity;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.Prod_FavoritosBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.enuns.CalculoValorPizza;
import br.com.garvelor.enuns.TipoControle;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.util.GlobalUtil;

/** The start-up load and the settings screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupAndSettingsTest {
    private TsmServer server;
    private GlobalUtil app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = (GlobalUtil) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private InitialScreenActivity load() {
        InitialScreenActivity launcher = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();
        // Either outcome ends the wait: the board being started or an error dialog.
        TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 10000);
        return launcher;
    }

    @Test
    public void startUpLoadFillsTheAppThenOpensTheBoard() {
        JsonObject couvert = server.getDados().getAsJsonObject("couvert");
        // Setting every day to "S" makes isCouvert true below.
        for (String dia : couvert.keySet()) couvert.addProperty(dia, "S");
        TestSupport.saveConfig(TestSupport.context(), server.getPort(), 1);

        InitialScreenActivity launcher = load();
        // The local app shadows the field: the DAOs get the activity, while this.app is the
        // GlobalUtil.
        Activity app = launcher;
        assertEquals(TabletActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Counts that follow the server's data: 10 products, 2 complements and, below, 3 pizza
        // sizes.
        assertEquals(10, this.app.getProdutosList().size());
        assertEquals(2, this.app.getComplementoList().size());
        assertTrue(this.app.isCouvert());
        assertEquals(TipoControle.MESA, this.app.getTipoControle());
        assertEquals(CalculoValorPizza.PIZZA_MAIOR_VALOR, this.app.getMetodoApuraValorPizza());
        assertEquals(1 + 3, new GarcomDAO(app).GetAll().size()); // "Selecione um Garçom" first
        assertEquals(3, new Tamanho_PizzaDAO(app).getAll().size());
        // Tables and price grid rows are stored one for one with the server's arrays.
        assertEquals(server.getDados().getAsJsonArray("mesas").size(), new MesaDAO(app).getAll().size());
        assertEquals(server.getDados().getAsJsonArray("grade_preco").size(), new GradePrecoPizzaDAO(app).getAll().size());

        MesaDAO mesas = new MesaDAO(app);
        // A second insert of table 1 must fail and leave an error message rather than duplicate
        // the row.
        assertFalse("a table stored twice", mesas.insert(mesas.getMesa(1)));
        assertNotNull(mesas.getErro());
        // ShadowCloseGuard records resources that were never closed; an unchanged count around
        // getImageProd means its cursor was closed.
        int abertos = ShadowCloseGuard.getErrors().size();
        new ImagemDAO(app).getImageProd(2);
        assertEquals("cursors left open", abertos, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void unreachableServerOffersToTryAgain() {
        TestSupport.saveConfig(TestSupport.context(), server.getPort(), 1);
        // The config points at the port, then the server stops, so the load's request fails.
        server.stop();
        load();
        assertTrue(TestSupport.dialogText().contains("Erro ao buscar dados do servidor, tentar novamente?"));
    }

    @Test
    public void settingsEditTheServerChooseTheWaiterImportImagesAndClearFavourites() {
        TestSupport.saveConfig(TestSupport.context(), server.getPort(), 1);
        // next() asserts that the launcher started the board.
        TabletActivity board = TestSupport.next(load(), TabletActivity.class);
        board.findViewById(R.id.menuConfig).performClick();
        ConfigActivity settings = TestSupport.next(board, ConfigActivity.class);
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.txtIpServer)).getText().toString());

        Spinner waiters = settings.findViewById(R.id.spinnerGarcon);
        // Same list as GarcomDAO: a prompt entry plus 3 waiters.
        assertEquals(1 + 3, waiters.getCount());
        // Position 1, the first waiter, saves as id_garcom 2.
        waiters.setSelection(1);
        ((EditText) settings.findViewById(R.id.txtNomeRedeWiFi)).setText("BAR");
        TestSupport.click(settings.getWindow().getDecorView(), "Salvar");
        ConfigBean saved = new ConfigDAO(settings).getById(1);
        assertEquals(2, saved.getId_garcom());
        assertEquals("BAR", saved.getSSIDWiFi());
        // Saving also updates the waiter in GlobalUtil's config.
        assertEquals(2, app.getConfigBean().getId_garcom());

        TestSupport.click(settings.getWindow().getDecorView(), "Importar imagens");
        // The import runs in the background, so the test waits for its success message.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Imagens importadas com sucesso"), 10000));
        assertNotNull(new ImagemDAO(settings).getImageProd(2));

        // Sets a favourite in both places: the table row for product 3 and the flag on list item
        // 2.
        Prod_FavoritosBean favorito = new Prod_FavoritosBean();
        favorito.setId_produto(3);
        new Prod_FavoritosDAO(settings).insert(favorito);
        app.getProdutosList().get(2).setFavorito("S");
        TestSupport.click(settings.getWindow().getDecorView(), "Limpar favoritos");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 50 ms of idling lets the clearing finish.
        TestSupport.idleUntil(() -> false, 50);
        // getByIdProd gives a bean with id 0 when no row is left.
        assertEquals(0, new Prod_FavoritosDAO(settings).getByIdProd(3).getId());
        // The in-memory flag is cleared too.
        assertEquals("N", app.getProdutosList().get(2).getFavorito());
    }
}
