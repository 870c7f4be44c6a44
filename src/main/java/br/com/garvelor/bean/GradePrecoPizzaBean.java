/*
 * One row of the pizza price grid: a size id, a product id, a price and the size's description.
 * The order screen picks the first row matching both the size and the product, and uses its price
 * only when it is above zero.
 */
package br.com.garvelor.bean;

/**
 * Price of a product for one pizza size (table GRADE_PRECO_PIZZA).
 */
public class GradePrecoPizzaBean {
    private int id_tamanho;
    private int idProduto;
    private double preco;
    private String descTamanho;

    public int getId_tamanho() {
        return id_tamanho;
    }

    public void setId_tamanho(int id_tamanho) {
        this.id_tamanho = id_tamanho;
    }

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public String getDescTamanho() {
        return descTamanho;
    }

    public void setDescTamanho(String descTamanho) {
        this.descTamanho = descTamanho;
    }
}
