/*
 * Holds one order with its header values, waiter, table and item list, and builds such an order
 * from a JSON object through the static jsonToComandaBean. The parser fills a fresh bean field by
 * field. It puts the waiter's name into the nested GarcomBean and turns each element of the items
 * array into an ItemComandaBean in itens. Amounts are copied as received: nothing here recomputes
 * total_bruto, desconto, the commission or valor_pagar from the items or from each other. Fields
 * such as pendente, the opening date and time strings, mesa, customItens, nomeCliente and
 * qtdPessoasMesa are never set by the parser and keep their defaults until a setter is called.
 */
package br.com.garvelor.bean;

import br.com.garvelor.dao.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComandaBean {

    private int id;

    /**
     * Dates and times of opening and closing are kept as separate Date values; the parser reads
     * the dates with pattern yyyy-MM-dd and the times with pattern HH:mm:ss.
     */
    private Date data_abertura;
    private Date hora_abertura;
    private Date data_fechamento;
    private Date hora_fechamento;
    /**
     * Set by the parser from the id inside the JSON garcom object, while the waiter's name goes to
     * the garcom bean; the parser does not copy this id into that bean.
     */
    private int id_garcom;
    private int numero_comanda;
    private double total_bruto;
    private double desconto;
    private double valor_comissao;
    private double percentual_comissao;
    private double valor_pagar;
    private int id_mesa;

    private boolean pendente;

    /**
     * Starts as an empty list, so the parser can add items through getItens() without calling
     * setItens; setItens replaces the list reference, and later adds go to the new list.
     */
    private List<ItemComandaBean> itens = new ArrayList<ItemComandaBean>();

    /**
     * Text forms of the opening date and time; nothing in this class fills or reads them, so they
     * are not kept in step with data_abertura and hora_abertura.
     */
    private String dataAberturaStr;
    private String horaAberturaStr;
    /**
     * Filled from the JSON key idOriginal, apart from id, which comes from the key id.
     */
    private int idComandaFirebird;

    /**
     * Created up front so that getGarcom().setNome(...) in the parser has an object to write to;
     * mesa is likewise created at construction.
     */
    private GarcomBean garcom = new GarcomBean();

    private MesaBean mesa = new MesaBean();

    /**
     * A second item list, separate from itens; the parser leaves it empty.
     */
    private List<ItemComandaBean> customItens = new ArrayList<>();

    private String nomeCliente;

    private int qtdPessoasMesa;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getData_abertura() {
        return data_abertura;
    }

    public void setData_abertura(Date data_abertura) {
        this.data_abertura = data_abertura;
    }

    public Date getHora_abertura() {
        return hora_abertura;
    }

    public void setHora_abertura(Date hora_abertura) {
        this.hora_abertura = hora_abertura;
    }

    public Date getData_fechamento() {
        return data_fechamento;
    }

    public void setData_fechamento(Date data_fechamento) {
        this.data_fechamento = data_fechamento;
    }

    public Date getHora_fechamento() {
        return hora_fechamento;
    }

    public void setHora_fechamento(Date hora_fechamento) {
        this.hora_fechamento = hora_fechamento;
    }

    public int getId_garcom() {
        return id_garcom;
    }

    public void setId_garcom(int id_garcom) {
        this.id_garcom = id_garcom;
    }

    public int getNumero_comanda() {
        return numero_comanda;
    }

    public void setNumero_comanda(int numero_comanda) {
        this.numero_comanda = numero_comanda;
    }

    public double getTotal_bruto() {
        return total_bruto;
    }

    public void setTotal_bruto(double total_bruto) {
        this.total_bruto = total_bruto;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public double getValor_comissao() {
        return valor_comissao;
    }

    public void setValor_comissao(double valor_comissao) {
        this.valor_comissao = valor_comissao;
    }

    public double getPercentual_comissao() {
        return percentual_comissao;
    }

    public void setPercentual_comissao(double percentual_comissao) {
        this.percentual_comissao = percentual_comissao;
    }

    public double getValor_pagar() {
        return valor_pagar;
    }

    public void setValor_pagar(double valor_pagar) {
        this.valor_pagar = valor_pagar;
    }

    public int getId_mesa() {
        return id_mesa;
    }

    public void setId_mesa(int id_mesa) {
        this.id_mesa = id_mesa;
    }

    public boolean isPendente() {
        return pendente;
    }

    public void setPendente(boolean pendente) {
        this.pendente = pendente;
    }

    public List<ItemComandaBean> getItens() {
        return itens;
    }

    public void setItens(List<ItemComandaBean> itens) {
        this.itens = itens;
    }

    public String getDataAberturaStr() {
        return dataAberturaStr;
    }

    public void setDataAberturaStr(String dataAberturaStr) {
        this.dataAberturaStr = dataAberturaStr;
    }

    public String getHoraAberturaStr() {
        return horaAberturaStr;
    }

    public void setHoraAberturaStr(String horaAberturaStr) {
        this.horaAberturaStr = horaAberturaStr;
    }

    public int getIdComandaFirebird() {
        return idComandaFirebird;
    }

    public void setIdComandaFirebird(int idComandaFirebird) {
        this.idComandaFirebird = idComandaFirebird;
    }

    public GarcomBean getGarcom() {
        return garcom;
    }

    /**
     * Builds a bean from JSON; every field read but the closing time and date is mandatory, and a
     * missing or null key throws, so the caller learns of it instead of getting a partly filled
     * bean.
     */
    public static ComandaBean jsonToComandaBean(JsonObject json) {
        ComandaBean comandaBean = new ComandaBean();

        // Gson's get returns null for a missing key, so the chained getAs call then throws a
        // NullPointerException, and getAs calls on a JSON null or on a value of the wrong kind
        // throw too; the catch below turns each of these into one IllegalArgumentException.
        try {

            comandaBean.setId(json.get("id").getAsInt());
            comandaBean.setIdComandaFirebird(json.get("idOriginal").getAsInt());
            comandaBean.setData_abertura(Util.StringToDate(json.get("data_abertura").getAsString(), "yyyy-MM-dd"));
            // The time is parsed on its own with pattern HH:mm:ss, for example "14:05:30", and is
            // not combined with data_abertura.
            comandaBean.setHora_abertura(Util.StringToDate(json.get("hora_abertura").getAsString(), "HH:mm:ss"));
            // An open order may come without its closing time and date; they then stay null.
            if (json.has("hora_fechamento") && !json.get("hora_fechamento").isJsonNull())
                comandaBean.setHora_fechamento(Util.StringToDate(json.get("hora_fechamento").getAsString(), "HH:mm:ss"));
            if (json.has("data_fechamento") && !json.get("data_fechamento").isJsonNull())
                comandaBean.setData_fechamento(Util.StringToDate(json.get("data_fechamento").getAsString(), "yyyy-MM-dd"));

            // The waiter arrives as a nested object that must hold both id and nome.
            JsonObject jsonGarcon = json.get("garcom").getAsJsonObject();
            comandaBean.setId_garcom(jsonGarcon.get("id").getAsInt());
            comandaBean.getGarcom().setNome(jsonGarcon.get("nome").getAsString());

            comandaBean.setNumero_comanda(json.get("numero_comanda").getAsInt());
            comandaBean.setId_mesa(json.get("id_mesa").getAsInt());
            // The five amounts are taken as given; for example, total_bruto 100.0 with desconto
            // 10.0 is not checked against valor_pagar.
            comandaBean.setTotal_bruto(json.get("total_bruto").getAsDouble());
            comandaBean.setDesconto(json.get("desconto").getAsDouble());
            comandaBean.setValor_comissao(json.get("valor_comissao").getAsDouble());
            comandaBean.setPercentual_comissao(json.get("percentual_comissao").getAsDouble());
            comandaBean.setValor_pagar(json.get("valor_pagar").getAsDouble());

            // The JSON key is items, not itens; an empty array leaves itens empty, and every
            // element must be an object that carries all nine keys read below.
            JsonArray items = json.get("items").getAsJsonArray();

            for (int i = 0; i < items.size(); i++) {
                ItemComandaBean itemComandaBean = new ItemComandaBean();
                // Each step fetches the element again by index; observacao is read with
                // getAsString, so a JSON null there throws just like a missing key.
                itemComandaBean.setId(items.get(i).getAsJsonObject().get("id").getAsInt());
                itemComandaBean.setNitem(items.get(i).getAsJsonObject().get("nitem").getAsInt());
                itemComandaBean.setId_produto(items.get(i).getAsJsonObject().get("id_produto").getAsInt());
                itemComandaBean.setDescricao(items.get(i).getAsJsonObject().get("descricao").getAsString());
                itemComandaBean.setFlag(items.get(i).getAsJsonObject().get("flag").getAsString());
                itemComandaBean.setQuantidade(items.get(i).getAsJsonObject().get("quantidade").getAsDouble());
                itemComandaBean.setUnitario(items.get(i).getAsJsonObject().get("unitario").getAsDouble());
                itemComandaBean.setTotal(items.get(i).getAsJsonObject().get("total").getAsDouble());
                itemComandaBean.setObservacao(items.get(i).getAsJsonObject().get("observacao").getAsString());
                // An item that fails partway fails the whole parse, like any other key.
                comandaBean.getItens().add(itemComandaBean);
            }

        } catch (Exception e) {
            // The original exception is kept as the cause, and its message is appended after the
            // fixed prefix.
            throw new IllegalArgumentException("Dados da comanda inválidos: " + e.getMessage(), e);
        }

        // Reached only when every mandatory key has parsed; the bean is local until this point, so
        // a failed parse leaves no partly filled object with the caller.
        return comandaBean;
    }

    public MesaBean getMesa() {
        return mesa;
    }

    /**
     * Replaces the MesaBean created at construction; id_mesa is a separate field and is not
     * updated from the new table.
     */
    public void setMesa(MesaBean mesa) {
        this.mesa = mesa;
    }

    public List<ItemComandaBean> getCustomItens() {
        return customItens;
    }

    public void setCustomItens(List<ItemComandaBean> customItens) {
        this.customItens = customItens;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public int getQtdPessoasMesa() {
        return qtdPessoasMesa;
    }

    public void setQtdPessoasMesa(int qtdPessoasMesa) {
        this.qtdPessoasMesa = qtdPessoasMesa;
    }
}
