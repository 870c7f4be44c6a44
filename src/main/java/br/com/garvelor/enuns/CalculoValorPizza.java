/*
 * Two choices for pricing a pizza, each paired with a two-letter code held in a private field.
 */
package br.com.garvelor.enuns;

public enum CalculoValorPizza {
    RATEIO_VALORES("RA"),
    PIZZA_MAIOR_VALOR("MV");

    private String descricao;

    private CalculoValorPizza(String descricao) {
        this.descricao = descricao;
    }
}
