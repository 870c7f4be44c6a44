/*
 * Product groups, each carrying a public integer numbered 1 to 8 in declaration order, for example
 * PIZZAS is 3.
 */
package br.com.garvelor.enuns;

public enum GrupoProdutos {
    REFEICOES(1),
    BEBIDAS(2),
    PIZZAS(3),
    DIVERSOS(4),
    FAVORITOS(5),
    LANCHES(6),
    PORCOES(7),
    SOBREMESAS(8);

    public int grupo;

    private GrupoProdutos(int grupo) {
        this.grupo = grupo;
    }
}
