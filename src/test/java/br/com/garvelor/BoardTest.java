/*
 * Each test starts a fresh TsmServer and database and calls openBoard to reach TabletActivity
 * through the real start-up load. It then either acts on the board (taps, long presses, dialog
 * buttons, scan results) or edits server.getDados(), and waits on the main looper until the board
 * or the server's data shows the effect. card() and colour() find cards by the text on the
 * RecyclerView's attached children, mesa() finds a table in the server's data and choose() goes
 * through the long-press menu; all of them need openBoard to have set board and cards.
 */
package br.com.garvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.garvelor.bar_e_restaurante.InitialScreenActivity;
import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bar_e_restaurante.TabletActivity;
import br.com.garvelor.dao.EmpresaDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.util.GlobalUtil;

/** The table board, from TabletActivity against the stand-in: following the server, opening tables and comandas, printing and confirming delivery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class BoardTest {
    private TsmServer server;
    private GlobalUtil app;
    /**
     * Kept so one test can pause, stop and destroy the board; board and cards stay null until
     * openBoard runs.
     */
    private ActivityController<TabletActivity> boardController;
    private TabletActivity board;
    private RecyclerView cards;

    @Before
    public void setUp() throws Exception {
        // startServer also drops the database helper, so every test begins with empty tables.
        server = TestSupport.startServer();
        app = (GlobalUtil) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // In @After, so the port is freed even when an assertion fails.
        server.stop();
    }

    /** The start-up load, then the board, once it shows every row of the stand-in. */
    private void openBoard() {
        // Without a saved config the launcher opens ConfigActivity instead, as StartTest shows;
        // waiter 1 is what lets tables be opened later.
        TestSupport.saveConfig(TestSupport.context(), server.getPort(), 1);
        InitialScreenActivity launcher = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();
        // The load completes through callbacks on the main looper, so the wait idles it until the
        // launcher asks for its next screen.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10000));
        Intent i = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabletActivity.class.getName(), i.getComponent().getClassName());
        // Built from the launcher's own intent, keeping whatever extras it set.
        boardController = Robolectric.buildActivity(TabletActivity.class, i).setup();
        board = boardController.get();
        cards = board.findViewById(R.id.recyclerView);
        // the first poll of the server (after a second) brings the client names
        assertTrue("board rows", TestSupport.idleUntil(() -> card("MARIA") != null, 10000));
    }

    /** The click target of the card whose number or client name reads text, or null. */
    private View card(String text) {
        // getChildCount counts attached views, not adapter items, so a card outside the laid-out
        // area is not found.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView numero = cards.getChildAt(i).findViewById(R.id.txvDescMesa);
            TextView cliente = cards.getChildAt(i).findViewById(R.id.txvNomeCliente);
            // Returns the number view's parent, the view that takes clicks; matching either text
            // reaches a card by its number ("01") or by its client ("MARIA").
            if (text.contentEquals(numero.getText()) || text.contentEquals(cliente.getText())) return (View) numero.getParent();
        }
        return null;
    }

    private int colour(String card) {
        // Expects that view to sit directly inside a CardView; a card that is not found throws
        // NullPointerException here.
        return ((CardView) card(card).getParent()).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Tests add properties to the returned table and then wait for the board to show them, so they
     * depend on it being the object the server answers from.
     */
    private JsonObject mesa(int codigo) {
        for (JsonElement m : server.getDados().getAsJsonArray("mesas"))
            if (m.getAsJsonObject().get("codigo").getAsInt() == codigo) return m.getAsJsonObject();
        return null;
    }

    private static String get(int port, String call) throws Exception {
        // Calls the REST path directly, outside the app, so the board learns of the change only
        // through its own polling.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/datasnap/rest/TSM/" + call).openConnection();
        // HttpURLConnection throws on an error status here, failing the test; the body is decoded
        // as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Long-press on a card, then the menu's option (the menu's buttons carry table ids, not their own). */
    private void choose(String card, String option) {
        // consumed: a long press the card doesn't consume is also a tap on release (the order screen)
        assertTrue(card(card).performLongClick());
        // Looks the option up by its visible text in the newest dialog and asserts if nothing
        // shows it.
        TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
    }

    @Test
    public void boardShowsTheServerTablesFollowsItAndRefreshes() {
        openBoard();
        // The empty-state view is hidden because the board has rows.
        assertEquals(View.GONE, board.findViewById(R.id.containerEmptyComanda).getVisibility());
        int busy = board.getColor(R.color.mediumGreen);
        // Colours as the data starts: table 01 in textButtonColor, table 02 in mediumGreen with
        // its client JOAO.
        assertEquals(board.getColor(R.color.textButtonColor), colour("01"));
        assertEquals(busy, colour("02"));
        assertEquals("JOAO", ((TextView) card("02").findViewById(R.id.txvNomeCliente)).getText().toString());

        // A tap on an occupied card opens the order screen with the table's comanda, 1001 here.
        card("02").performClick();
        Intent order = shadowOf(board).getNextStartedActivity();
        assertEquals(SelectItensVenda.class.getName(), order.getComponent().getClassName());
        assertEquals(1001, order.getIntExtra("ID_COMANDA", 0));

        // Only the server changes; the board turns 01 green once a later poll brings status "E".
        mesa(1).addProperty("status", "E");
        assertTrue(TestSupport.idleUntil(() -> colour("01") == busy, 10000));

        // The refresh counts as done once the stored company reads code 1.
        board.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> new EmpresaDAO(board).getEmpresa().getCodigo() == 1, 10000));

        // a board that is gone follows the server no more
        boardController.pause().stop().destroy();
        mesa(4).addProperty("status", "E");
        // A condition that is never true just runs the looper for the whole time, letting any
        // timer ticks fire; the result is ignored.
        TestSupport.idleUntil(() -> false, 4000);
        assertEquals("L", new MesaDAO(board).getMesa(4).getStatus());
    }

    @Test
    public void openingATableAsksTheCouvertAndTheNameAndNeedsAWaiter() {
        // Every day is set to "S", so opening a table asks for the couvert whatever the day.
        JsonObject couvert = server.getDados().getAsJsonObject("couvert");
        for (String dia : couvert.keySet()) couvert.addProperty(dia, "S");
        openBoard();
        choose("01", "Abrir mesa");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtQtdCouvert)).setText("3");
        d.findViewById(R.id.btnConfirmar).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtClientNameComanda)).setText("JOSE");

        // Waiter 0 counts as none: the app refuses with a message and the server table stays "L".
        app.getConfigBean().setId_garcom(0);
        d.findViewById(R.id.btnAbrirComanda).performClick();
        assertTrue(TestSupport.dialogText().contains("Garçom não configurado."));
        assertEquals("L", mesa(1).get("status").getAsString());

        // The same dialog stays usable, so a second click after setting waiter 1 opens the table.
        app.getConfigBean().setId_garcom(1);
        d.findViewById(R.id.btnAbrirComanda).performClick();
        assertTrue(TestSupport.idleUntil(() -> "E".equals(mesa(1).get("status").getAsString()), 10000));
        // The name reaches the card only through a later poll.
        assertTrue(TestSupport.idleUntil(() -> "JOSE".contentEquals(((TextView) card("01").findViewById(R.id.txvNomeCliente)).getText()), 10000));
    }

    @Test
    public void looseComandaOpensANewCard() {
        openBoard();
        choose("01", "Comanda avulsa");
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty name is refused with a message.
        d.findViewById(R.id.btnAbrirComanda).performClick();
        assertTrue(TestSupport.dialogText().contains("Nome do Cliente não informado"));

        ((EditText) d.findViewById(R.id.txtNomeCliente)).setText("Marcos");
        d.findViewById(R.id.btnAbrirComanda).performClick();
        // The name was typed as "Marcos" but the card shows "MARCOS".
        assertTrue(TestSupport.idleUntil(() -> card("MARCOS") != null, 10000));
        // Success closes the dialog.
        assertTrue(!d.isShowing());
    }

    @Test
    public void comandaModeOpensByNumberAndByScan() {
        // Set before openBoard, so the start-up load already sees comanda mode.
        server.setModoComanda(true);
        openBoard();
        board.findViewById(R.id.floatButtonAddComanda).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtNumComanda)).setText("0");
        d.findViewById(R.id.btnAbrirComanda).performClick();
        assertTrue(TestSupport.dialogText().contains("Favor informar o número da comanda"));

        ((EditText) d.findViewById(R.id.txtNumComanda)).setText("55");
        ((EditText) d.findViewById(R.id.txtNumMesa)).setText("4");
        ((EditText) d.findViewById(R.id.txtClientNameComanda)).setText("ANA");
        // The typed number 55 becomes the order screen's ID_COMANDA.
        d.findViewById(R.id.btnAbrirComanda).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(board).peekNextStartedActivity() != null, 10000));
        Intent order = shadowOf(board).getNextStartedActivity();
        assertEquals(SelectItensVenda.class.getName(), order.getComponent().getClassName());
        assertEquals(55, order.getIntExtra("ID_COMANDA", 0));

        board.findViewById(R.id.floatButtonLerComanda).performClick();
        Intent scan = shadowOf(board).getNextStartedActivityForResult().intent;
        // A scan of 25 goes straight to the order screen with ID_MESA 1003, while a scan of 77
        // below opens the dialog instead.
        shadowOf(board).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "25"));
        // 50 ms of idling runs the result handler.
        TestSupport.idleUntil(() -> false, 50);
        assertEquals(1003, shadowOf(board).getNextStartedActivity().getIntExtra("ID_MESA", 0));

        board.findViewById(R.id.floatButtonLerComanda).performClick();
        scan = shadowOf(board).getNextStartedActivityForResult().intent;
        shadowOf(board).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "77"));
        TestSupport.idleUntil(() -> false, 50);
        EditText numero = ShadowDialog.getLatestDialog().findViewById(R.id.txtNumComanda);
        assertEquals("77", numero.getText().toString());
        // The scanned number is filled in and locked.
        assertTrue(!numero.isEnabled());

        // a code that is not a number opens the dialog empty
        board.findViewById(R.id.floatButtonLerComanda).performClick();
        scan = shadowOf(board).getNextStartedActivityForResult().intent;
        shadowOf(board).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "MESA-7"));
        TestSupport.idleUntil(() -> false, 50);
        numero = ShadowDialog.getLatestDialog().findViewById(R.id.txtNumComanda);
        assertEquals("", numero.getText().toString());
        assertTrue(numero.isEnabled());
    }

    @Test
    public void printingSendsTheReceiptUnlessTheTableHasNoItems() throws Exception {
        openBoard();
        choose("02", "Imprimir comanda");
        // Waits for the receipt to reach the server with the table and its item.
        assertTrue(TestSupport.idleUntil(() -> server.getUltimoRecibo().contains("MESA 02"), 10000));
        assertTrue(server.getUltimoRecibo().contains("COCA-COLA LATA"));

        // Kept to prove that no second receipt is sent.
        String recibo = server.getUltimoRecibo();
        get(server.getPort(), "criarComandaAvulso/1/VAZIA/0/0");
        assertTrue(TestSupport.idleUntil(() -> card("VAZIA") != null, 10000));
        choose("VAZIA", "Imprimir comanda");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Itens não lançados para a mesa"), 10000));
        // The last receipt is unchanged, so nothing was printed.
        assertEquals(recibo, server.getUltimoRecibo());

        // a comanda whose data the app can't read is reported as such, not as one without items
        server.getDados().getAsJsonArray("comandas").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().add("id_produto", JsonNull.INSTANCE);
        choose("02", "Imprimir comanda");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Dados da comanda inválidos"), 10000));
    }

    @Test
    public void confirmingDeliveryTurnsAReadyTableToOpen() {
        openBoard();
        // A tap on table 03 asks to confirm delivery instead of opening the order screen.
        card("03").performClick();
        assertTrue(TestSupport.dialogText().contains("Confirma a entrega do pedido?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sets the server's table to "E".
        assertTrue(TestSupport.idleUntil(() -> "E".equals(mesa(3).get("status").getAsString()), 10000));
    }
}
