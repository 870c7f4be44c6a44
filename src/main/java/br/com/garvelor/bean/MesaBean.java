/*
 * Holds one table's id, description, status, linked order id, situation and money values, plus a
 * MesaStatus enum and a client name, and toString gives a labelled one-line dump. The String
 * status and the MesaStatus enum are separate fields, and no code here keeps them in step. No
 * method computes anything: values come in only through the constructor and the setters.
 */
package br.com.garvelor.bean;

import br.com.garvelor.enuns.MesaStatus;

public class MesaBean {

    private int id;
    private String descricao;
    private String status;
    private MesaStatus mesaStatus;
    private int id_comanda;
    private String situacao;
    private double valorAdiantamento;
    private double valorComanda;
    private int numComandaSQLite;
    private String nomeCliente;

    /**
     * Leaves every field at its default, which is 0 for the numbers and null for the strings and
     * for mesaStatus.
     */
    public MesaBean(){}

    /**
     * Sets only id, descricao, status and id_comanda; situacao, the two amounts, mesaStatus,
     * numComandaSQLite and nomeCliente keep their defaults.
     */
    public MesaBean(int id, String descricao, String status, int id_comanda) {
        this.id = id;
        this.descricao = descricao;
        this.status = status;
        this.id_comanda = id_comanda;
    }

    public double getValorComanda() {
        return valorComanda;
    }

    public void setValorComanda(double valorComanda) {
        this.valorComanda = valorComanda;
    }

    public double getValorAdiantamento() {
        return valorAdiantamento;
    }

    public void setValorAdiantamento(double valorAdiantamento) {
        this.valorAdiantamento = valorAdiantamento;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId_comanda() {
        return id_comanda;
    }

    public void setId_comanda(int id_comanda) {
        this.id_comanda = id_comanda;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    @Override
    public String toString() {
        // Leaves out mesaStatus, numComandaSQLite and nomeCliente; null strings print as "null",
        // and the doubles print in Java's default form, so 12.5 prints as "12.5" and 0 as "0.0".
        return "[ID] "
                + String.valueOf(id)
                + " [DESCRICAO] "
                + descricao
                + " [STATUS] "
                + status
                + " [ID_COMANDA] "
                + String.valueOf(id_comanda)
                + " [SITUACAO] "
                + situacao
                + " [VALOR_ADIANTAMENTO] "
                + String.valueOf(valorAdiantamento)
                + " [VALOR_COMANDA] "
                + String.valueOf(valorComanda);
    }

    public int getNumComandaSQLite() {
        return numComandaSQLite;
    }

    public void setNumComandaSQLite(int numComandaSQLite) {
        this.numComandaSQLite = numComandaSQLite;
    }

    public MesaStatus getMesaStatus() {
        return mesaStatus;
    }

    public void setMesaStatus(MesaStatus mesaStatus) {
        this.mesaStatus = mesaStatus;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }
}
