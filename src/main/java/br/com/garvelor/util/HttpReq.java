/*
 * Performs a blocking HTTP GET and returns the body as text, recording failure in fields rather
 * than throwing. Callers check isError and getMsgError after each EnviaRequisicao call, since both
 * are reset at its start.
 */
package br.com.garvelor.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpReq {
    private boolean error;
    private String msgError;
    private HttpURLConnection urlConnection;

    public String EnviaRequisicao(String stringUrl) {
        error = false;
        msgError = "";
        StringBuilder resposta;

        try {
            URL url = new URL(stringUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            // The 60000 ms limit covers only connecting; no read timeout is set.
            urlConnection.setConnectTimeout(60000);
            urlConnection.connect();

            // The body is read through url.openStream(), a second connection, not through
            // urlConnection. The \A delimiter makes the whole body one token, whitespace kept.
            Scanner inStream = new Scanner(url.openStream()).useDelimiter("\\A");
            resposta = new StringBuilder();
            while (inStream.hasNext()) {
                resposta.append(inStream.next());
            }
            inStream.close();
        } catch (IOException e) {
            error = true;
            msgError = e.getMessage();
            return "";

        } finally {
            // Runs on both paths, so the connection is released even when reading fails.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resposta.toString();
    }

    public boolean isError() {
        return error;
    }

    public String getMsgError() {
        return msgError;
    }
}
