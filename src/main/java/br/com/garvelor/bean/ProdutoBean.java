/*
 * Holds one product's menu data and price, the quantity the user picked, and a Bitmap. Two values
 * are derived instead of stored as given: setQtd_selecionado recomputes total_item from
 * preco_venda, and setxPreco builds xPreco from preco_venda, so preco_venda has to be set before
 * either setter. getFavorito and getObservacao return an empty string in place of null, while
 * toString prints the raw fields.
 */
package br.com.garvelor.bean;

import android.graphics.Bitmap;

import br.com.garvelor.dao.Util;

public class ProdutoBean {
    private int id;
    private String RES_CODIGO_CARDAPIO;
    private String descricao;
    private double preco_venda;
    private double qtd_selecionado;
    private double total_item;
    private String obsItem;
    private String pizza;
    private String class_grupo;
    /**
     * xPreco holds preco_venda as text, and favorito is a String that getFavorito never returns as
     * null.
     */
    private String xPreco, favorito;
    private String observacao;
    private int tamanhoPizza;
    private Bitmap bitmap;
    private boolean selecionado;

    public String getxPreco() {
        return xPreco;
    }

    public void setxPreco(String xPreco) {
        // Formats the current preco_venda with pattern 0.00 through Util.formatFloat, not the
        // value passed in; a later setPreco_venda leaves xPreco unchanged.
        this.xPreco = Util.formatFloat("0.00", preco_venda, true);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRES_CODIGO_CARDAPIO() {
        return RES_CODIGO_CARDAPIO;
    }

    public void setRES_CODIGO_CARDAPIO(String RES_CODIGO_CARDAPIO) {
        this.RES_CODIGO_CARDAPIO = RES_CODIGO_CARDAPIO;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getPreco_venda() {
        return preco_venda;
    }

    public void setPreco_venda(double preco_venda) {
        this.preco_venda = preco_venda;
    }

    public String getPizza() {
        return pizza;
    }

    public void setPizza(String pizza) {
        this.pizza = pizza;
    }

    public double getQtd_selecionado() {
        return qtd_selecionado;
    }

    public void setQtd_selecionado(double qtd_selecionado) {
        this.qtd_selecionado = qtd_selecionado;
        // total_item becomes preco_venda times the quantity, passed through Util.arredondar with 2
        // and 1; for a price of 12.5 and a quantity of 3, the product handed over is 37.5.
        // Changing preco_venda afterwards does not update total_item, and setTotal_item can
        // overwrite it directly.
        this.setTotal_item(Util.arredondar((preco_venda * qtd_selecionado),2,1));
    }

    public double getTotal_item() {
        return total_item;
    }

    public void setTotal_item(double total_item) {
        this.total_item = total_item;
    }

    public String getObsItem() {
        return obsItem;
    }

    public void setObsItem(String obsItem) {
        this.obsItem = obsItem;
    }

    public String getClass_grupo() {
        return class_grupo;
    }

    public void setClass_grupo(String class_grupo) {
        this.class_grupo = class_grupo;
    }

    public String getFavorito() {

        String xFavorito;

        // A null favorito comes back as an empty string, while the field itself stays null.
        if(favorito == null){
            xFavorito = "";
        }else{
            xFavorito = favorito;
        }

        return xFavorito;
    }

    public void setFavorito(String favorito) {
        this.favorito = favorito;
    }

    public String getObservacao() {
        return this.observacao == null ? "":this.observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getTamanhoPizza() {
        return tamanhoPizza;
    }

    public void setTamanhoPizza(int tamanhoPizza) {
        this.tamanhoPizza = tamanhoPizza;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null favorito or observacao shows as null here even though
        // their getters return an empty string; the bitmap prints through its own toString.
        return "ProdutoBean{" +
                "id=" + id +
                ", RES_CODIGO_CARDAPIO='" + RES_CODIGO_CARDAPIO + '\'' +
                ", descricao='" + descricao + '\'' +
                ", preco_venda=" + preco_venda +
                ", qtd_selecionado=" + qtd_selecionado +
                ", total_item=" + total_item +
                ", obsItem='" + obsItem + '\'' +
                ", pizza='" + pizza + '\'' +
                ", class_grupo='" + class_grupo + '\'' +
                ", xPreco='" + xPreco + '\'' +
                ", favorito='" + favorito + '\'' +
                ", observacao='" + observacao + '\'' +
                ", tamanhoPizza=" + tamanhoPizza +
                ", bitmap=" + bitmap +
                '}';
    }
}
