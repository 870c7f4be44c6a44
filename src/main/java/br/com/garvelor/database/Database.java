/*
 * Each server method has the same shape: clear erro, build a fresh TSM proxy over a connection
 * made from the stored host, port and protocol, and call one remote method. It then either walks
 * the returned TDBXReader row by row, mapping named columns into beans that a DAO inserts, or
 * parses a JSON text with Gson. Settings are taken once, in the constructor, from the
 * application's cached ConfigBean, or else from config row 1 in the local database, so an instance
 * does not see settings changed after it was built. The erro field is the only state shared
 * between calls, and each call overwrites it first.
 */
package br.com.garvelor.database;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.Empresa;
import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.bean.Imagem;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.ItensSaboresBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.SaboresPizzaBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.SaboresPizzaDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.DSRESTConnection;
import br.com.garvelor.datasnap.TDBXReader;
import br.com.garvelor.datasnap.TJSONObject;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's calls to the back-office server (DSProxy.TSM) and the storing of what they read
 * through the DAOs. The constructor only reads the settings (no network), so it may run on the UI
 * thread; every other method talks to the server and must run in the background (except
 * excluirItemServidor, which does its call on a worker thread itself). No method throws: failures
 * give false, -1, an empty result or a bean with id 0, and leave their message in getErro().
 */
public class Database {

    private Context contexto;
    /**
     * Read once in the constructor; host, port, protocol and the default waiter id are all taken
     * from it on every later call.
     */
    private ConfigBean config;
    private String erro = "";

    public Database(Context contexto) {
        this.contexto = contexto;
        // The application object must be a GlobalUtil, or this cast throws and the instance is
        // never built.
        config = ((GlobalUtil) contexto.getApplicationContext()).getConfigBean();
        if (config == null) {
            // Without cached settings, the config row with id 1 is loaded from the local database;
            // this constructor does not put it back into GlobalUtil.
            config = new ConfigDAO(contexto).getById(1);
        }
    }

    /**
     * Never null; "" when the last call went well.
     */
    public String getErro() {
        return erro;
    }

    public DSRESTConnection getConexao() {
        // A new connection object per call; it holds only host, port and protocol, and execute
        // opens and closes the HTTP link itself each time.
        DSRESTConnection con = new DSRESTConnection();
        con.setHost(config.getHost());
        con.setPort(config.getPorta());
        con.setProtocol(config.getProtocolo());
        return con;
    }

    private DSProxy.TSM getTSM() {
        // Each server method builds its own proxy, so nothing in a proxy carries over from one
        // call to the next.
        return new DSProxy.TSM(getConexao());
    }

    private void setErro(String mensagem, Exception e) {
        // Example: setErro("Erro X", new IOException("timeout")) stores "Erro X: timeout"; with a
        // null exception or a null message only "Erro X" is stored.
        erro = mensagem + (e != null && e.getMessage() != null ? ": " + e.getMessage() : "");
    }

    private static String texto(String valor) {
        // Turns null into "", so the JSON pairs never carry null and the xErro checks can call
        // trim without a null test.
        return valor == null ? "" : valor;
    }

    /**
     * True when the server echoes "OK" (TSM.EchoString).
     */
    public boolean verificaConexaoServidor() {
        erro = "";
        try {
            // The trim and the case-blind compare also accept " ok "; a null reply throws a
            // NullPointerException here, which the catch reports as a communication failure.
            if ("OK".equalsIgnoreCase(getTSM().EchoString("OK").trim())) {
                return true;
            }
            erro = "Resposta inesperada do servidor";
        } catch (Exception e) {
            setErro("Falha de comunicação com o servidor", e);
        }
        return false;
    }

