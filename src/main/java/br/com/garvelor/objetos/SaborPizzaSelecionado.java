/*
 * Serializable bean for one selected pizza flavor. It holds a size id and a size index, a flavor
 * id and name, a double price and a quantity kept as a String. Every field has a plain getter and
 * setter with no checks, so values arrive exactly as callers set them.
 */
package br.com.garvelor.objetos;

import java.io.Serializable;

public class SaborPizzaSelecionado implements Serializable {

    //Classe para tratar sabores para pizzas
    private int id_tam_pizza;
    /**
     * Quantity is stored as text, so a caller must parse it before doing any arithmetic with it.
     */
    private String quantidade;
    private String sabor;
    private double preco;
    private int id_sabor;
    /**
     * A separate index of the size, distinct from id_tam_pizza; both ints stay 0 until they are
     * set.
     */
    private int indice_tamanho;

    public int getId_tam_pizza() {
        return id_tam_pizza;
    }

    public void setId_tam_pizza(int id_tam_pizza) {
        this.id_tam_pizza = id_tam_pizza;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }

    public String getSabor() {
        return sabor;
    }

    public void setSabor(String sabor) {
        this.sabor = sabor;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public int getId_sabor() {
        return id_sabor;
    }

    public void setId_sabor(int id_sabor) {
        this.id_sabor = id_sabor;
    }

    public int getIndice_tamanho() {
        return indice_tamanho;
    }

    public void setIndice_tamanho(int indice_tamanho) {
        this.indice_tamanho = indice_tamanho;
    }
}
