/*
 * Caches the child views of one table card in a RecyclerView list, finding each by id once so that
 * binding code can fill them directly.
 */
package br.com.garvelor.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garvelor.bar_e_restaurante.R;

public class MesasViewHolder extends RecyclerView.ViewHolder {

    public ImageView imagem;
    public RelativeLayout container;
    public TextView txvDescricao;
    public TextView txvNomeCliente;
    public CardView cardViewMesa;
    public TextView txvNumComanda;

    public MesasViewHolder(View itemView) {
        super(itemView);

        imagem = (ImageView) itemView.findViewById(R.id.imgMesa);
        // This id comes from the Material library's resource class rather than the app's own R, so
        // it matches only a view in the item layout that uses that shared id.
        container = (RelativeLayout) itemView.findViewById(com.google.android.material.R.id.container);
        txvDescricao = (TextView) itemView.findViewById(R.id.txvDescMesa);
        txvNomeCliente = (TextView) itemView.findViewById(R.id.txvNomeCliente);
        cardViewMesa = (CardView)itemView.findViewById(R.id.cardViewMesa);
        txvNumComanda = itemView.findViewById(R.id.txvNumComanda);
    }


}
