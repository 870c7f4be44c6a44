/*
 * Feeds a list view with one two-line row per selected pizza flavour: quantity and flavour name on
 * the first line, price with two decimals on the second. The adapter keeps a reference to the list
 * it was given rather than a copy, so edits to that list appear once the list view is told to
 * refresh.
 */
package br.com.garvelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.garvelor.dao.Util;
import br.com.garvelor.objetos.SaborPizzaSelecionado;

import java.util.List;

/**
 * Sabores lançados na pizza (DadosItemPizzaActivity): quantidade e sabor, e o preço abaixo.
 */
public class ItensSaboresPizzaAdapter extends BaseAdapter {

	private List<SaborPizzaSelecionado> lista;
	private Context contexto;

	public ItensSaboresPizzaAdapter(List<SaborPizzaSelecionado> lista, Context contexto) {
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
		// The row id is only the position, so ids shift whenever entries are added or removed.
		return posicao;
	}

	public View getView(int posicao, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(contexto).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SaborPizzaSelecionado sabor = lista.get(posicao);
		((TextView) view.findViewById(android.R.id.text1)).setText(sabor.getQuantidade() + "  " + sabor.getSabor());
		((TextView) view.findViewById(android.R.id.text2)).setText(Util.formatFloat("0.00", sabor.getPreco(), true));
		return view;
	}
}
