/*
 * Holds one pizza size with an id, a description, a selection marker kept as a String, and a
 * segundoSabor flag.
 */
package br.com.garvelor.bean;

public class TamanhoPizzaBean {
    private int id;
    /**
     * descricao starts as an empty string and selecionado starts as "N", so neither is null until
     * a setter passes null.
     */
    private String descricao = "";
    private String selecionado = "N";
    private boolean segundoSabor;

    public String getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(String selecionado) {
        this.selecionado = selecionado;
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

    public boolean isSegundoSabor() {
        return segundoSabor;
    }

    public void setSegundoSabor(boolean segundoSabor) {
        this.segundoSabor = segundoSabor;
    }

    @Override
    public String toString() {
        // Returns only descricao, so anything that shows this object through its string form shows
        // just the size's description.
        return descricao;
    }
}
