/*
 * Plain holder of one comanda line: product, description, quantity, unit price, total, note, pizza
 * size, waiter, table and state flags. For a single-item post the order screen sets flag,
 * quantity, unitario, a rounded total, descricao, id_produto, observacao and idGarcom. Nothing
 * here ties total to quantity times unitario, so whoever builds the item must keep the two in
 * step.
 */
package br.com.garvelor.bean;

import java.util.Date;

/**
 * Item of a comanda (table ITENS_COMANDA, keyed by the comanda id and nitem); also sent inside
 * ComandaBean by Gson.
 */
public class ItemComandaBean {
    private int id;
    private int nitem;
    private int id_produto;
    private String descricao;
    private String flag;
    /**
     * A double, so fractional quantities are allowed.
     */
    private double quantidade;
    private double unitario;
    private double total;
    private String observacao;
    private String produto_produzido;
    /**
     * Pizza size id; it stays 0 unless set.
     */
    private int id_tam_pizza;
    /**
     * Both state flags default to false.
     */
    private boolean pendente;
    private boolean excluir;
    /**
     * Has a getter but no setter, so it stays null unless reflection-based code such as Gson fills
     * it from JSON.
     */
    private Date dataLancto;
    private int idGarcom;
    /**
     * Has a setter but no getter, so it is read only by reflection-based code such as Gson
     * serialization.
     */
    private int mesa;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNitem() {
        return nitem;
    }

    public void setNitem(int nitem) {
        this.nitem = nitem;
    }

    public int getId_produto() {
        return id_produto;
    }

    public void setId_produto(int id_produto) {
        this.id_produto = id_produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getUnitario() {
        return unitario;
    }

    public void setUnitario(double unitario) {
        this.unitario = unitario;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getProduto_produzido() {
        return produto_produzido;
    }

    public void setProduto_produzido(String produto_produzido) {
        this.produto_produzido = produto_produzido;
    }

    public int getId_tam_pizza() {
        return id_tam_pizza;
    }

    public void setId_tam_pizza(int id_tam_pizza) {
        this.id_tam_pizza = id_tam_pizza;
    }

    public boolean isPendente() {
        return pendente;
    }

    public void setPendente(boolean pendente) {
        this.pendente = pendente;
    }

    public boolean isExcluir() {
        return excluir;
    }

    public void setExcluir(boolean excluir) {
        this.excluir = excluir;
    }

    public Date getDataLancto() {
        return dataLancto;
    }

    public int getIdGarcom() {
        return idGarcom;
    }

    public void setIdGarcom(int idGarcom) {
        this.idGarcom = idGarcom;
    }

    public void setMesa(int mesa) {
        this.mesa = mesa;
    }
}
