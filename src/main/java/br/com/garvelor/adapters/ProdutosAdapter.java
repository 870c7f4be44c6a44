/*
 * Feeds a list view with one two-line row per product: the description on top and the sale price
 * with two decimals below. getItemId returns the product's own id rather than the position, so a
 * click listener's id argument names the product directly.
 */
package br.com.garvelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.dao.Util;

import java.util.List;

/**
 * Lista de produtos da pesquisa (ProdutosActivity): descrição e preço; getItem devolve o ProdutoBean.
 */
public class ProdutosAdapter extends BaseAdapter {

	private List<ProdutoBean> lista;
	private Context contexto;

	public ProdutosAdapter(List<ProdutoBean> lista, Context contexto) {
		this.lista = lista;
		this.contexto = contexto;
	}

	public int getCount() {
		return lista.size();
	}

	public Object getItem(int posicao) {
		return lista.get(posicao);
	}

	public long getItemId(int posicao) {
		// Two entries for the same product report the same id.
		return lista.get(posicao).getId();
	}

	public View getView(int posicao, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(contexto).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ProdutoBean produto = lista.get(posicao);
		((TextView) view.findViewById(android.R.id.text1)).setText(produto.getDescricao());
		((TextView) view.findViewById(android.R.id.text2)).setText(Util.formatFloat("0.00", produto.getPreco_venda(), true));
		return view;
	}
}
