// Stand-in for the restaurant's back-office DataSnap REST server (methods class "TSM"), for tests
// and local runs; not part of the app. Answers /datasnap/rest/TSM/<Method> on 127.0.0.1 from
// in-memory state seeded from stubs/seed.json. Run: TsmServer <port> [COMANDA]
package br.com.garvelor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TsmServer {

    private static final String PREFIXO = "/datasnap/rest/TSM/";

    private final int porta;
    private HttpServer http;
    private final JsonObject dados;                       // seed catalogue (products, waiters, ...)
    private final JsonArray mesas;                        // board rows: tables <= 999, comandas > 999
    private final Map<Integer, JsonObject> comandas = new LinkedHashMap<>();
    private final JsonArray itensSabores;
    private int proximoId = 1000;
    private boolean modoComanda;
    private String arquivoRecibos = "target/receipts.txt";
    private String ultimoRecibo = "";

    public TsmServer(int port) {
        this(port, "stubs/seed.json");
    }

    public TsmServer(int port, String seedFile) {
        this.porta = port;
        try {
            dados = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seedFile + ": " + e, e);
        }
        mesas = dados.getAsJsonArray("mesas");
        itensSabores = dados.getAsJsonArray("itens_sabores");
        for (JsonElement c : dados.getAsJsonArray("comandas")) {
            comandas.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
            proximoId = Math.max(proximoId, c.getAsJsonObject().get("id").getAsInt());
        }
        modoComanda = "C".equals(dados.get("tipo_controle").getAsString());
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public void setModoComanda(boolean modoComanda) { this.modoComanda = modoComanda; }

    public synchronized String getUltimoRecibo() { return ultimoRecibo; }

    /** The seed catalogue as held in memory (couvert, modo_apur_valor_pizza, products...); tests may change it. */
    public JsonObject getDados() { return dados; }

    public static void main(String[] args) throws IOException {
        TsmServer s = new TsmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1 && "COMANDA".equalsIgnoreCase(args[1])) s.setModoComanda(true);
        s.start();
        System.out.println("TSM stand-in on http://127.0.0.1:" + s.getPort() + PREFIXO + " (" + (s.modoComanda ? "COMANDA" : "MESA")
                + " mode), receipts to " + s.arquivoRecibos);
    }

    private void atender(HttpExchange ex) throws IOException {
        String resposta;
        try {
            String caminho = ex.getRequestURI().getRawPath();
            if (!caminho.startsWith(PREFIXO)) throw new IllegalArgumentException("caminho desconhecido: " + caminho);
            String resto = caminho.substring(PREFIXO.length());
            if (resto.endsWith("/")) resto = resto.substring(0, resto.length() - 1);
            List<String> a = new ArrayList<>();
            for (String p : resto.split("/", -1)) a.add(URLDecoder.decode(p, "UTF-8"));
            String metodo = a.remove(0);
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonArray r = chamar(metodo, a, corpo);
            if (r == null) throw new IllegalArgumentException("método desconhecido: " + metodo);
            JsonObject o = new JsonObject();
            o.add("result", r);
            resposta = o.toString();
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e.getMessage()));
            resposta = o.toString();
        }
        byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private synchronized JsonArray chamar(String m, List<String> a, String corpo) {
        switch (m) {
            case "EchoString": return res(a.get(0));
            case "getDadosProduto": {
                JsonObject d = new JsonObject();
                d.add("produtos", dados.get("produtos"));
                d.add("garcons", dados.get("garcons"));
                d.add("tamPizzas", dados.get("tamanhos"));
                d.add("mesas", quadro());
                d.add("complementos", dados.get("complementos"));
                d.add("grade_preco", dados.get("grade_preco"));
                d.add("couvert", dados.get("couvert"));
                d.addProperty("tipo_controle", modoComanda ? "C" : "M");
                d.add("modo_apur_valor_pizza", dados.get("modo_apur_valor_pizza"));
                return res(d);
            }
            case "getCadMesasJSON": return res(quadro());
            case "getCadMesas": return res(tabela("CODIGO:6 DESCRICAO:26 CONTROLE:6 NUMERO_COMANDA:6 STATUS:26 SITUACAO:26 VALOR_ADIANTAMENTO:7 VALOR_COMANDA:26", quadro()));
            case "GetGarcons": return res(tabela("ID:6 NOME:26 PERCENT_COMISSAO:7 STATUS:26", dados.getAsJsonArray("garcons")));
            case "getProdutos": return res(tabela("CODIGO:6 DESCRICAO:26 PRECO_V:7 RES_PIZZA:26 COD_CARDAPIO:26 CLASS_GRUPO:26 OBSERVACAO:26", dados.getAsJsonArray("produtos")));
            case "getTamanhosPizza": return res(tabela("ID:6 DESCRICAO:26 SEGUNDO_SABOR:26", dados.getAsJsonArray("tamanhos")));
            case "getSabores": return res(tabela("ID:6 DESCRICAO:26 NUMERO_CARDAPIO:6 INGREDIENTES:26", dados.getAsJsonArray("sabores")));
            case "getItensSaboresPizza": return res(tabela("ID:6 NITEM:6 ID_SABORES:6 NUM_CARDAPIO:6 PRECO:7 DESC_TAMANHO:26 INDICE_TAMANHO:6", itensSabores));
            case "getGradePrecoPizza": return res(tabela("ID_TAMANHO:6 ID_PRODUTO:6 VALOR:7 DESC_TAMANHO:26", dados.getAsJsonArray("grade_preco")));
            case "getDadosEmpresa": {
                JsonArray e = new JsonArray();
                e.add(dados.get("empresa"));
                return res(tabela("CODIGO:6 NOME_FANTASIA:26 ENDERECO:26 NUMERO:26 BAIRRO:26 CIDADE:26 UF:26 CEP:26 FONE:26 CNPJ:26", e));
            }
            case "getImagens": return res(dados.get("imagens").toString());
            case "AlteraStatusMesa": {
                JsonObject mesa = mesa(Integer.parseInt(a.get(0)));
                if (mesa == null) return res("Mesa " + a.get(0) + " não encontrada", false);
                mesa.addProperty("status", a.get(1));
                mesa.addProperty("situacao", a.get(1));
                return res("", true);
            }
            case "getDadosComanda": return res(dadosComanda(comanda(Integer.parseInt(a.get(0))), Boolean.parseBoolean(a.get(1))).toString());
            case "ImprimirComanda": return res(imprimir(Integer.parseInt(a.get(0))));
            case "CadastrarComanda": {
                JsonObject c = JsonParser.parseString(corpo).getAsJsonObject();
                JsonObject mesa = mesa(c.get("id_mesa").getAsInt());
                JsonObject r = new JsonObject();
                String erro = mesa == null ? "Mesa " + c.get("id_mesa") + " não encontrada"
                        : !"L".equals(mesa.get("status").getAsString()) ? "Mesa " + c.get("id_mesa") + " não está livre"
                        : garcom(c.get("id_garcom").getAsInt()) == null ? "Garçom não cadastrado" : null;
                r.addProperty("error", erro != null);
                r.addProperty("msg", erro != null ? erro : "Mesa aberta");
                r.addProperty("idComanda", erro != null ? 0
                        : abrir(mesa, 0, c.get("id_garcom").getAsInt(), texto(c, "nomeCliente")).get("id").getAsInt());
                return res(r);
            }
            case "criarComandaAvulso": {
                int garcom = Integer.parseInt(a.get(0));
                int numero = a.size() > 2 ? Integer.parseInt(a.get(2)) : 0;
                String erro = garcom(garcom) == null ? "Garçom não cadastrado"
                        : numero > 0 && comandaPorNumero(numero) != null ? "Comanda " + numero + " já está aberta" : null;
                if (erro == null) {
                    JsonObject linha = new JsonObject();
                    linha.addProperty("codigo", ++proximoId);
                    linha.addProperty("descricao", a.size() > 3 ? a.get(3) : "AVULSA");
                    linha.addProperty("status", "L");
                    linha.addProperty("controle", 0);
                    mesas.add(linha);
                    abrir(linha, numero, garcom, a.get(1));
                }
                if (a.size() <= 2) return res(erro == null);
                JsonObject r = new JsonObject();
                r.addProperty("error", erro != null);
                r.addProperty("msg", erro != null ? erro : "Comanda aberta");
                return res(r);
            }
            case "CadastrarItemComanda": {
                JsonObject i = JsonParser.parseString(corpo).getAsJsonObject();
                JsonObject c = comanda(i.get("id_comanda").getAsInt());
                if (c == null) return res("Comanda " + i.get("id_comanda") + " não encontrada", "0");
                return res("", String.valueOf(lancar(c, i.get("id_produto").getAsInt(), texto(i, "descricao"), i.get("quantidade").getAsDouble(),
                        i.get("unitario").getAsDouble(), texto(i, "observacao"), i.has("id_tam_pizza") ? i.get("id_tam_pizza").getAsInt() : 0)));
            }
            case "CadastrarItensSabores": {
                JsonObject s = JsonParser.parseString(corpo).getAsJsonObject();
                if (!comandas.containsKey(s.get("id").getAsInt())) return res("Comanda " + s.get("id") + " não encontrada", false);
                itensSabores.add(s);
                return res("", true);
            }
            case "excluirItem": {
                JsonObject c = comanda(Integer.parseInt(a.get(0)));
                for (JsonElement i : c == null ? new JsonArray() : c.getAsJsonArray("items"))
                    if (i.getAsJsonObject().get("nitem").getAsInt() == Integer.parseInt(a.get(1))) {
                        i.getAsJsonObject().addProperty("flag", "C");
                        return res("", true);
                    }
                return res("Item " + a.get(1) + " da comanda " + a.get(0) + " não encontrado", false);
            }
            case "CadastrarItemEmMassa": {
                JsonObject r = new JsonObject();
                String msg = "Itens lançados";
                for (JsonElement e : JsonParser.parseString(corpo).getAsJsonArray()) {
                    JsonObject lote = e.getAsJsonObject();
                    JsonObject c = comanda(lote.get("idMesa").getAsInt());
                    JsonArray produtos = lote.getAsJsonArray("produtos");
                    if (c == null || produtos == null || produtos.size() == 0) {
                        msg = c == null ? "Mesa " + lote.get("idMesa") + " sem comanda aberta" : "Nenhum item para lançar";
                        break;
                    }
                    for (JsonElement pe : produtos) {
                        JsonObject p = pe.getAsJsonObject();
                        lancar(c, p.get("id").getAsInt(), texto(p, "descricao"), p.get("qtd_selecionado").getAsDouble(),
                                p.get("preco_venda").getAsDouble(), texto(p, "obsItem"), p.has("tamanhoPizza") ? p.get("tamanhoPizza").getAsInt() : 0);
                    }
                }
                r.addProperty("msg", msg);
                r.addProperty("error", !"Itens lançados".equals(msg));
                r.add("impressora", new JsonObject());
                return res(r.toString());
            }
            case "EnviaComandasPendentes": {
                for (JsonElement e : JsonParser.parseString(a.get(0)).getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject mesa = mesa(p.get("id_mesa").getAsInt());
                    if (mesa == null) continue;
                    JsonObject c = comanda(mesa.get("codigo").getAsInt());
                    if (c == null) c = abrir(mesa, 0, p.get("id_garcom").getAsInt(), texto(p, "nomeCliente"));
                    for (JsonElement ie : p.has("itens") ? p.getAsJsonArray("itens") : new JsonArray()) {
                        JsonObject i = ie.getAsJsonObject();
                        lancar(c, i.get("id_produto").getAsInt(), texto(i, "descricao"), i.get("quantidade").getAsDouble(),
                                i.get("unitario").getAsDouble(), texto(i, "observacao"), i.has("id_tam_pizza") ? i.get("id_tam_pizza").getAsInt() : 0);
                    }
                }
                return res("OK");
            }
            default: return null;
        }
    }

    // ---- state ----

    private JsonObject mesa(int codigo) {
        for (JsonElement m : mesas) if (m.getAsJsonObject().get("codigo").getAsInt() == codigo) return m.getAsJsonObject();
        return null;
    }

    private JsonObject garcom(int id) {
        for (JsonElement g : dados.getAsJsonArray("garcons")) if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
        return null;
    }

    private JsonObject comandaPorNumero(int numero) {
        for (JsonObject c : comandas.values()) if (c.get("numero_comanda").getAsInt() == numero) return c;
        return null;
    }

    /** The open comanda of board row n (table or comanda codigo), else the comanda with id n, else the one numbered n. */
    private JsonObject comanda(int n) {
        JsonObject m = mesa(n);
        if (m != null) return comandas.get(m.get("controle").getAsInt());
        return comandas.containsKey(n) ? comandas.get(n) : comandaPorNumero(n);
    }

    private JsonObject abrir(JsonObject linha, int numero, int idGarcom, String nome) {
        int id = linha.get("codigo").getAsInt() > 999 ? linha.get("codigo").getAsInt() : ++proximoId;
        Date agora = new Date();
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("numero_comanda", numero > 0 ? numero : id);
        c.addProperty("id_mesa", linha.get("codigo").getAsInt());
        c.addProperty("id_garcom", idGarcom);
        c.addProperty("nome_cliente", nome == null ? "" : nome);
        c.addProperty("data_abertura", new SimpleDateFormat("yyyy-MM-dd").format(agora));
        c.addProperty("hora_abertura", new SimpleDateFormat("HH:mm:ss").format(agora));
        c.add("items", new JsonArray());
        comandas.put(id, c);
        linha.addProperty("status", "E");
        linha.addProperty("situacao", "E");
        linha.addProperty("controle", id);
        return c;
    }

    private int lancar(JsonObject c, int idProduto, String descricao, double qtd, double unitario, String obs, int idTamanho) {
        JsonArray itens = c.getAsJsonArray("items");
        int nitem = itens.size() == 0 ? 1 : itens.get(itens.size() - 1).getAsJsonObject().get("nitem").getAsInt() + 1;
        JsonObject i = new JsonObject();
        i.addProperty("id", c.get("id").getAsInt());
        i.addProperty("nitem", nitem);
        i.addProperty("id_produto", idProduto);
        i.addProperty("descricao", descricao);
        i.addProperty("flag", "N");
        i.addProperty("quantidade", qtd);
        i.addProperty("unitario", unitario);
        i.addProperty("total", Math.round(qtd * unitario * 100) / 100.0);
        i.addProperty("observacao", obs);
        i.addProperty("id_tam_pizza", idTamanho);
        itens.add(i);
        return nitem;
    }

    private static double total(JsonObject c) {
        double t = 0;
        if (c != null) for (JsonElement i : c.getAsJsonArray("items"))
            if (!"C".equals(i.getAsJsonObject().get("flag").getAsString())) t += i.getAsJsonObject().get("total").getAsDouble();
        return Math.round(t * 100) / 100.0;
    }

    // ---- replies ----

    private JsonArray quadro() {
        JsonArray q = new JsonArray();
        for (JsonElement e : mesas) {
            JsonObject m = e.getAsJsonObject();
            JsonObject c = comandas.get(m.get("controle").getAsInt());
            JsonObject r = new JsonObject();
            r.add("codigo", m.get("codigo"));
            r.add("descricao", m.get("descricao"));
            r.add("controle", m.get("controle"));
            r.addProperty("numero_comanda", c == null ? 0 : c.get("numero_comanda").getAsInt());
            r.add("status", m.get("status"));
            r.addProperty("situacao", m.has("situacao") ? m.get("situacao").getAsString() : m.get("status").getAsString());
            r.addProperty("nome_cliente", c == null ? "" : c.get("nome_cliente").getAsString());
            r.addProperty("valor_adiantamento", 0.0);
            r.addProperty("valor_comanda", String.format(Locale.US, "%.2f", total(c)));
            q.add(r);
        }
        return q;
    }

    /** A DBX table: {"table":[[COL,type],...], "COL":[values...]}, values read from the lower-case keys of the rows. */
    private static JsonObject tabela(String colunas, JsonArray linhas) {
        JsonObject t = new JsonObject();
        JsonArray meta = new JsonArray();
        t.add("table", meta);
        for (String col : colunas.split(" ")) {
            String nome = col.split(":")[0];
            int tipo = Integer.parseInt(col.split(":")[1]);
            JsonArray def = new JsonArray();
            def.add(nome);
            def.add(tipo);
            meta.add(def);
            JsonArray valores = new JsonArray();
            for (JsonElement l : linhas) {
                JsonElement v = l.getAsJsonObject().get(nome.toLowerCase(Locale.ROOT));
                if (tipo == 26) valores.add(v == null ? "" : v.getAsString());
                else if (tipo == 7) valores.add(v == null ? 0.0 : v.getAsDouble());
                else valores.add(v == null ? 0 : v.getAsInt());
            }
            t.add(nome, valores);
        }
        return t;
    }

    private JsonObject dadosComanda(JsonObject c, boolean resumido) {
        JsonObject g = c == null ? null : garcom(c.get("id_garcom").getAsInt());
        double bruto = total(c);
        double pct = g == null ? 0 : g.get("percent_comissao").getAsDouble();
        double comissao = Math.round(bruto * pct) / 100.0;
        JsonObject j = new JsonObject();
        j.addProperty("id", c == null ? 0 : c.get("id").getAsInt());
        j.addProperty("idOriginal", c == null ? 0 : c.get("id").getAsInt());
        j.addProperty("data_abertura", c == null ? "1899-12-30" : c.get("data_abertura").getAsString());
        j.addProperty("hora_abertura", c == null ? "00:00:00" : c.get("hora_abertura").getAsString());
        j.addProperty("hora_fechamento", "00:00:00");
        j.addProperty("data_fechamento", "1899-12-30");
        JsonObject garcom = new JsonObject();
        garcom.addProperty("id", g == null ? 0 : g.get("id").getAsInt());
        garcom.addProperty("nome", g == null ? "" : g.get("nome").getAsString());
        j.add("garcom", garcom);
        j.addProperty("numero_comanda", c == null ? 0 : c.get("numero_comanda").getAsInt());
        j.addProperty("id_mesa", c == null ? 0 : c.get("id_mesa").getAsInt());
        j.addProperty("total_bruto", bruto);
        j.addProperty("desconto", 0.0);
        j.addProperty("valor_comissao", comissao);
        j.addProperty("percentual_comissao", pct);
        j.addProperty("valor_pagar", Math.round((bruto + comissao) * 100) / 100.0);
        JsonArray itens = new JsonArray();
        for (JsonElement i : c == null ? new JsonArray() : c.getAsJsonArray("items"))
            if (!resumido || !"C".equals(i.getAsJsonObject().get("flag").getAsString())) itens.add(i);
        j.add("items", itens);
        return j;
    }

    private String imprimir(int n) {
        JsonObject c = comanda(n);
        if (c == null) return "Mesa/comanda " + n + " sem comanda aberta";
        JsonObject d = dadosComanda(c, true);
        JsonObject linha = mesa(c.get("id_mesa").getAsInt());
        StringBuilder sb = new StringBuilder();
        sb.append("==========================================\n")
          .append(dados.getAsJsonObject("empresa").get("nome_fantasia").getAsString()).append('\n')
          .append(c.get("id_mesa").getAsInt() > 999 ? "COMANDA " + c.get("numero_comanda").getAsInt() : linha.get("descricao").getAsString())
          .append("   comanda ").append(c.get("id").getAsInt()).append('\n')
          .append("Cliente: ").append(c.get("nome_cliente").getAsString())
          .append("   Garcom: ").append(d.getAsJsonObject("garcom").get("nome").getAsString()).append('\n')
          .append("Abertura: ").append(c.get("data_abertura").getAsString()).append(' ').append(c.get("hora_abertura").getAsString()).append('\n')
          .append("------------------------------------------\n");
        for (JsonElement e : d.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            sb.append(String.format(Locale.US, "%-3d %-22s %6.2f x %8.2f = %8.2f%n", i.get("nitem").getAsInt(), i.get("descricao").getAsString(),
                    i.get("quantidade").getAsDouble(), i.get("unitario").getAsDouble(), i.get("total").getAsDouble()));
            if (!i.get("observacao").getAsString().isEmpty()) sb.append("    obs: ").append(i.get("observacao").getAsString()).append('\n');
        }
        sb.append("------------------------------------------\n")
          .append(String.format(Locale.US, "TOTAL: %.2f%nSERVICO (%.0f%%): %.2f%nTOTAL A PAGAR: %.2f%n", d.get("total_bruto").getAsDouble(),
                  d.get("percentual_comissao").getAsDouble(), d.get("valor_comissao").getAsDouble(), d.get("valor_pagar").getAsDouble()))
          .append("==========================================\n");
        ultimoRecibo = sb.toString();
        System.out.print(ultimoRecibo);
        try {
            Path p = Paths.get(arquivoRecibos);
            if (p.getParent() != null) Files.createDirectories(p.getParent());
            Files.write(p, ultimoRecibo.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            return "Falha ao imprimir: " + e.getMessage();
        }
        linha.addProperty("situacao", "I");
        return "OK";
    }

    private static String texto(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : "";
    }

    private static JsonArray res(Object... valores) {
        JsonArray r = new JsonArray();
        for (Object v : valores) {
            if (v instanceof JsonElement) r.add((JsonElement) v);
            else if (v instanceof Boolean) r.add((Boolean) v);
            else r.add(String.valueOf(v));
        }
        return r;
    }
}
