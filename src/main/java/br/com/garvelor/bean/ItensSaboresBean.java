/*
 * Plain holder of seven values, namely five ints, a double preco and a String desc_tamanho, set
 * and read through getters and setters with no checks and no derived values.
 */
package br.com.garvelor.bean;

public class ItensSaboresBean {
    private int id;
    private int nitem;
    private int id_sabores;
    private int num_cardapio;
    private double preco;
    /**
     * desc_tamanho and indice_tamanho are independent fields: setting one does not update the
     * other, and desc_tamanho stays null until it is set.
     */
    private String desc_tamanho;
    private int indice_tamanho;

    public String getDesc_tamanho() {
        return desc_tamanho;
    }

    public void setDesc_tamanho(String desc_tamanho) {
        this.desc_tamanho = desc_tamanho;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNitem() {
        return nitem;
    }

    public void setNitem(int nitem) {
        this.nitem = nitem;
    }

    public int getId_sabores() {
        return id_sabores;
    }

    public void setId_sabores(int id_sabores) {
        this.id_sabores = id_sabores;
    }

    public int getNum_cardapio() {
        return num_cardapio;
    }

    public void setNum_cardapio(int num_cardapio) {
        this.num_cardapio = num_cardapio;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public int getIndice_tamanho() {
        return indice_tamanho;
    }

    public void setIndice_tamanho(int indice_tamanho) {
        this.indice_tamanho = indice_tamanho;
    }
}
