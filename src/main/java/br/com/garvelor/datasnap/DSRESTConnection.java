/*
 * execute works in three steps: it builds the URL, and an optional body, from the command's input
 * slots; it makes one HTTP request with fixed timeouts; then it checks the reply and writes its
 * result array into the command's output slots, where the proxy reads them. Host, port and
 * protocol are plain fields set before execute. One instance can serve many commands, each opening
 * and closing its own HttpURLConnection.
 */
package br.com.garvelor.datasnap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Blocking DataSnap REST client (call it off the UI thread).
 * A command "TSM.Method" goes to protocol://host:port/datasnap/rest/TSM/Method/in1/in2/ with each
 * input URL-encoded in metadata order; a POST sends its JSON-value input as the body instead.
 * The reply {"result":[...]} fills the Output, InputOutput and ReturnValue slots in metadata order;
 * {"error":"msg"}, a status other than 200 or no connection raise DBXException.
 */
public class DSRESTConnection {
    /**
     * 10 s to connect and 30 s to wait for the reply; either timeout surfaces as an IOException
     * and then as a DBXException.
     */
    private static final int TIMEOUT_CONEXAO = 10000;
    private static final int TIMEOUT_LEITURA = 30000;

    private String host;
    private int port;
    private String protocol;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * "http" when empty.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public DSRESTCommand CreateCommand() {
        return new DSRESTCommand();
    }

    public void execute(DSRESTCommand command) throws DBXException {
        List<DSRESTParameter> parametros = command.getParameters();
        boolean post = command.getRequestType() == DSHTTPRequestType.POST;
        String corpo = null;

        StringBuilder url = new StringBuilder();
        // The protocol is trimmed and lowercased, so " HTTPS " becomes "https".
        url.append(protocol == null || protocol.trim().isEmpty() ? "http" : protocol.trim().toLowerCase());
        url.append("://").append(host).append(":").append(port);
        // Every dot becomes a slash: "TSM.getProdutos" gives "/datasnap/rest/TSM/getProdutos/".
        url.append("/datasnap/rest/").append(command.getText().replace('.', '/')).append("/");
        for (DSRESTParameter parametro : parametros) {
            int direcao = parametro.getMetaData().getDirection();
            if (direcao != DSRESTParamDirection.Input && direcao != DSRESTParamDirection.InputOutput) {
                continue;
            }
            DBXValue valor = parametro.getValue();
            // Only a POST moves a TJSONValue input into the body, and if several inputs qualify
            // the last one wins. All other inputs stay in the path.
            if (post && valor.getValor() instanceof TJSONValue) {
                corpo = valor.getValor().toString();
            } else {
                // String.valueOf writes a null value into the path as the text "null".
                url.append(codificar(String.valueOf(valor.getValor()))).append("/");
            }
        }

        String resposta;
        int status;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url.toString()).openConnection();
            con.setConnectTimeout(TIMEOUT_CONEXAO);
            con.setReadTimeout(TIMEOUT_LEITURA);
            con.setRequestMethod(command.getRequestType().name());
            con.setRequestProperty("Accept", "application/json");
            if (corpo != null) {
                byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                con.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            status = con.getResponseCode();
            // From status 400 on, the error stream is read so the server's JSON error can still be
            // reported. A null stream throws in ler and is caught as a RuntimeException.
            resposta = ler(status >= 400 ? con.getErrorStream() : con.getInputStream());
        } catch (IOException | RuntimeException e) {
            throw new DBXException("Falha de comunicação com o servidor: " + e.getMessage(), e);
        } finally {
            if (con != null) {
                // Runs after the reply has been read in full, so closing the link here loses
                // nothing.
                con.disconnect();
            }
        }

        JsonObject json = null;
        try {
            JsonElement elemento = JsonParser.parseString(resposta);
            if (elemento.isJsonObject()) {
                json = elemento.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // Not JSON: reported below.
        }
        // The "error" key is checked before the status, so the server's own message wins even on
        // an HTTP 500.
        if (json != null && json.has("error")) {
            JsonElement erro = json.get("error");
            throw new DBXException(erro.isJsonPrimitive() ? erro.getAsString() : erro.toString());
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new DBXException("Erro HTTP " + status + " do servidor: " + resposta);
        }
        if (json == null || !json.has("result") || !json.get("result").isJsonArray()) {
            throw new DBXException("Resposta inválida do servidor: " + resposta);
        }

        JsonArray result = json.getAsJsonArray("result");
        // k counts only the output-type slots. Example: metadata [Input, Output, ReturnValue] with
        // result [5,"x"] gives Output 5 and ReturnValue "x". A shorter result array leaves the
        // remaining slots null.
        int k = 0;
        for (DSRESTParameter parametro : parametros) {
            int direcao = parametro.getMetaData().getDirection();
            if (direcao == DSRESTParamDirection.Output || direcao == DSRESTParamDirection.InputOutput
                    || direcao == DSRESTParamDirection.ReturnValue) {
                parametro.getValue().setValor(k < result.size()
                        ? valorDoJson(result.get(k), parametro.getMetaData().getDBXType()) : null);
                k++;
            }
        }
    }

    /**
     * A reply value as the Java value a DBXValue holds: null, Boolean, a number as Integer for
     * DBX type 6 (Int32) and as Double otherwise, String, a TDBXReader for a table object, or the
     * JSON text of any other object or array.
     */
    static Object valorDoJson(JsonElement elemento, int dbxType) throws DBXException {
        if (elemento == null || elemento.isJsonNull()) {
            return null;
        }
        if (elemento.isJsonPrimitive()) {
            if (elemento.getAsJsonPrimitive().isBoolean()) {
                return elemento.getAsBoolean();
            }
            if (elemento.getAsJsonPrimitive().isNumber()) {
                // Any other type gets a Double, so GetAsInt32 on such a slot would fail its
                // Integer cast.
                if (dbxType == 6) {
                    return elemento.getAsInt();
                }
                return elemento.getAsDouble();
            }
            return elemento.getAsString();
        }
        // Only an object with a "table" key becomes a reader; other objects and arrays are kept as
        // their JSON text.
        if (elemento.isJsonObject() && elemento.getAsJsonObject().has("table")) {
            return new TDBXReader(elemento.getAsJsonObject());
        }
        return elemento.toString();
    }

    private static String codificar(String valor) throws DBXException {
        try {
            // URLEncoder writes a space as "+", which a path would keep as a literal plus, so it
            // is replaced: "Mesa 1" gives "Mesa%201".
            return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new DBXException(e.getMessage(), e);
        }
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int lidos;
            // Reads until the end of the stream and keeps the whole reply in memory. It is decoded
            // as UTF-8 only once at the end, so a multi-byte character split across two buffers is
            // still read correctly.
            while ((lidos = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, lidos);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
