/*
 * Runs a first start with an empty database. The launcher opens ConfigActivity and finishes, the
 * test types host and port and saves, the settings screen starts the launcher again, and that load
 * opens TabletActivity. Once every server table is a card and client names are in, the window is
 * drawn into a bitmap and written out as a PNG.
 */
package br.com.garvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import br.com.garvelor.bar_e_restaurante.ConfigActivity;
import br.com.garvelor.bar_e_restaurante.InitialScreenActivity;
import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.TabletActivity;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.standin.TsmServer;

/** The README's start: a first run against the stand-in, through the settings screen, ending on the table board (screenshot in target/). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class StartTest {
    private TsmServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunOpensSettingsSavesTheServerAndShowsTheBoard() throws Exception {
        // startServer left no CONFIG row, so this is a first run.
        InitialScreenActivity launcher = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();
        ConfigActivity settings = TestSupport.next(launcher, ConfigActivity.class);
        assertTrue(launcher.isFinishing());

        ((EditText) settings.findViewById(R.id.txtIpServer)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.txtPorta)).setText(String.valueOf(server.getPort()));
        // Saving writes CONFIG row 1 with the typed host and port.
        TestSupport.click(settings.getWindow().getDecorView(), "Salvar");
        ConfigBean saved = new ConfigDAO(settings).getById(1);
        assertEquals("127.0.0.1", saved.getHost());
        assertEquals(server.getPort(), saved.getPorta());

        // The settings screen itself starts the load again.
        InitialScreenActivity load = TestSupport.next(settings, InitialScreenActivity.class);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(load).peekNextStartedActivity() != null, 10000));
        TabletActivity board = TestSupport.next(load, TabletActivity.class);
        RecyclerView cards = board.findViewById(R.id.recyclerView);
        // Every table in the server's data must become an adapter item.
        int rows = server.getDados().getAsJsonArray("mesas").size();
        // the first poll of the server (after a second) brings the client names
        assertTrue(TestSupport.idleUntil(() -> cards.getAdapter().getItemCount() == rows
                && TestSupport.find(cards, "MARIA") != null, 10000));

        View root = board.getWindow().getDecorView();
        // NATIVE graphics mode gives the Canvas real pixels to draw into.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; if target/ is missing, FileOutputStream
        // throws and the test fails.
        File out = new File("target/board.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Table board screenshot: " + out.getAbsolutePath());
    }
}
