/*
 * Holds one pizza complement: its id, its description and its value. The pizza screen adds the
 * value to the pizza price and appends the description to the item's description. The selected
 * flag is reset each time a pizza dialog opens.
 */
package br.com.garvelor.bean;

/**
 * Pizza complement (table COMPLEMENTO); selecionado is not stored.
 */
public class Complemento {
    private int id;
    private String descricao;
    private double valor;
    private boolean selecionado;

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

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }
}
