package br.com.garvelor.bar_e_restaurante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.garvelor.TestSupport;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.database.Database;
import br.com.garvelor.standin.TsmServer;

/** J12: an item picked and saved in LancaItemActivity lands on the comanda at the stand-in; a marked item is cancelled there. */
@RunWith(RobolectricTestRunner.class)
public class ItemEntryTest {

    @Test
    public void lancaItemEExcluiOMarcado() throws Exception {
        TestSupport.resetDatabase();
        TsmServer server = new TsmServer(0);
        server.start();
        try {
            Activity host = TestSupport.context();
            TestSupport.saveConfig(host, server.getPort(), 1);
            Database db = new Database(host);
            db.getProdutos();
            assertTrue(db.criarComandaAvulso("TESTE"));
            JsonArray mesas = server.getDados().getAsJsonArray("mesas");
            int comanda = mesas.get(mesas.size() - 1).getAsJsonObject().get("controle").getAsInt();

            LancaItemActivity tela = Robolectric.buildActivity(LancaItemActivity.class,
                    new Intent(host, LancaItemActivity.class).putExtra("ID_COMANDA", comanda)).setup().get();
            View raiz = tela.getWindow().getDecorView();
            ListView itens = tela.findViewById(R.id.listItensLancados);
            assertTrue(TestSupport.idleUntil(() -> itens.getAdapter() != null, 5000));
            TestSupport.click(raiz, "Pesquisar");
            ProdutosActivity produtos = TestSupport.next(tela, ProdutosActivity.class);
            ListView lista = produtos.findViewById(R.id.listProdutos);
            int pos = 0;
            while (!"COCA-COLA LATA".equals(((ProdutoBean) lista.getAdapter().getItem(pos)).getDescricao())) pos++;
            lista.performItemClick(null, pos, pos);
            shadowOf(tela).receiveResult(new Intent(tela, ProdutosActivity.class),
                    shadowOf(produtos).getResultCode(), shadowOf(produtos).getResultIntent());
            EditText codigo = tela.findViewById(R.id.txtCodProdItem);
            assertEquals("2", codigo.getText().toString());
            ((EditText) tela.findViewById(R.id.txtQtdItem)).setText("2");
            TestSupport.click(raiz, "Salvar");
            assertTrue(TestSupport.idleUntil(() -> codigo.getText().length() == 0, 10000));

            ItemComandaBean noServidor = db.getDadosComanda(comanda).getItens().get(0);
            assertEquals("COCA-COLA LATA", noServidor.getDescricao());
            assertEquals(12.0, noServidor.getTotal(), 0.001);
            assertEquals("N", noServidor.getFlag());

            shadowOf(itens).performItemClick(0);
            TestSupport.click(raiz, "Excluir");
            assertEquals("C", db.getDadosComanda(comanda).getItens().get(0).getFlag());
            StringBuilder linha = new StringBuilder();
            TestSupport.texts(itens.getAdapter().getView(0, null, itens), linha);
            assertTrue(linha.toString(), linha.toString().contains("[Cancelado]"));
        } finally {
            server.stop();
        }
    }
}
