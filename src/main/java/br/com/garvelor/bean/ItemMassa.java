/*
 * Carries a table id, a waiter id and a list of ProdutoBean, and renders them as one line of text
 * in toString. The product list starts empty, and setProdutos replaces it as a whole.
 */
package br.com.garvelor.bean;

import java.util.ArrayList;
import java.util.List;

public class ItemMassa {
    private int idMesa;
    private int idGarcom;
    private List<ProdutoBean> produtos = new ArrayList<ProdutoBean>();

    public int getIdMesa() {
        return idMesa;
    }

    public void setIdMesa(int idMesa) {
        this.idMesa = idMesa;
    }

    public int getIdGarcom() {
        return idGarcom;
    }

    public void setIdGarcom(int idGarcom) {
        this.idGarcom = idGarcom;
    }

    public List<ProdutoBean> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoBean> produtos) {
        this.produtos = produtos;
    }

    @Override
    public String toString() {
        // Each product's id, description, price and total_item are appended back to back with no
        // separator between products, and "[id_produto]" has no space before the id; with no
        // products, the result ends right after "[produtos] ".
        StringBuilder produtos = new StringBuilder();
        for (ProdutoBean produto : this.produtos) {
            produtos.append("[id_produto]"
                    + String.valueOf(produto.getId())
                    + "[descricao] "
                    + produto.getDescricao()
                    + "[preco_venda] "
                    + String.valueOf(produto.getPreco_venda())
                    + "[total_item] "
                    + String.valueOf(produto.getTotal_item()));
        }

        // For idMesa 4 and idGarcom 2, the text starts "[idMesa] 4 [idGarcom] 2 [produtos] ".
        return "[idMesa] "
                + String.valueOf(idMesa)
                + " [idGarcom] "
                + String.valueOf(idGarcom)
                + " [produtos] "
                + produtos.toString();
    }
}
