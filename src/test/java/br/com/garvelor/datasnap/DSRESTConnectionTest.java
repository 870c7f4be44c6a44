/*
 * Starts an HTTP server on a free loopback port before each test and points a DSRESTConnection at
 * it, wrapped in DSProxy.TSM. The server records each request as method, raw path and body in
 * pedidos, then picks a fixed JSON reply by the method name found in the path. Each test calls
 * proxy methods and checks both the recorded request text and the decoded result. pedidos is
 * filled in call order, so the indices in the assertions depend on the calls running one after
 * another.
 */
package br.com.garvelor.datasnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The DataSnap client's wire rules, through DSProxy, against a tiny local HTTP server. */
public class DSRESTConnectionTest {
    private HttpServer server;
    private final List<String> pedidos = new ArrayList<String>();
    private DSProxy.TSM tsm;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the connection is
        // configured.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            InputStream in = troca.getRequestBody();
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            in.transferTo(corpo);
            String path = troca.getRequestURI().getRawPath();
            // With an empty body the line still ends in a space, which is why the expected GET
            // lines end with one.
            pedidos.add(troca.getRequestMethod() + " " + path + " " + corpo.toString("UTF-8"));
            String resposta;
            if (path.contains("AlteraStatusMesa")) {
                resposta = "{\"result\":[\"sem erro\",true]}";
            } else if (path.contains("getCadMesas")) {
                // The reply lists the columns with a numeric code each, then one value array per
                // column; two values per array give two rows.
                resposta = "{\"result\":[{\"table\":[[\"CODIGO\",6],[\"VALOR_COMANDA\",26],[\"VALOR_ADIANTAMENTO\",7]],"
                        + "\"CODIGO\":[1,1001],\"VALOR_COMANDA\":[\"12.50\",\"0\"],\"VALOR_ADIANTAMENTO\":[2.5,0]}]}";
            } else if (path.contains("CadastrarItemComanda")) {
                resposta = "{\"result\":[\"\",\"3\"]}";
            } else {
                // Any other method, such as EchoString, gets this error object, whose text the
                // error test expects as the exception message.
                resposta = "{\"error\":\"falhou\"}";
            }
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        DSRESTConnection con = new DSRESTConnection();
        con.setHost("127.0.0.1");
        con.setPort(server.getAddress().getPort());
        con.setProtocol("http");
        tsm = new DSProxy.TSM(con);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pathsSlotsTablesAndPost() throws Exception {
        DSProxy.TSM.AlteraStatusMesaReturns ret = tsm.AlteraStatusMesa(7, "a b/ç");
        // The slash inside "a b/ç" is encoded as %2F, so it stays inside one path segment; the
        // space becomes %20 and ç becomes its UTF-8 bytes. A slash follows the last segment.
        assertEquals("GET /datasnap/rest/TSM/AlteraStatusMesa/7/a%20b%2F%C3%A7/ ", pedidos.get(0));
        assertEquals("sem erro", ret.Erro);
        assertTrue(ret.returnValue);

        TDBXReader mesas = tsm.getCadMesas();
        assertEquals("GET /datasnap/rest/TSM/getCadMesas/ ", pedidos.get(1));
        assertTrue(mesas.next());
        assertEquals(1, mesas.getValue("CODIGO").GetAsInt32());
        // VALOR_COMANDA arrives as the string "12.50", so it is parsed before comparing.
        assertEquals(12.5, Double.parseDouble(mesas.getValue("VALOR_COMANDA").GetAsString()), 0);
        assertEquals(2.5, mesas.getValue("VALOR_ADIANTAMENTO").GetAsDouble(), 0);
        assertTrue(mesas.next());
        assertEquals(1001, mesas.getValue("CODIGO").GetAsInt32());
        // A third next() is false because each column holds only two values.
        assertFalse(mesas.next());

        TJSONObject item = new TJSONObject();
        item.addPairs("id_comanda", 5);
        item.addPairs("descricao", "Pizza");
        item.addPairs("total", 12.5);
        DSProxy.TSM.CadastrarItemComandaReturns itemRet = tsm.CadastrarItemComanda(item);
        // The POST body lists the pairs in the order they were added.
        assertEquals("POST /datasnap/rest/TSM/CadastrarItemComanda/ {\"id_comanda\":5,\"descricao\":\"Pizza\",\"total\":12.5}",
                pedidos.get(2));
        assertEquals("", itemRet.xErro);
        // The second result slot is the string "3", so returnValue is parsed here.
        assertEquals(3, Integer.parseInt(itemRet.returnValue));
    }

    @Test
    public void errorReplyRaisesDBXException() {
        try {
            tsm.EchoString("OK");
            // fail() is reached only when EchoString returns without throwing.
            fail();
        } catch (DBXException e) {
            assertEquals("falhou", e.getMessage());
        }
    }
}
