package br.com.garvelor.bean;

/**
 * Type of ProdutosSelectAdapter's produto field; it carries no data.
 */
public class ProdutosSelecionados {
}
