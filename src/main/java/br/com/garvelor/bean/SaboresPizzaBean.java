/*
 * Plain data holder for one pizza flavour row: an id, a description, its menu number, an
 * ingredients text and a selection flag, each with a getter and setter that do no checks, so any
 * value, null strings included, is stored as given.
 */
package br.com.garvelor.bean;

/**
 * Pizza flavour (table SABORES_PIZZA); selecionado is "S" or "N".
 */
public class SaboresPizzaBean {
    private int id;
    private String descricao;
    private int numero_cardapio;
    private String ingredientes;
    private String selecionado;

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

    public int getNumero_cardapio() {
        return numero_cardapio;
    }

    public void setNumero_cardapio(int numero_cardapio) {
        this.numero_cardapio = numero_cardapio;
    }

    public String getIngredientes() {
        return ingredientes;
    }

    public void setIngredientes(String ingredientes) {
        this.ingredientes = ingredientes;
    }

    public String getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(String selecionado) {
        this.selecionado = selecionado;
    }

    @Override
    public String toString() {
        // Only the description is returned, so anywhere the object is printed as text shows the
        // flavour's name, or null when no description was set.
        return descricao;
    }
}
