package br.com.garvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.standin.TsmServer;
import br.com.garvelor.util.GlobalUtil;

/** What the Robolectric tests share: a fresh database, saved settings, waiting on the main looper, dialogs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** ConexaoSQLite keeps one static helper; each test has a new application and files, so it is dropped. */
    public static void resetDatabase() {
        try {
            // Depends on the field's name. A rename breaks every test with an AssertionError here.
            Field f = ConexaoSQLite.class.getDeclaredField("conexaoSQLite");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh database and the stand-in started on a free port; the test stops it. */
    public static TsmServer startServer() throws IOException {
        resetDatabase();
        // Port 0 lets the system pick a free port; getPort gives the one in use.
        TsmServer server = new TsmServer(0);
        server.start();
        return server;
    }

    /** An activity to hand the DAOs (they read the database from its GlobalUtil), as the app's screens do. */
    public static Activity context() {
        // Only created, never shown. It is just enough for the DAOs and the application object.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        ((GlobalUtil) a.getApplication()).setConexaoSQLite(ConexaoSQLite.getInstance(a));
        return a;
    }

    /** Saves CONFIG row 1 as the settings screen does, pointing the app at the stand-in. */
    public static ConfigBean saveConfig(Activity ctx, int port, int idGarcom) {
        ConfigBean config = new ConfigBean();
        config.setId(1);
        config.setHost("127.0.0.1");
        config.setPorta(port);
        // Plain http with an empty network name matches the local test server.
        config.setProtocolo("http");
        config.setId_garcom(idGarcom);
        config.setSSIDWiFi("");
        // Also sets the in-memory settings, so the app needn't reread the row.
        new ConfigDAO(ctx).insert(config);
        ((GlobalUtil) ctx.getApplicationContext()).setConfigBean(config);
        return config;
    }

    /** Runs the main looper (Ion callbacks, timer ticks, AsyncTask results) until cond holds or time runs out. */
    public static boolean idleUntil(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idle runs what is queued on the main thread. The sleep between rounds lets
            // background threads, like the HTTP server and its clients, make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        // A last check, so a condition that became true at the deadline still counts.
        return cond.getAsBoolean();
    }

    /** Starts the activity that a has asked for, after checking its class. */
    public static <T extends Activity> T next(Activity a, Class<T> type) {
        // Takes the intent off the queue, so a second call looks for the next one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started by " + a.getClass().getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Starts the activity for real with the same intent, extras included.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Every text shown by the newest dialog (title, message and its own views). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // With no dialog showing, the result is empty, so contains() fails instead of throwing.
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Clicks the view showing this text (a button's word), as a user would. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    public static View find(View v, String text) {
        // Exact text match, depth first; the first view found wins. Buttons match too, since they
        // are TextViews.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    public static void texts(View v, StringBuilder sb) {
        // One line per text view, including buttons, in tree order.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