    /**
     * TSM.GetGarcons into GARCONS (the callers empty it first).
     */
    public boolean getGarconsServer() {
        erro = "";
        try {
            TDBXReader dados = getTSM().GetGarcons();
            GarcomDAO garcomDAO = new GarcomDAO(contexto);
            // Columns are read by name; a value of another type, or a null read as a number, makes
            // the cast in DBXValue throw and ends the loop, and the rows already inserted stay in
            // GARCONS.
            while (dados.next()) {
                GarcomBean garcom = new GarcomBean();
                garcom.setId(dados.getValue("ID").GetAsInt32());
                garcom.setNome(dados.getValue("NOME").GetAsString());
                garcom.setComissao(dados.getValue("PERCENT_COMISSAO").GetAsDouble());
                garcom.setStatus(dados.getValue("STATUS").GetAsString());
                garcomDAO.insert(garcom);
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter os garçons do servidor", e);
            return false;
        }
    }

    /**
     * TSM.getCadMesas into Mesas, mapped as PrincipalActivity.setLista does: a table not stored
     * yet is inserted, a stored one takes status, situation, comanda id (0 when free) and value.
     */
    public boolean getMesasServer() {
        erro = "";
        try {
            TDBXReader dados = getTSM().getCadMesas();
            MesaDAO mesaDAO = new MesaDAO(contexto);
            while (dados.next()) {
                double valorComanda;
                // VALOR_COMANDA comes as text: " 12.50 " gives 12.5, while "12,50" fails to parse
                // and falls back to 0.0. A null text is not caught here, so it ends the whole load
                // in the outer catch.
                try {
                    valorComanda = Double.parseDouble(dados.getValue("VALOR_COMANDA").GetAsString().trim());
                } catch (NumberFormatException e) {
                    valorComanda = 0.0;
                }
                MesaBean mesa = new MesaBean();
                mesa.setId(dados.getValue("CODIGO").GetAsInt32());
                mesa.setDescricao(dados.getValue("DESCRICAO").GetAsString());
                mesa.setId_comanda(dados.getValue("CONTROLE").GetAsInt32());
                mesa.setNumComandaSQLite(dados.getValue("NUMERO_COMANDA").GetAsInt32());
                mesa.setStatus(dados.getValue("STATUS").GetAsString());
                mesa.setSituacao(dados.getValue("SITUACAO").GetAsString());
                mesa.setValorAdiantamento(dados.getValue("VALOR_ADIANTAMENTO").GetAsDouble());
                mesa.setValorComanda(valorComanda);

                MesaBean mesaLocal = mesaDAO.getMesa(mesa.getId());
                // getMesa gives a bean with id 0 when the table is not stored locally; that case
                // is the only one that inserts.
                if (mesaLocal.getId() == 0) {
                    mesaDAO.insert(mesa);
                } else {
                    mesaLocal.setStatus(mesa.getStatus());
                    mesaLocal.setSituacao(mesa.getSituacao());
                    // Example: a row with STATUS "L" and CONTROLE 57 stores comanda id 0, so a
                    // free table keeps no stale comanda link.
                    mesaLocal.setId_comanda("L".equals(mesa.getStatus()) ? 0 : mesa.getId_comanda());
                    mesaLocal.setValorComanda(mesa.getValorComanda());
                    mesaDAO.update(mesaLocal);
                }
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter as mesas do servidor", e);
            return false;
        }
    }

    /**
     * TSM.getProdutos into PRODUTOS (the callers empty it first), built as the start-up load
     * builds them (display price, favourite mark, image); returns them, an empty list on failure.
     */
    public List<ProdutoBean> getProdutos() {
        erro = "";
        List<ProdutoBean> produtos = new ArrayList<ProdutoBean>();
        try {
            TDBXReader dados = getTSM().getProdutos();
            ProdutoDAO produtoDAO = new ProdutoDAO(contexto);
            Prod_FavoritosDAO favoritosDAO = new Prod_FavoritosDAO(contexto);
            ImagemDAO imagemDAO = new ImagemDAO(contexto);
            while (dados.next()) {
                ProdutoBean produto = new ProdutoBean();
                produto.setId(dados.getValue("CODIGO").GetAsInt32());
                produto.setDescricao(dados.getValue("DESCRICAO").GetAsString());
                produto.setPreco_venda(dados.getValue("PRECO_V").GetAsDouble());
                // The display price text is built from the numeric price with the pattern "0.00".
                produto.setxPreco(Util.formatFloat("0.00", produto.getPreco_venda(), true));
                produto.setQtd_selecionado(0d);
                produto.setPizza(dados.getValue("RES_PIZZA").GetAsString());
                produto.setRES_CODIGO_CARDAPIO(dados.getValue("COD_CARDAPIO").GetAsString());
                produto.setClass_grupo(dados.getValue("CLASS_GRUPO").GetAsString());
                produto.setObservacao(dados.getValue("OBSERVACAO").GetAsString());
                // The favourite mark comes from the local favourites table, not from the server: a
                // favourite row with id > 0 for this product gives "S". This lets favourites
                // survive a reload of PRODUTOS.
                produto.setFavorito(favoritosDAO.getByIdProd(produto.getId()).getId() > 0 ? "S" : "N");
                produtoDAO.insert(produto);
                // The image is looked up locally by product id and attached after the insert, so
                // only the returned bean carries the bitmap.
                produto.setBitmap(imagemDAO.getImageProd(produto.getId()));
                produtos.add(produto);
            }
        } catch (Exception e) {
            setErro("Erro ao obter os produtos do servidor", e);
            // The list is cleared so a partial list is never returned; the products already
            // inserted into PRODUTOS before the failure stay there.
            produtos.clear();
        }
        return produtos;
    }

    /**
     * TSM.getTamanhosPizza into TAMANHO_PIZZA (the callers empty it first).
     */
    public boolean getTamanhoPizzas() {
        erro = "";
        try {
            TDBXReader dados = getTSM().getTamanhosPizza();
            Tamanho_PizzaDAO tamanhoDAO = new Tamanho_PizzaDAO(contexto);
            while (dados.next()) {
                TamanhoPizzaBean tamanho = new TamanhoPizzaBean();
                tamanho.setId(dados.getValue("ID").GetAsInt32());
                tamanho.setDescricao(dados.getValue("DESCRICAO").GetAsString());
                // Only exactly "S" turns the second flavour on; "s", "N" or any other text gives
                // false.
                tamanho.setSegundoSabor("S".equals(dados.getValue("SEGUNDO_SABOR").GetAsString()));
                tamanhoDAO.insert(tamanho);
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter os tamanhos de pizza do servidor", e);
            return false;
        }
    }

    /**
     * TSM.getItensSaboresPizza into ITENS_SABORES (the caller empties it first).
     */
    public boolean getItensSaboresPizza() {
        erro = "";
        try {
            TDBXReader dados = getTSM().getItensSaboresPizza();
            ItensSaboresDAO itensSaboresDAO = new ItensSaboresDAO(contexto);
            while (dados.next()) {
                ItensSaboresBean sabor = new ItensSaboresBean();
                sabor.setId(dados.getValue("ID").GetAsInt32());
                sabor.setNitem(dados.getValue("NITEM").GetAsInt32());
                sabor.setId_sabores(dados.getValue("ID_SABORES").GetAsInt32());
                sabor.setNum_cardapio(dados.getValue("NUM_CARDAPIO").GetAsInt32());
                sabor.setPreco(dados.getValue("PRECO").GetAsDouble());
                sabor.setDesc_tamanho(dados.getValue("DESC_TAMANHO").GetAsString());
                sabor.setIndice_tamanho(dados.getValue("INDICE_TAMANHO").GetAsInt32());
                itensSaboresDAO.insert(sabor);
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter os sabores dos itens do servidor", e);
            return false;
        }
    }

    /**
     * TSM.getSabores into SABORES_PIZZA (the caller empties it first), none selected.
     */
    public boolean getSabores() {
        erro = "";
        try {
            TDBXReader dados = getTSM().getSabores();
            SaboresPizzaDAO saboresDAO = new SaboresPizzaDAO(contexto);
            while (dados.next()) {
                SaboresPizzaBean sabor = new SaboresPizzaBean();
                sabor.setId(dados.getValue("ID").GetAsInt32());
                sabor.setDescricao(dados.getValue("DESCRICAO").GetAsString());
                sabor.setNumero_cardapio(dados.getValue("NUMERO_CARDAPIO").GetAsInt32());
                sabor.setIngredientes(dados.getValue("INGREDIENTES").GetAsString());
                // Every flavour loaded from the server starts unselected.
                sabor.setSelecionado("N");
                saboresDAO.insert(sabor);
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter os sabores de pizza do servidor", e);
            return false;
        }
    }

    /**
     * TSM.getGradePrecoPizza replaces GRADE_PRECO_PIZZA (its key would refuse the rows again, and
     * the caller doesn't empty it).
     */
    public boolean getGradePrecoPizzas() {
        erro = "";
        try {
            TDBXReader dados = getTSM().getGradePrecoPizza();
            GradePrecoPizzaDAO gradeDAO = new GradePrecoPizzaDAO(contexto);
            // The table is emptied only after the server call has returned, so a failed call keeps
            // the old grid. A row that fails partway through the loop leaves the table partly
            // filled.
            gradeDAO.deleteAll();
            while (dados.next()) {
                GradePrecoPizzaBean grade = new GradePrecoPizzaBean();
                grade.setId_tamanho(dados.getValue("ID_TAMANHO").GetAsInt32());
                grade.setIdProduto(dados.getValue("ID_PRODUTO").GetAsInt32());
                grade.setPreco(dados.getValue("VALOR").GetAsDouble());
                grade.setDescTamanho(dados.getValue("DESC_TAMANHO").GetAsString());
                gradeDAO.insert(grade);
            }
            return true;
        } catch (Exception e) {
            setErro("Erro ao obter a grade de preços de pizza do servidor", e);
            return false;
        }
    }

    /**
     * The first row of TSM.getDadosEmpresa (not stored: the callers store it); codigo 0 on
     * failure.
     */
    public Empresa getEmpresa() {
        erro = "";
        Empresa empresa = new Empresa();
        try {
            TDBXReader dados = getTSM().getDadosEmpresa();
            // Only the first row is read, and any further rows are ignored. An empty reply keeps
            // codigo 0 and sets erro.
            if (dados.next()) {
                empresa.setCodigo(dados.getValue("CODIGO").GetAsInt32());
                empresa.setNomeFantasia(dados.getValue("NOME_FANTASIA").GetAsString());
                empresa.setEndereco(dados.getValue("ENDERECO").GetAsString());
                empresa.setNumero(dados.getValue("NUMERO").GetAsString());
                empresa.setBairro(dados.getValue("BAIRRO").GetAsString());
                empresa.setCidade(dados.getValue("CIDADE").GetAsString());
                empresa.setUf(dados.getValue("UF").GetAsString());
                empresa.setCep(dados.getValue("CEP").GetAsString());
                empresa.setFone(dados.getValue("FONE").GetAsString());
                empresa.setCnpj(dados.getValue("CNPJ").GetAsString());
            } else {
                erro = "Dados da empresa não encontrados no servidor";
            }
        } catch (Exception e) {
            setErro("Erro ao obter os dados da empresa do servidor", e);
            // A half-filled bean is discarded, so a codigo of 0 is the caller's sign that the load
            // failed.
            empresa = new Empresa();
        }
        return empresa;
    }

    /**
     * TSM.getImagens, a JSON text [{"id":product id,"imagem":base64}], as Imagem beans (not
     * stored: the caller stores them); an empty list on failure.
     */
    public List<Imagem> getImagens() {
        erro = "";
        List<Imagem> imagens = new ArrayList<Imagem>();
        try {
            // A reply that is not a JSON array throws here, and the catch reports it with an empty
            // list.
            JsonArray dados = JsonParser.parseString(getTSM().getImagens()).getAsJsonArray();
            for (JsonElement dado : dados) {
                JsonObject objeto = dado.getAsJsonObject();
                Imagem imagem = new Imagem();
                // Each element must have both "id" and "imagem"; a missing key gives null, the
                // call on it throws, and the whole list comes back empty.
                imagem.setId(objeto.get("id").getAsInt());
                imagem.setCodigoImagem(objeto.get("imagem").getAsString());
                imagens.add(imagem);
            }
        } catch (Exception e) {
            setErro("Erro ao obter as imagens do servidor", e);
            imagens.clear();
        }
        return imagens;
    }

    /**
     * The open comanda of a table (TSM.getDadosComanda, items in full); an empty ComandaBean (no
     * items) on failure.
     */
    public ComandaBean getDadosComanda(int idMesa) {
        erro = "";
        try {
            String json = getTSM().getDadosComanda(idMesa, false);
            // The reply text must be a JSON object; ComandaBean.jsonToComandaBean builds the bean
            // and its items from it.
            return ComandaBean.jsonToComandaBean(JsonParser.parseString(json).getAsJsonObject());
        } catch (Exception e) {
            setErro("Erro ao obter os dados da comanda do servidor", e);
            return new ComandaBean();
        }
    }

    /**
     * Sends the item to the comanda (TSM.CadastrarItemComanda) and returns the server's item
     * number; -1 on failure. The waiter is the item's, else the configured one.
     */
    public int cadastrarItemComanda(ItemComandaBean item, int idComanda) {
        erro = "";
        try {
            TJSONObject json = new TJSONObject();
            json.addPairs("id_comanda", idComanda);
            json.addPairs("id_produto", item.getId_produto());
            json.addPairs("descricao", texto(item.getDescricao()));
            json.addPairs("quantidade", item.getQuantidade());
            json.addPairs("unitario", item.getUnitario());
            json.addPairs("total", item.getTotal());
            json.addPairs("observacao", texto(item.getObservacao()));
            // A null flag is sent as "N"; other text is sent unchanged.
            json.addPairs("flag", item.getFlag() == null ? "N" : item.getFlag());
            json.addPairs("id_tam_pizza", item.getId_tam_pizza());
            json.addPairs("produto_produzido", texto(item.getProduto_produzido()));
            // Example: an item with idGarcom 0 is sent with the configured waiter's id; an item
            // with idGarcom 4 keeps 4.
            json.addPairs("id_garcom", item.getIdGarcom() > 0 ? item.getIdGarcom() : config.getId_garcom());

            DSProxy.TSM.CadastrarItemComandaReturns retorno = getTSM().CadastrarItemComanda(json);
            // The server reports its own errors in xErro. Any non-blank text there overrides
            // returnValue, and erro keeps that text untrimmed.
            if (!texto(retorno.xErro).trim().isEmpty()) {
                erro = retorno.xErro;
                return -1;
            }
            // The item number comes back as text; " 12 " gives 12, and a non-numeric reply throws
            // NumberFormatException, which the catch turns into -1.
            return Integer.parseInt(retorno.returnValue.trim());
        } catch (Exception e) {
            setErro("Erro ao cadastrar o item da comanda no servidor", e);
            return -1;
        }
    }

    /**
     * Sends a pizza item's flavour (TSM.CadastrarItensSabores).
     */
    public boolean cadastraItensSabores(ItensSaboresBean sabor) {
        erro = "";
        try {
            TJSONObject json = new TJSONObject();
            json.addPairs("id", sabor.getId());
            json.addPairs("nitem", sabor.getNitem());
            json.addPairs("id_sabores", sabor.getId_sabores());
            json.addPairs("num_cardapio", sabor.getNum_cardapio());
            json.addPairs("preco", sabor.getPreco());
            json.addPairs("desc_tamanho", texto(sabor.getDesc_tamanho()));
            json.addPairs("indice_tamanho", sabor.getIndice_tamanho());

            DSProxy.TSM.CadastrarItensSaboresReturns retorno = getTSM().CadastrarItensSabores(json);
            if (!texto(retorno.xErro).trim().isEmpty()) {
                erro = retorno.xErro;
                return false;
            }
            // A false result without an xErro text gets a generic message, so erro is never blank
            // when false is returned.
            if (!retorno.returnValue) {
                erro = "O servidor não gravou o sabor do item";
            }
            return retorno.returnValue;
        } catch (Exception e) {
            setErro("Erro ao cadastrar o sabor do item no servidor", e);
            return false;
        }
    }

    /**
     * Opens a loose comanda for the configured waiter (TSM.criarComandaAvulso).
     */
    public boolean criarComandaAvulso(String nomeCliente) {
        erro = "";
        try {
            // The client name goes to the server as given, together with the configured waiter id.
            if (getTSM().criarComandaAvulso(config.getId_garcom(), nomeCliente)) {
                return true;
            }
            erro = "O servidor não abriu a comanda avulsa";
        } catch (Exception e) {
            setErro("Erro ao abrir a comanda avulsa no servidor", e);
        }
        return false;
    }

    /**
     * Cancels an item on the server (TSM.excluirItem). Its caller runs on the UI thread, so the
     * call is made on a worker thread and waited for.
     */
    public boolean excluirItemServidor(final int id, final int nitem) {
        erro = "";
        // A one-element array lets the anonymous Runnable hand back its result, since a captured
        // local must be final.
        final boolean[] retorno = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DSProxy.TSM.excluirItemReturns ret = getTSM().excluirItem(id, nitem);
                    if (!texto(ret.xErro).trim().isEmpty()) {
                        // erro is written on the worker thread. The join below makes these writes
                        // visible to the caller once it returns.
                        erro = ret.xErro;
                    } else if (!ret.returnValue) {
                        erro = "O servidor não excluiu o item";
                    } else {
                        retorno[0] = true;
                    }
                } catch (Exception e) {
                    setErro("Erro ao excluir o item no servidor", e);
                }
            }
        });
        thread.start();
        try {
            // Blocks the calling thread until the server answers or a connection timeout ends the
            // request, up to 10 s to connect plus 30 s to read.
            thread.join();
        } catch (InterruptedException e) {
            // Only the wait is ended here; the result is reported as false with this message.
            erro = "Exclusão do item interrompida";
            return false;
        }
        return retorno[0];
    }
}
