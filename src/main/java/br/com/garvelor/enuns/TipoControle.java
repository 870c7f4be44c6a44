/*
 * Two control modes, MESA and COMANDA, each paired with a text label equal to its own name.
 */
package br.com.garvelor.enuns;

public enum TipoControle {
    MESA("MESA"),
    COMANDA("COMANDA");

    private String descricao;

    private TipoControle(String descricao) {
        this.descricao = descricao;
    }
}
