/*
 * Static helpers for an Android bar-and-restaurant app. They cover money and document-number
 * formatting, parsing with defaults, soft-keyboard control, alert and progress dialogs, and reads
 * and writes on the local SQLite database. Apart from criaDatabase itself, each database helper
 * opens its own handle through criaDatabase and closes it before returning normally, so no open
 * connection is shared between calls. The helpers share state only through tables such as
 * config_geral, parcelamento, fpagto, itens_pedido, produto, pedido, clientes and usuario.
 * geraParcelamento relies on insertParcelamento, and atualizaPrecoItem relies on getPrecoProduto,
 * each of which opens a separate handle per call. The inner AsyncTask Servico checks a remote
 * DataSnap server with an echo call.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.database.Database;
import br.com.garvelor.datasnap.DBXException;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.DSRESTConnection;
import br.com.garvelor.enuns.MessageType;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every member is static except the inner class Servico, so the helpers are called as Util.method
 * without an instance.
 */
public class Util {

    /**
     * Formats with the device's default-locale grouping and exactly two decimals, then turns every
     * dot into a comma. In a dot-decimal locale, 1234.5 becomes "1,234.50" and then "1,234,50"; in
     * a comma-decimal locale it becomes "1.234,50" and then "1,234,50".
     */
    public static String FormatValue(double valor) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return f.format(valor).replace(".", ",");
    }

    /**
     * Removes every character that is not a digit, so "(12) 3456-7890" becomes "1234567890"; a
     * null value throws NullPointerException.
     */
    public static String onlyNumber(String value) {
        return value.replaceAll("[^\\d]", "");
    }

    /**
     * Pads with trailing spaces up to tamanho. For example, "ab" with 5 gives "ab   ". A value
     * already as long as or longer than tamanho comes back unchanged and is never cut.
     */
    public static String padRight(String valor, int tamanho) {
        if (valor.length() > tamanho)
            return valor;

        int tamanhoString = valor.length();
        String buffer = "";
        for (int i = 1; i <= tamanho - tamanhoString; i++)
            buffer = buffer + " ";

        return valor + buffer;
    }

    /**
     * Parses using the pattern in formato and the default locale; a text that does not match
     * raises ParseException, which reaches the caller unchanged.
     */
    public static Date StringToDate(String strdata, String formato)
            throws Exception {
        // SimpleDateFormat is lenient by default and parses from the start of the text, so
        // trailing characters after a valid date are ignored rather than rejected.
        DateFormat format = new SimpleDateFormat(formato);

        try {
            return format.parse(strdata);
        } catch (ParseException e) {
            throw e;
        }
    }

    /**
     * The dialog helpers compare these constants by identity and never read getValor, so the
     * numeric codes matter only to callers that use them.
     */
    public static enum Icone {
        ICON_ERROR(1), ICON_WARNING(2), ICON_QUESTION(3);

        private final int valor;

        Icone(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }
    }

    /**
     * Opens the app-private database named by getDataBaseName in read-write mode, creating the
     * file if absent. The caller owns the returned handle and must close it.
     */
    public static SQLiteDatabase criaDatabase(Context contexto) {
        return contexto.openOrCreateDatabase(getDataBaseName(),
                SQLiteDatabase.OPEN_READWRITE, null);
    }


    /**
     * Uses a substring only when both inicio and fim are positive; otherwise the whole value is
     * parsed. For example, ("AB1234", 2, 4) parses "12" and gives 12, while ("123", 0, 2) parses
     * all of "123". A bad index, non-numeric text or null gives 0.
     */
    public static int strToInt(String value, int inicio, int fim) {
        int retorno = 0;
        try {
            if (inicio > 0 && fim > 0)
                retorno = Integer.parseInt(value.substring(inicio, fim));
            else
                retorno = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return retorno;
    }


    /**
     * Double.parseDouble accepts only a dot as decimal separator, so "1.5" gives 1.5 while "1,5",
     * null or empty text fall to the default 0.0.
     */
    public static double strToDouble(String value) {
        double retorno = 0.0;
        try {
            retorno = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return retorno;
    }


    /**
     * Passes no flags, whereas abrirTeclado passes SHOW_FORCED; the request is honoured only when
     * editText can take focus in the current window.
     */
    public static void mostrarTeclado(EditText editText, Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }


    /**
     * Hiding needs the window token of the field's window, so editText must be attached to a
     * window for this to have an effect.
     */
    public static void ocultarTeclado(EditText editText, Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * SHOW_FORCED asks for the keyboard even when the system would not show it on its own, and it
     * stays until hidden explicitly.
     */
    public static void abrirTeclado(EditText editText, Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * The db argument is replaced by a fresh handle from criaDatabase, and that new handle is the
     * one closed in finally. Returns "" when config_geral has no row. Otherwise it returns
     * PATH_SERVIDOR, rebuilt around IP_SERVIDOR when USAR_IP_SERVIDOR is "S".
     */
    public static String getWebService(SQLiteDatabase db, Context contexto) {
        String path_servidor = "";
        try {
            db = criaDatabase(contexto);

            Cursor dados = db.rawQuery(
                    "select PATH_SERVIDOR, USAR_IP_SERVIDOR, IP_SERVIDOR from config_geral",
                    null);

            if (dados.moveToFirst()) {
                path_servidor = dados.getString(0);

                // The null check comes first because a NULL column makes getString return null,
                // and calling equals on it would throw.
                if (dados.getString(1) != null && dados.getString(1).equals("S")) {
                    String inicio = "http://";
                    String ip_servidor = dados.getString(2);
                    // Only the host is swapped; the port and path that follow it stay.
                    path_servidor = inicio + ip_servidor + path_servidor.replaceFirst("^(\\w+://)?[^:/]*", "");
                }

            }
            dados.close();
        } finally {
            db.close();
        }

        return path_servidor;

    }

    /**
     * Shows a Yes/No dialog under a fixed title. Only "Sim" runs listener; "Não" has no listener
     * and just dismisses. A null icone, or any value outside the three checked, leaves the dialog
     * without an icon.
     */
    public static void msgConfirm(Context contexto, String mensagem,
                                  DialogInterface.OnClickListener listener, Icone icone) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                contexto);

        if (icone == Icone.ICON_ERROR)
            alertDialogBuilder.setIcon(R.drawable.error);
        else if (icone == Icone.ICON_QUESTION)
            alertDialogBuilder.setIcon(R.drawable.question);
        else if (icone == Icone.ICON_WARNING)
            alertDialogBuilder.setIcon(R.drawable.warning);

        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setTitle("Sistema Bar e Restaurante");
        alertDialogBuilder.setPositiveButton("Sim", listener);
        alertDialogBuilder.setNegativeButton("Não", null);

        // create alert dialog
        AlertDialog alerta = alertDialogBuilder.create();
        // show it
        alerta.show();

    }

    /**
     * Single-button dialog whose neutral OK runs listener, which may be null to only dismiss. The
     * icon rules are the same as in msgConfirm.
     */
    public static void alertOk(Context contexto, String mensagem,
                               String titulo, DialogInterface.OnClickListener listener,
                               Icone icone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                contexto);

        // set dialog message
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setTitle(titulo);

        if (icone == Icone.ICON_ERROR)
            alertDialogBuilder.setIcon(R.drawable.error);
        else if (icone == Icone.ICON_QUESTION)
            alertDialogBuilder.setIcon(R.drawable.question);
        else if (icone == Icone.ICON_WARNING)
            alertDialogBuilder.setIcon(R.drawable.warning);

        alertDialogBuilder.setNeutralButton("OK", listener);

        // create alert dialog
        AlertDialog alerta = alertDialogBuilder.create();

        // show it
        alerta.show();

    }

    /**
     * "Confirmar" runs confirm and "Cancelar" runs cancel; either listener may be null, and the
     * button then only dismisses the dialog.
     */
    public static void alertConfirm(Context contexto, String mensagem,
                                    String titulo, DialogInterface.OnClickListener confirm,
                                    DialogInterface.OnClickListener cancel, Icone icone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                contexto);

        // set dialog message
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setTitle(titulo);

        if (icone == Icone.ICON_ERROR)
            alertDialogBuilder.setIcon(R.drawable.error);
        else if (icone == Icone.ICON_QUESTION)
            alertDialogBuilder.setIcon(R.drawable.question);
        else if (icone == Icone.ICON_WARNING)
            alertDialogBuilder.setIcon(R.drawable.warning);

        alertDialogBuilder.setPositiveButton("Confirmar", confirm);
        alertDialogBuilder.setNegativeButton("Cancelar", cancel);

        // create alert dialog
        AlertDialog alerta = alertDialogBuilder.create();

        // show it
        alerta.show();

    }


    /**
     * Single source of the database file name, used by criaDatabase, so every helper opens the
     * same file.
     */
    public static String getDataBaseName() {
        return "Restaurante.db";
    }

    public static int getVersaoDB() {
        return 3;
    }

    /**
     * Calendar.getInstance() starts at the current moment, so this returns the current date and
     * time, not midnight.
     */
    public static Date getDataAtual() {
        Calendar calendario = Calendar.getInstance();

        return calendario.getTime();
    }


    /**
     * Rebuilds the installment rows of an order from the payment method's twelve day offsets. For
     * example, with valor_pedido 100 and offsets 30, 60 and 90 there are 3 installments:
     * valorparcela is 33.33, tot_parcial is 99.99 and diferenca is 0.01, so the rows are 33.33,
     * 33.33 and 33.34. Each row is due that many days from today.
     */
    public static void geraParcelamento(Context contexto, int id_pedido, double valor_pedido, int id_fpagto) {
        SQLiteDatabase db = criaDatabase(contexto);

        // Old rows for the order are deleted first, so regenerating never leaves duplicate or
        // stale ndup entries.
        db.execSQL("delete from parcelamento where _id = " + String.valueOf(id_pedido));

        int qtdparcelas = 0;

        String s = "select _id, p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11,p12, descricao from fpagto where _id = " + String.valueOf(id_fpagto);

        Cursor dados = db.rawQuery(s, null);

        // Twelve slots, one for each of p1 to p12; unused slots stay 0, which the insert loop
        // treats as the end.
        int[] array_dias = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int indice = 0;

        // Only the first matching row is read. When no payment method matches, qtdparcelas stays 0
        // and no installment is inserted.
        if (dados.moveToNext()) {
            // Each positive offset is packed into the next free slot, so zeros between columns are
            // skipped. For example, p1=30, p2=0 and p3=60 give slots [30, 60] and two
            // installments.
            if (dados.getInt(1) > 0) {
                array_dias[indice] = dados.getInt(1);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(2) > 0) {
                array_dias[indice] = dados.getInt(2);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(3) > 0) {
                array_dias[indice] = dados.getInt(3);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(4) > 0) {
                array_dias[indice] = dados.getInt(4);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(5) > 0) {
                array_dias[indice] = dados.getInt(5);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(6) > 0) {
                array_dias[indice] = dados.getInt(6);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(7) > 0) {
                array_dias[indice] = dados.getInt(7);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(8) > 0) {
                array_dias[indice] = dados.getInt(8);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(9) > 0) {
                array_dias[indice] = dados.getInt(9);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(10) > 0) {
                array_dias[indice] = dados.getInt(10);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(11) > 0) {
                array_dias[indice] = dados.getInt(11);
                indice++;
                qtdparcelas++;
            }

            if (dados.getInt(12) > 0) {
                array_dias[indice] = dados.getInt(12);
                indice++;
                qtdparcelas++;
            }
        }
        // The cursor and handle are closed before inserting because insertParcelamento opens and
        // closes its own handle for each row.
        dados.close();
        db.close();

        Log.d("VALOR_PEDIDO", String.valueOf(valor_pedido));

        // truncar rounds to cents, so the split can overshoot or undershoot the total, and
        // diferenca makes up the gap.
        double valorparcela = truncar((valor_pedido / qtdparcelas));
        Log.d("VALOR_PARCELA", String.valueOf(valorparcela));

        double tot_parcial = truncar((qtdparcelas * valorparcela));
        Log.d("TOT_PARCIAL", String.valueOf(tot_parcial));

        // diferenca can be negative. For example, 200/3 rounds to 66.67, 3 × 66.67 = 200.01 and
        // diferenca is -0.01, so the last installment is 66.66.
        double diferenca = truncar((valor_pedido - tot_parcial));
        Log.d("DIFERENCA", String.valueOf(diferenca));

        // The slots are packed, so the loop stops at the first zero after exactly qtdparcelas
        // inserts.
        for (int i = 0; i <= 11; i++) {
            if (array_dias[i] == 0)
                break;
            else {
                // Only the last installment receives diferenca, so the stored rows add up to
                // valor_pedido to the cent.
                if (i == (qtdparcelas - 1)) {
                    insertParcelamento(contexto, id_pedido, valorparcela, i + 1, array_dias[i], diferenca);
                } else {
                    insertParcelamento(contexto, id_pedido, valorparcela, i + 1, array_dias[i], 0.0);
                }
            }
        }
    }


    /**
     * Inserts one installment due dias days from today, stored as yyyy-MM-dd with value
     * valor_parcela + diferenca.
     */
    private static void insertParcelamento(Context contexto, int id_pedido, double valor_parcela, int ndup, int dias, double diferenca) {
        SimpleDateFormat fmt = getFormatoData();

        Date dataSistema = new Date();

        // Date.setDate normalizes overflow, so a day number past the end of the month rolls into
        // the following months.
        dataSistema.setDate(dataSistema.getDate() + dias);

        String strdata = fmt.format(dataSistema);

        SQLiteDatabase db = criaDatabase(contexto);

        StringBuilder sql = new StringBuilder();

        sql.append("insert into parcelamento (_id, ndup, dtvencto, valor) values(");
        // ndup is the 1-based installment number, and the date is quoted because the column takes
        // text in yyyy-MM-dd form.
        sql.append(String.valueOf(id_pedido) + "," + String.valueOf(ndup) + ",'" + strdata + "'," + String.valueOf(valor_parcela + diferenca));
        sql.append(")");

        try {
            db.execSQL(sql.toString());
        } finally {
            db.close();
        }
    }

    /**
     * A new instance is returned on each call because SimpleDateFormat keeps mutable state and
     * must not be shared between threads.
     */
    public static SimpleDateFormat getFormatoData() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Writes only the CONFIG_GERAL row with _id 1; getNumPedido reads this counter back and adds
     * 1.
     */
    public static void atualizaNumPedido(int num_pedido, Context contexto) {
        SQLiteDatabase db = criaDatabase(contexto);

        Log.d("CONFIG_GERAL", "vai atualizar ");

        try {
            db.execSQL("Update CONFIG_GERAL set NUM_PEDIDO = " + String.valueOf(num_pedido) + " where _id = 1");
        } finally {
            db.close();
        }
    }

    /**
     * Adds up the stored installments of an order, rounded to cents by truncar. Any exception
     * during the query is swallowed, and the method then returns 0.
     */
    public static double somaTotalParcelamento(Context contexto, int id_pedido) {
        SQLiteDatabase db = null;
        double total = 0;

        try {
            db = criaDatabase(contexto);

            Cursor dados = db.rawQuery("select sum(valor) as valor from parcelamento where _id = " + String.valueOf(id_pedido), null);

            if (dados.moveToFirst())
                total = truncar(dados.getDouble(0));
        } catch (Exception e) {
        } finally {
            db.close();
        }

        return total;
    }


    /**
     * Returns the stored counter plus 1, that is, the next order number; with no CONFIG_GERAL row
     * it returns 1.
     */
    public static int getNumPedido(Context contexto) {
        SQLiteDatabase db = null;
        int pedido = 0;

        try {
            db = criaDatabase(contexto);

            Cursor dados = db.rawQuery(
                    "select NUM_PEDIDO from CONFIG_GERAL", null);
            if (dados.moveToFirst())
                pedido = dados.getInt(0);

        } finally {
            db.close();
        }

        return pedido + 1;
    }


    /**
     * Formats a 10-character value as a phone number. For example, "1234567890" becomes "(12)
     * 3456-7890". Any other length returns the input as given, untrimmed, and null gives "".
     */
    public static String formataFone(String telefone) {
        String retorno = "";
        try {

            if (telefone.trim().length() == 10) {
                retorno = "(" + telefone.trim().substring(0, 2) + ") "
                        + telefone.trim().substring(2, 6) + "-"
                        + telefone.trim().substring(6, 10);
            } else
                retorno = telefone;
        } catch (Exception e) {
        }
        return retorno;
    }

    /**
     * Formats an 8-character postal code. For example, "12345678" becomes "12.345-678". Other
     * lengths return the input unchanged, and null gives "".
     */
    public static String formatCEP(String cep) {
        String retorno = "";
        try {
            if (cep.trim().length() == 8)
                retorno = cep.trim().substring(0, 2) + "."
                        + cep.trim().substring(2, 5) + "-"
                        + cep.trim().substring(5, 8);
            else
                retorno = cep;
        } catch (Exception e) {
        }

        return retorno;

    }

    /**
     * Formats an 11-character CPF. For example, "12345678901" becomes "123.456.789-01". Unlike
     * formataFone and formatCEP, any other length or null returns "".
     */
    public static String formatCPF(String cpf) {
        String retorno = "";
        try {
            if (cpf.trim().length() == 11) {
                retorno = cpf.trim().substring(0, 3) + "."
                        + cpf.trim().substring(3, 6) + "."
                        + cpf.trim().substring(6, 9) + "-"
                        + cpf.trim().substring(9, 11);
            }
        } catch (Exception e) {
        }
        return retorno;

    }

    /**
     * Formats a 14-character CNPJ. For example, "12345678000190" becomes "12.345.678/0001-90".
     * Other lengths return "". The length check sits outside the try, so null throws
     * NullPointerException here.
     */
    public static String formatCNPJ(String cnpj) {
        String retorno = "";

        if (cnpj.trim().length() == 14) {
            try {
                retorno = cnpj.trim().substring(0, 2) + "."
                        + cnpj.trim().substring(2, 5) + "."
                        + cnpj.trim().substring(5, 8) + "/"
                        + cnpj.trim().substring(8, 12) + "-"
                        + cnpj.trim().substring(12, 14);
            } catch (Exception e) {
            }
        }
        return retorno;

    }


    /**
     * NFD splits each accented letter into a base letter and a combining mark, and dropping every
     * non-ASCII character removes the marks. For example, "ação" becomes "acao". Non-ASCII symbols
     * with no ASCII base are dropped entirely.
     */
    public static String RemoveAcentuacao(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }


    /**
     * Scales by 10^casas, rounds up when ceilOrFloor is 0 and down for any other value, then
     * scales back. For example, 2.341 with 2 places gives 234.1, which becomes 2.35 with ceil or
     * 2.34 with floor.
     */
    public static double arredondar(double valor, int casas, int ceilOrFloor) {
        double arredondado = valor;

        arredondado *= Math.pow(10, casas);
        if (ceilOrFloor == 0)
            arredondado = Math.ceil(arredondado);
        else
            arredondado = Math.floor(arredondado);

        return arredondado / Math.pow(10, casas);
    }


    /**
     * The loop keeps the value of the last row read, so with several config_geral rows the last
     * one wins; an empty table gives 0.
     */
    public static int getVendedor(Context contexto) {
        StringBuilder sql = new StringBuilder();
        int vendedor = 0;
        sql.append("select vendedor from config_geral");

        SQLiteDatabase db = criaDatabase(contexto);

        try {
            Cursor dados = db.rawQuery(sql.toString(), null);

            while (dados.moveToNext())
                vendedor = dados.getInt(0);
        } finally {
            db.close();
        }
        return vendedor;
    }


    /**
     * count() always returns exactly one row, so the loop runs once and gives 0 for an order with
     * no installments.
     */
    public static int getNumParcelas(Context contexto, int id_pedido) {
        StringBuilder sql = new StringBuilder();
        int qtdParcelas = 0;
        sql.append("select count(ndup) as ndup from parcelamento where _id = " + String.valueOf(id_pedido));

        SQLiteDatabase db = criaDatabase(contexto);

        try {
            Cursor dados = db.rawQuery(sql.toString(), null);

            while (dados.moveToNext())
                qtdParcelas = dados.getInt(0);

        } finally {
            db.close();
        }

        return qtdParcelas;
    }


    /**
     * Rounds half up to the nearest cent rather than cutting digits. For example, 12.3456 becomes
     * 1234.56 scaled, rounds to 1235 and gives 12.35.
     */
    public static double truncar(double value) {
        return Math.round(value * 100) / 100d;
    }


    /**
     * Android reports the SSID wrapped in double quotes; they become spaces and trim removes them.
     * Returns "" unless the supplicant has finished associating, and also when any step throws.
     */
    public static String PegarNomeWiFi(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                return wifiInfo.getSSID().replace("\"", " ").trim();
            }

            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only when an active network exists, is connected or connecting, and is available; with
     * no active network, netInfo is null and the result is false.
     */
    public static boolean VerificaConexao(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo != null) && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Returns "" when the product does not exist; a NULL codbarra column makes getString return
     * null.
     */
    public static String getCodBarra(Context contexto, int id_produto) {
        SQLiteDatabase db = criaDatabase(contexto);

        String retorno = "";

        Cursor cursor = db.rawQuery("select codbarra from produto where _id = " + String.valueOf(id_produto), null);

        if (cursor.moveToFirst())
            retorno = cursor.getString(0);
        db.close();

        return retorno;
    }


    /**
     * Builds the result as the optional "R$ " prefix followed by total formatted with
     * default-locale grouping and two decimals. For example, 1234.5 with moeda true gives "R$
     * 1.234,50" in a Brazilian locale.
     */
    public static String formatFloat(String mask, double total, boolean moeda) {
        String stringMoeda = "";

        if (moeda == true)
            stringMoeda = "R$ ";

        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);

        DecimalFormat formatador = new DecimalFormat(mask);

        return stringMoeda + f.format(total);
    }


    /**
     * coalesce turns the NULL sum of an order without items into 0.
     */
    public static double getTotalPedido(Context contexto, int id_pedido) {
        SQLiteDatabase db = criaDatabase(contexto);

        double retorno = 0;

        Cursor dados = db.rawQuery("select coalesce(sum(total),0) from itens_pedido where _id = " + String.valueOf(id_pedido), null);

        if (dados.moveToFirst())
            retorno = dados.getDouble(0);

        db.close();

        return retorno;

    }


    /**
     * Writes the same value to both total_bruto and TOTAL_LIQUIDO, so any earlier difference
     * between the two is overwritten.
     */
    public static void atualizaTotPedido(Context contexto, double total_pedido, int id_pedido) {
        SQLiteDatabase db = criaDatabase(contexto);

        db.execSQL("update pedido set total_bruto = " + String.valueOf(total_pedido) + " , TOTAL_LIQUIDO = " + String.valueOf(total_pedido) + " where _id = " + String.valueOf(id_pedido));

        db.close();
    }


    /**
     * Next item number is the highest nitem of the order plus 1; item numbers are never reused
     * below that maximum.
     */
    public static int getNitem(Context contexto, int id) {
        SQLiteDatabase db = criaDatabase(contexto);

        int retorno = 0;

        Cursor cursor = db.rawQuery("select max(nitem) from itens_pedido where _id = " + String.valueOf(id), null);

        if (cursor.moveToFirst())
            retorno = cursor.getInt(0) + 1;

        db.close();

        return retorno;
    }


    /**
     * Deletes one line identified by order and nitem; the order total and the remaining item
     * numbers are not changed here.
     */
    public static void excluiItemPedido(Context contexto, int id_pedido, int nitem) {
        Log.d("EXCLUI_ITEM", "ID DO PEDIDO " + String.valueOf(id_pedido) + " NITEM " + String.valueOf(nitem));

        SQLiteDatabase db = criaDatabase(contexto);

        db.execSQL("delete from itens_pedido where _id = " + String.valueOf(id_pedido) + " and nitem = " + String.valueOf(nitem));

        db.close();

    }


    /**
     * Resolves a product's price under price table tabPreco. A fixed VALOR_PROD above 0 wins.
     * Otherwise a Percentual above 0 is added to preco_v when TIPO_PERCENTUAL is '+' and
     * subtracted otherwise. Failing both, preco_v is used as is. For example, preco_v 50 and 10%
     * gives 55 with '+' and 45 otherwise.
     */
    public static double getPrecoProduto(Context contexto, int idProduto, int tabPreco) {
        StringBuilder sql = new StringBuilder();

        sql.append(" select p._id, ");
        sql.append(" case when (select B.VALOR_PROD from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ) > 0 then ");
        sql.append("   (select B.VALOR_PROD from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ) ");
        sql.append(" when (select B.Percentual from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ) > 0 then");
        sql.append("   case when (select B.TIPO_PERCENTUAL from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ) = '+' then ");
        sql.append("      p.preco_v + ( (p.preco_v * (select B.Percentual from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ))/100) ");
        sql.append("   else  ");
        sql.append("      p.preco_v - ( (p.preco_v * (select B.Percentual from PROD_TAB_PRECO_REPRESENT B where B._id = " + String.valueOf(tabPreco) + " and b.id_prod = p._id ))/100) ");
        sql.append("   end");
        sql.append(" else");
        sql.append("   p.preco_v  ");
        sql.append(" end as preco_v");
        sql.append(" from produto p ");
        sql.append("where p._id = " + String.valueOf(idProduto));

        double preco_v;

        SQLiteDatabase db = null;
        try {
            db = criaDatabase(contexto);

            Cursor dados = db.rawQuery(sql.toString(), null);

            // Column 1 is the computed price, because column 0 is the product _id. A missing
            // product gives 0.
            if (dados.moveToFirst())
                preco_v = dados.getDouble(1);
            else
                preco_v = 0;
        } finally {
            db.close();
        }

        return preco_v;
    }

    /**
     * Counts the item lines of an order; count() always yields one row, so the result is 0 for an
     * order with none.
     */
    public static int getQtdItens(Context contexto, int id) {
        SQLiteDatabase db = criaDatabase(contexto);

        int retorno = 0;

        Cursor cursor = db.rawQuery("select count(_id) from itens_pedido where _id = " + String.valueOf(id), null);

        if (cursor.moveToFirst())
            retorno = cursor.getInt(0);

        db.close();

        return retorno;
    }

    /**
     * Reprices every item line of an order under price table id_tabela, setting unitario to the
     * new price and total to qtde times it. For example, qtde 3 at 55 gives 165.
     */
    public static void atualizaPrecoItem(Context contexto, int id_tabela, int id_pedido) {
        SQLiteDatabase db = criaDatabase(contexto);
        SQLiteDatabase update = criaDatabase(contexto);

        double preco_v = 0;

        Cursor dados;
        try {
            dados = db.rawQuery("select count(_id) from itens_pedido where _id = " + String.valueOf(id_pedido), null);

            // The count query always returns one row, so this branch runs even for an order with
            // no items; the item loop then simply does nothing.
            if (dados.moveToFirst()) {
                dados.close();
                dados = db.rawQuery("select _id, nitem, qtde, unitario, total, codprod from itens_pedido where _id = " + String.valueOf(id_pedido), null);

                while (dados.moveToNext()) {
                    // getPrecoProduto opens its own handle while this cursor is still open, and it
                    // is called once per item line.
                    preco_v = getPrecoProduto(contexto, dados.getInt(5), id_tabela);
                    db.execSQL(
                            " update itens_pedido set unitario = " + String.valueOf(preco_v) + ", " +
                                    " total = (qtde * " + String.valueOf(preco_v) + ")" +
                                    "where _id = " + String.valueOf(id_pedido) + " and nitem = " + dados.getString(1)
                    );
                }
            }
            dados.close();
        } finally {
            db.close();
            update.close();
        }
    }

    /**
     * Two-argument overload: the product's base preco_v as a float with no price table applied, or
     * 0 when the product does not exist.
     */
    public static float getPrecoProduto(Context contexto, int idProduto) {

        SQLiteDatabase db = criaDatabase(contexto);

        try {
            Cursor dados = db.rawQuery("select preco_v from produto where _id = " + String.valueOf(idProduto), null);
            return dados.moveToFirst() ? dados.getFloat(0) : 0;
        } finally {
            db.close();
        }
    }

    /**
     * Two steps: reads the configured seller id from config_geral, then checks that user's
     * altera_preco flag against "S". False when either row is missing.
     */
    public static boolean getPermiteAlterarPreco(Context contexto) {
        SQLiteDatabase db = criaDatabase(contexto);

        boolean altera_preco = false;

        try {
            Cursor dados = db.rawQuery("select vendedor from config_geral", null);

            if (dados.moveToFirst()) {
                int vendedor = dados.getInt(0);
                dados.close();
                dados = db.rawQuery("select altera_preco from usuario where _id = " + String.valueOf(vendedor), null);
                if (dados.moveToFirst())
                    altera_preco = dados.getString(0).equals("S");
            }
        } finally {
            db.close();
        }

        return altera_preco;
    }

    /**
     * A client counts as blocked when devedor, after trim, is exactly "S"; a missing client gives
     * false.
     */
    public static boolean getClienteBloqueado(Context contexto, int idCliente) {
        SQLiteDatabase db = criaDatabase(contexto);

        boolean retorno = false;

        try {
            Cursor dados = db.rawQuery("select devedor from clientes where _id = " + String.valueOf(idCliente), null);
            if (dados.moveToFirst())
                retorno = (dados.getString(0).trim().equals("S"));
        } finally {
            db.close();
        }

        return retorno;
    }

    /**
     * True when the client exists and has a non-null, non-empty observacao; it reports whether an
     * observation exists, not its text.
     */
    public static boolean getObsCliente(Context contexto, int idCliente) {
        SQLiteDatabase db = criaDatabase(contexto);
        boolean ok = false;
        try {
            Cursor dados = db.rawQuery("select observacao from clientes where _id = " + String.valueOf(idCliente), null);
            if (dados.moveToFirst()) {
                if ((dados.getString(0) != null) && (!dados.getString(0).equals(""))) {
                    ok = true;
                }
            }
        } finally {
            db.close();
        }

        return ok;
    }

    /**
     * Matches nameService against the full class name of each running service. On recent Android
     * versions getRunningServices reports only the calling app's own services.
     */
    public static boolean getServiceStartado(Activity activity, String nameService) {
        ActivityManager manager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        String STRmanager;
        STRmanager = manager.toString();
        Log.d("POW", "STRmanager = " + STRmanager);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (nameService.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns IP_SERVIDOR from the first config_geral row, or "" when the table is empty or the
     * column is NULL.
     */
    public static String getIpAlternativo(Context contexto) {
        SQLiteDatabase db = criaDatabase(contexto);

        String retorno = "";

        try {
            Cursor dados = db.rawQuery("select ip_servidor from config_geral", null);

            if (dados.moveToFirst()) {
                if (dados.getString(0) != null)
                    retorno = dados.getString(0);
            }

        } finally {
            db.close();
        }

        return retorno;
    }


    public static SpannableString setTextoSublinhado(String texto) {
        SpannableString content = new SpannableString(texto);
        // The span covers the whole text, from 0 to its length, with no extra flags.
        content.setSpan(new UnderlineSpan(), 0, texto.length(), 0);

        return content;
    }

    /**
     * Expects year, month and day separated by "-". Fewer than three parts or non-numeric text
     * returns null. Hours, minutes and seconds keep the current time, because only the date fields
     * are set.
     */
    public static Date strToDate(String data) {
        String[] arData = data.split("-");
        Calendar calendar = Calendar.getInstance();
        try {

            // Calendar months start at 0, so the month is reduced by 1. For example, "05" becomes
            // 4. The calendar is lenient, so a month of 13 rolls into January of the next year.
            int ano = new Integer(arData[0]), mes = new Integer(arData[1]) - 1, dia = new Integer(arData[2]);

            calendar.set(Calendar.YEAR, ano);
            calendar.set(Calendar.MONTH, mes);
            calendar.set(Calendar.DAY_OF_MONTH, dia);

        } catch (Exception e) {
            return null;
        }
        return calendar.getTime();
    }
    
    /**
     * Sets the ListView height to fit every row, so the whole list shows without scrolling inside
     * it. For example, 3 rows of 100 px with a 2 px divider give 300 + 2×2 = 304.
     */
    public static void setFullHeightListView(BaseAdapter adapter, ListView listView, int totalRegistros) {                
        int totalHeight = 0;
        // The row count comes from the adapter set on listView, while the rows are built from the
        // adapter passed in, so the two are expected to be the same.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // pega o item
            View listItem = adapter.getView(i, null, listView);
            // Passing 0, that is MeasureSpec.UNSPECIFIED, for both sizes lets each row report its
            // natural height with no parent limit.
            if (listItem != null) {
                // informa para o SO,o tamanho da view
                // não importa o tamanho
                listItem.measure(0, 0);
                // captura a altura e soma responsavel
                totalHeight += (listItem.getMeasuredHeight());
            }
        }

        // captura o tamanho total do divisor
        int totalDividersHeight = listView.getDividerHeight() * (adapter.getCount() - 1);

        // atribui ao layout
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows, hence count minus 1.
        params.height = totalHeight + totalDividersHeight;

        // modifica as dimensoes da lista
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }
    
    /**
     * Background check of the remote server: it calls EchoString("OK") over the DataSnap
     * connection provided by Database. getRetorno reports true only when the reply, trimmed and
     * compared ignoring case, is "OK". Read getRetorno only after doInBackground has finished.
     */
    private class Servico extends AsyncTask<Object, Integer, Object> {

        private boolean retorno;
        private Context contexto;

        public boolean getRetorno() {
            return retorno;
        }

        public Servico(Context contexto) {
            super();
            this.contexto = contexto;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Database dataBase = new Database(this.contexto);
            DSRESTConnection con = dataBase.getConexao();
            DSProxy.TSM sm = new DSProxy.TSM(con);

            retorno = false;

            try {
                // A DBXException from the call is swallowed, leaving retorno false, so a failed
                // call and a wrong reply look the same to the caller.
                String echo = sm.EchoString("OK");
                if (echo.trim().equalsIgnoreCase("OK"))
                    retorno = true;
            } catch (DBXException e) {
            }

            return null;

        }
    }
    
    /**
     * Builds a non-cancelable dialog from model_waiting showing message. It is returned without
     * being shown, so the caller must show and dismiss it.
     */
    public static AlertDialog Waiting(Context contexto, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

        LayoutInflater inflater = LayoutInflater.from(contexto);
        View view = inflater.inflate(R.layout.model_waiting, null);

        TextView txvWaitMessage = (TextView) view.findViewById(R.id.txvWaitMessage);
        txvWaitMessage.setText(message);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    /**
     * Same pattern as Waiting but with the model_loading layout; back and outside taps cannot
     * close it, so the caller must dismiss it.
     */
    public static AlertDialog loading(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.model_loading, null);

        TextView txvLoading = (TextView) view.findViewById(R.id.txvLoading);
        txvLoading.setText(message);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(false);

        return alertDialog;
    }

    /**
     * Create a custom alert dialog.
     */
    public static void mensagem(Context contexto, String mensagem, String titulo, MessageType messageType) {

        // prepare the alert box
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

        // get the header view
        // LayoutInflater
        View viewHeader = LayoutInflater.from(contexto).inflate(R.layout.model_header_message, null);

        // contexto must be an Activity, because every colour and icon below is fetched through a
        // cast to Activity.
        LinearLayout containerHeaderMessage = (LinearLayout) viewHeader.findViewById(R.id.containerMessage);
        TextView txvHeaderMessage = (TextView) viewHeader.findViewById(R.id.txvHeaderMessage);
        ImageView imgHeaderMessage = (ImageView) viewHeader.findViewById(R.id.imgHeaderMessage);

        // The title goes into a custom header view, shown through setCustomTitle in place of the
        // standard dialog title.
        txvHeaderMessage.setText(titulo);
        // TextView.setTextColor
        txvHeaderMessage.setTextColor(((Activity) contexto).getResources().getColor(R.color.white));

        // title render
        builder.setCustomTitle(viewHeader);

        // set the custom layout
        // LayoutInflater
        View view = LayoutInflater.from(contexto).inflate(R.layout.model_dialog, null);

        // get message view
        TextView txvMessage = (TextView) view.findViewById(R.id.txvMessage);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.containerDialog);

        // set message
        txvMessage.setText(mensagem);

        // verifica o tipo do icone deseja exibir
        switch (messageType) {
            // Each message type sets the header icon, the header background and the message text
            // colour; a type outside these three leaves the layout defaults.
            case MESSAGE_INFO:
                // info

                // set icon to message
                imgHeaderMessage.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_info));

                // set color of header message tile
                // LinearLayout.setBackgroundColor
                containerHeaderMessage.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.blue_dark_message));

                txvMessage.setTextColor(((Activity) contexto).getResources().getColor(R.color.blue_dark_message));

                break;
            case MESSAGE_ERROR:
                // error

                // set icon to message
                imgHeaderMessage.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_error));

                // set color of header message tile
                // LinearLayout.setBackgroundColor
                containerHeaderMessage.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.red_dark_message));

                txvMessage.setTextColor(((Activity) contexto).getResources().getColor(R.color.red_dark_message));
                break;
            case MESSAGE_WARNING:
                // warning

                // set icon to message
                imgHeaderMessage.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_warning));

                // set color of header message tile
                // LinearLayout.setBackgroundColor
                containerHeaderMessage.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.yellow_dark_message));

                txvMessage.setTextColor(((Activity) contexto).getResources().getColor(R.color.yellow_dark_message));
                break;
        }

        // AlertDialog Builder
        builder.setView(view);

        // set the OK Button
        builder.setPositiveButton("Ok", null);

        // create the alert dialog
        // and show it
        AlertDialog alerta = builder.create();
        // The dialog must be shown before getButton, since the buttons exist only once the dialog
        // has been created and shown.
        alerta.show();

        // The OK button text is always white; its background follows the same per-type colours as
        // the header.
        Button botao = alerta.getButton(AlertDialog.BUTTON_POSITIVE);

        // Button.setTextColor
        botao.setTextColor(((Activity) contexto).getResources().getColor(R.color.white));

        // Button.setBackgroundColor
        switch (messageType) {
            case MESSAGE_INFO:

                botao.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.blue_message));
                break;
            case MESSAGE_ERROR:
                botao.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.red_message));
                break;
            case MESSAGE_WARNING:
                botao.setBackgroundColor(((Activity) contexto).getResources().getColor(R.color.yellow_message));
                break;
        }
    }



}
