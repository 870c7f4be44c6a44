package br.com.garvelor.bean;

/**
 * Favourite product (table FAVORITOS); an id above zero means the product is a favourite.
 */
public class Prod_FavoritosBean {
    /**
     * Zero when the product has no FAVORITOS row; Database.getProdutos marks a product as
     * favourite only when this is above zero.
     */
    private int id;
    private int id_produto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_produto() {
        return id_produto;
    }

    public void setId_produto(int id_produto) {
        this.id_produto = id_produto;
    }
}
