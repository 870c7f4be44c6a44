package br.com.garvelor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.util.GlobalUtil;

/** Database stores what the server's tables hold through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void garconsAndProdutosAreStored() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            String path = troca.getRequestURI().getPath();
            String resposta = path.contains("GetGarcons")
                    ? "{\"result\":[{\"table\":[[\"ID\",6],[\"NOME\",26],[\"PERCENT_COMISSAO\",7],[\"STATUS\",26]],"
                    + "\"ID\":[3],\"NOME\":[\"JOÃO\"],\"PERCENT_COMISSAO\":[10.0],\"STATUS\":[\"A\"]}]}"
                    : "{\"result\":[{\"table\":[[\"CODIGO\",6],[\"DESCRICAO\",26],[\"PRECO_V\",7],[\"RES_PIZZA\",26],"
                    + "[\"COD_CARDAPIO\",26],[\"CLASS_GRUPO\",26],[\"OBSERVACAO\",26]],\"CODIGO\":[42],"
                    + "\"DESCRICAO\":[\"CHOPP\"],\"PRECO_V\":[8.5],\"RES_PIZZA\":[\"N\"],\"COD_CARDAPIO\":[\"\"],"
                    + "\"CLASS_GRUPO\":[\"2\"],\"OBSERVACAO\":[\"\"]}]}";
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        Activity activity = TestSupport.context();
        GlobalUtil app = (GlobalUtil) activity.getApplication();
        ConfigBean config = new ConfigBean();
        config.setId(1);
        config.setHost("127.0.0.1");
        config.setPorta(server.getAddress().getPort());
        config.setProtocolo("http");
        app.setConfigBean(config);

        Database database = new Database(activity);
        assertTrue(database.getGarconsServer());
        List<ProdutoBean> produtos = database.getProdutos();
        assertEquals("", database.getErro());
        assertEquals(1, produtos.size());

        List<GarcomBean> garcons = new GarcomDAO(activity).GetAll();
        assertEquals(2, garcons.size());
        assertEquals("JOÃO", garcons.get(1).getNome());
        ProdutoBean produto = new ProdutoDAO(activity).getById(42);
        assertEquals("CHOPP", produto.getDescricao());
        assertEquals(8.5, produto.getPreco_venda(), 0);
    }
}
