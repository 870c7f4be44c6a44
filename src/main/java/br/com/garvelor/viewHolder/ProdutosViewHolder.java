/*
 * Caches the image, text, button and layout views of one product row in a RecyclerView list. Each
 * view is found by id once in the constructor, and binding code then uses the public fields
 * directly instead of searching the view tree again.
 */
package br.com.garvelor.viewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.garvelor.bar_e_restaurante.R;

public class ProdutosViewHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor does not set this, so it holds 0 until other code assigns it.
     */
    public int posicao;
    public ImageView imgFavorito;
    public ImageView fotoProduto;
    public TextView txvDescricao;
    public TextView txvObservacao;
    public TextView txtQtdProd;
    public TextView txvPreco;
    public Button btnObsItem;
    public Button btnTamPizza;
    public LinearLayout gridTamPizza;
    public LinearLayout cardProds;
    public LinearLayout layoutContainer;

    public ProdutosViewHolder(View itemView) {
        super(itemView);
        imgFavorito = (ImageView) itemView.findViewById(R.id.imgFavorito);
        fotoProduto = (ImageView) itemView.findViewById(R.id.fotoProduto);
        txvDescricao = (TextView) itemView.findViewById(R.id.txvDescricao);
        txvObservacao = (TextView) itemView.findViewById(R.id.txvObservacao);
        txtQtdProd = (TextView) itemView.findViewById(R.id.txtQtdProd);
        txvPreco = (TextView) itemView.findViewById(R.id.txvPreco);
        // findViewById returns null when the inflated layout lacks the id, and the cast lets null
        // through, so a field can be null for a layout without that view.
        btnObsItem = (Button)itemView.findViewById(R.id.btnObsItem);
        btnTamPizza = (Button)itemView.findViewById(R.id.btnTamPizza);
        cardProds = (LinearLayout)itemView.findViewById(R.id.cardProds);
        layoutContainer = (LinearLayout)itemView.findViewById(R.id.layoutContainer);
    }


}
