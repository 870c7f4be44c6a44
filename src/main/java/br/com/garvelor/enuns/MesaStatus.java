/*
 * Three table states, each paired with a one-letter code kept in a private field.
 */
package br.com.garvelor.enuns;

public enum MesaStatus {
    LIVRE("L"),
    ABERTA("E"),
    PEDIDO_COZINHA_PRONTO("C");

    private String descricao;

    private MesaStatus(String descricao) {
        this.descricao = descricao;
    }
}
