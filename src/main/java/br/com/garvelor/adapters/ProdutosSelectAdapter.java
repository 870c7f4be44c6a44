/*
 * Lists products for a table's sale, from either a cursor or a list of ProdutoBean, one inflated
 * row per product. Each row shows the description, the price, a favorite star, a quantity with
 * plus and minus buttons, an observation and an add button. Quantity and observation are written
 * through ProdutoDAO and read back by id every time a row is built, so the screen shows what is
 * stored. Each change calls notifyDataSetChanged, which rebuilds every row. The add button hands
 * the product, re-read from storage, to SelectItensVenda.adicionaItemVenda together with this
 * adapter.
 */
package br.com.garvelor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bean.Prod_FavoritosBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.ProdutosSelecionados;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.util.ToastMessage;

import java.text.NumberFormat;
import java.util.List;

public class ProdutosSelectAdapter extends BaseAdapter {
	private AlertDialog alertDialog;
	private Context contexto;
	private List<ProdutoBean> lista;
	private View vInflater;
	private double TotalItem;
	private double fPreco;
	private double TotOld;
	private EditText txtQtdItemSelect;
	private EditText txtUnitarioItemSelect;
	private TextView txtObsItemSelect;
	private EditText result;
	private ViewGroup grupo;
	private ProdutosSelecionados produto;
	private int id_mesa;
	private boolean add = false;
	private boolean clicouBotao = false;
	private TextView txvCodProd;
	private TextView txvDescProd;
	private TextView txvPrecoProd;
	private TextView txvUnidProd;
	private int iPosition;

	private ImageView btnAdicionar;
	/**
	 * Source rows when built by the cursor constructor; when set it takes precedence over lista
	 * everywhere.
	 */
	private Cursor dados;
	private ProdutoDAO produtoDAO;
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private double TotSelecionado;

	/**
	 * Query type; only when it is non-null is the cursor re-queried after a favorite toggle.
	 */
	private String tipo;

	private SelectItensVenda activity;


	/**
	 * List form: rows are the list's own beans, so quantity and favorite changes made in getView
	 * mutate the list entries.
	 */
	public ProdutosSelectAdapter(List<ProdutoBean> lista, Context contexto, int id_mesa, SelectItensVenda activity) {
		this.lista = lista;
		this.contexto = contexto;
		TotSelecionado = 0;
		this.id_mesa = id_mesa;
		this.activity = activity;
		this.produtoDAO = new ProdutoDAO(contexto);
	}


	/**
	 * Cursor form: columns read by index are 0 id, 1 description, 2 price, 3 pizza flag, 4 group,
	 * 6 favorite flag, 7 selected quantity and 8 observation. Quantities are formatted with no decimals, so 2.5
	 * would show as "2".
	 */
	public ProdutosSelectAdapter(Cursor dados, Context contexto, int id_mesa, SelectItensVenda activity, String tipo) {
		this.dados = dados;
		this.contexto = contexto;
		TotSelecionado = 0;
		this.id_mesa = id_mesa;
		this.activity = activity;
		this.tipo = tipo;
		this.produtoDAO = new ProdutoDAO(contexto);
		this.numberFormat.setMaximumFractionDigits(0);
	}

	/**
	 * A cursor wins over the list, and neither gives zero rows.
	 */
	public int getCount() {
		if (dados != null) {
			return dados.getCount();
		} else if (lista != null) {
			return lista.size();
		}
		return 0;
	}

	/**
	 * Moves the shared cursor and fills only id, description, favorite, price and the pizza flag;
	 * quantity, group and observation stay at the bean defaults.
	 */
	public Object getItem(int position) {
		if (dados != null) {
			dados.moveToPosition(position);
			ProdutoBean produtoBcTemp = new ProdutoBean();
			produtoBcTemp.setId(dados.getInt(0));
			produtoBcTemp.setDescricao(dados.getString(1));
			produtoBcTemp.setFavorito(dados.getString(6));
			produtoBcTemp.setPreco_venda(dados.getDouble(2));
			produtoBcTemp.setPizza(dados.getString(3));
			return produtoBcTemp;
		}
		return lista.get(position);
	}

	/**
	 * The id is the row position, not the product id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is not reused, so listeners and tags
	 * always belong to the current position.
	 */
	public View getView(int posicao, View convertView, ViewGroup parent) {
		ProdutoBean produtoBean = new ProdutoBean();
		if (dados != null) {
			dados.moveToPosition(posicao);
			produtoBean.setId(dados.getInt(0));
			produtoBean.setDescricao(dados.getString(1));
			produtoBean.setFavorito(dados.getString(6));
			produtoBean.setPreco_venda(dados.getDouble(2));
			produtoBean.setQtd_selecionado(dados.getInt(7));
			produtoBean.setPizza(dados.getString(3));
			produtoBean.setClass_grupo(dados.getString(4));
			produtoBean.setObservacao(dados.getString(8));
		} else {
			produtoBean = lista.get(posicao);
		}

		
		// This stored copy, not cursor column 7, supplies the displayed quantity and the
		// observation.
		ProdutoBean produtoBeanTemp = produtoDAO.getById(produtoBean.getId());

		vInflater = ((LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.model_select_itens_venda, null);
		// The row and the star take the position as their view id; the star's click uses it to
		// move the cursor back to this row.
		vInflater.setId(posicao);
		ImageView btnEditObs = (ImageView) vInflater.findViewById(R.id.btnEditObs);
		TextView txvDescProd = (TextView) vInflater.findViewById(R.id.txvDescProd);
		final ImageView imgFavoritos = (ImageView) vInflater.findViewById(R.id.imgFavoritos);
		EditText txtObsItem = (EditText) vInflater.findViewById(R.id.txtObsItem);
		imgFavoritos.setId(posicao);
		final ImageView btnAdd = (ImageView) vInflater.findViewById(R.id.btnAdd);
		final ImageView btnMenos = (ImageView) vInflater.findViewById(R.id.btnMenos);
		this.btnAdicionar = (ImageView) vInflater.findViewById(R.id.btnAdicionar);

		final EditText txtQtd = (EditText) vInflater.findViewById(R.id.txtQtd);

		// The dialog's Salvar writes to this stored copy, so the saved observation carries the
		// stored quantity and fields.
		txtObsItem.setTag(produtoBeanTemp);
		txtObsItem.setText(produtoBeanTemp.getObservacao());

		btnEditObs.setTag(txtObsItem);

		btnEditObs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final EditText txtObs = (EditText) v.getTag();
				String xObs = txtObs.getText().toString();
				final ProdutoBean pr = (ProdutoBean) txtObs.getTag();

				AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
				builder.setTitle("Lançar Observação no item");

				View viewObs = ((Activity) contexto).getLayoutInflater().inflate(R.layout.model_edit_obs, null);

				builder.setView(viewObs);

				final EditText txtEditObs = (EditText) viewObs.findViewById(R.id.txtEditObs);
				txtEditObs.setText(xObs);

				builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pr.setObservacao(txtEditObs.getText().toString());
						produtoDAO.update(pr);
						notifyDataSetChanged();
						// alertDialog always holds the most recently opened dialog, and Salvar
						// dismisses that one.
						alertDialog.dismiss();
					}

				});

				alertDialog = builder.create();
				alertDialog.show();
			}
		});
		// The observation field is read-only, so it can only be changed through the dialog.
		txtObsItem.setFocusable(false);
		txtObsItem.setCursorVisible(false);
		txtObsItem.setKeyListener(null);
		txtObsItem.setBackgroundColor(Color.TRANSPARENT);

		txtQtd.setTag(produtoBean);
		this.btnAdicionar.setTag(produtoBean);


		this.btnAdicionar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped button is disabled before adding, which blocks a double tap from adding
				// the item twice; the row is inflated again, and so enabled again, on the next
				// refresh.
				v.setEnabled(false);
				v.setClickable(false);

				ProdutoBean produtoBcTemp = (ProdutoBean) v.getTag();

				// Re-reading by id makes the add use the latest stored quantity and observation,
				// not the values captured when the row was built.
				produtoBcTemp = produtoDAO.getById(produtoBcTemp.getId());

				AdicionarItemMesa(produtoBcTemp);
			}
		});

		// A stored 0 is shown as "1", which matches AdicionarItemMesa sending 1 for a 0 quantity;
		// a stored 3 shows "3".
		if (produtoBeanTemp.getQtd_selecionado() > 0) {
			txtQtd.setText(numberFormat.format(produtoBeanTemp.getQtd_selecionado()));
		} else {
			txtQtd.setText("1");
		}
		btnAdd.setTag(txtQtd);
		btnMenos.setTag(txtQtd);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editQtd = (EditText) v.getTag();
				ProdutoBean produtoBcTemp = (ProdutoBean) editQtd.getTag();

				// Products flagged "C" cannot have their quantity changed here.
				if ("C".equals(produtoBcTemp.getPizza())){
					new ToastMessage(contexto, "Função não permitida para produto de cozinha");
				}else {
					ProdutoBean prod = produtoDAO.getById(produtoBcTemp.getId());
					double qtd = prod.getQtd_selecionado();
					// A stored 0 counts as 1, so the first tap gives 2; a stored 2 becomes 3. The
					// new value is set on the row bean and saved through it.
					if (qtd == 0) {
						qtd = 1;
					}
					qtd += 1;
					produtoBcTemp.setQtd_selecionado(qtd);
					produtoDAO.update(produtoBcTemp);
					notifyDataSetChanged();
				}
			}
		});

		btnMenos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editQtd = (EditText) v.getTag();
				ProdutoBean produtoBcTemp = (ProdutoBean) editQtd.getTag();

				if ("C".equals(produtoBcTemp.getPizza())) {
					new ToastMessage(contexto, "Função não permitida para produto de cozinha");
				} else {
					ProdutoBean prod = produtoDAO.getById(produtoBcTemp.getId());
					double qtd = prod.getQtd_selecionado();
					// The quantity never goes below 1: a stored 0 or 1 saves 1, and a stored 3
					// saves 2.
					if (qtd == 0) {
						qtd = 1;
					}
					if (qtd > 1) {
						qtd -= 1;
					}
					produtoBcTemp.setQtd_selecionado(qtd);
					produtoDAO.update(produtoBcTemp);
					notifyDataSetChanged();
				}
			}
		});

		txvDescProd.setTag(produtoBean);
		txvDescProd.setText(produtoBean.getDescricao());

		// The favorite flag is trimmed before it is compared with "S".
		if ("S".equals(produtoBean.getFavorito().trim())) {

			imgFavoritos.setImageDrawable((((Activity) contexto).getResources().getDrawable(R.drawable.ic_star_active)));
		} else {

			imgFavoritos.setImageDrawable((((Activity) contexto).getResources().getDrawable(R.drawable.ic_star_inactive)));
		}

		imgFavoritos.setTag(produtoBean);
		imgFavoritos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ProdutoBean prod = (ProdutoBean) v.getTag();

				ImageView img = (ImageView) v;

				Prod_FavoritosDAO dao = new Prod_FavoritosDAO(contexto);
				ProdutoDAO pdao = new ProdutoDAO(contexto);
				// The cursor is aligned with this row before the toggle.
				if (dados != null) {
					dados.moveToPosition(img.getId());
				}
				int id = prod.getId();

				if (prod.getFavorito().trim().equalsIgnoreCase("S")) {
					dao.deletebyIdProd(id);

					prod.setFavorito("N");

					pdao.update(prod);

					// The cursor is closed and replaced with a fresh query of the same type, so
					// rebuilt rows read the updated favorite column.
					if (tipo != null) {
						dados.close();
						dados = pdao.getbyCursorTipo(tipo);
					}

					Prod_FavoritosDAO pfDao = new Prod_FavoritosDAO(contexto);
					pfDao.deletebyIdProd(prod.getId());

				} else {

					Prod_FavoritosBean bean = new Prod_FavoritosBean();
					bean.setId_produto(id);
					dao.insert(bean);

					prod.setFavorito("S");

					pdao.update(prod);

					if (tipo != null) {
						dados.close();
						dados = pdao.getbyCursorTipo(tipo);
					}

					Prod_FavoritosDAO pfDao = new Prod_FavoritosDAO(contexto);
					Prod_FavoritosBean pf = new Prod_FavoritosBean();
					pf.setId_produto(prod.getId());
					pfDao.insert(pf);
				}

				notifyDataSetChanged();
			}
		});

		TextView txvPrecoProd = (TextView) vInflater.findViewById(R.id.txvPrecoProd);
		// The price is formatted with the "0.00" pattern through Util.formatFloat.
		txvPrecoProd.setText(Util.formatFloat("0.00", produtoBean.getPreco_venda(), true));

		return vInflater;
	}

	/**
	 * A quantity of 0 is raised to 1 before the product goes to the activity; the adapter itself
	 * is passed along as well.
	 */
	private void AdicionarItemMesa(ProdutoBean produtoBcTemp) {

		if (produtoBcTemp.getQtd_selecionado() == 0) {
			produtoBcTemp.setQtd_selecionado(1);
		}
		activity.adicionaItemVenda(produtoBcTemp.getId(), produtoBcTemp.getPreco_venda(), produtoBcTemp.getDescricao(), produtoBcTemp.getQtd_selecionado(), this);
	}

	/**
	 * Saves the text as the bean's observation on every edit, writing it through ProdutoDAO each
	 * time.
	 */
	class EditTextWatcher implements TextWatcher {

		private ProdutoBean produtoBean;

		public EditTextWatcher(ProdutoBean produtoBean) {
			this.produtoBean = produtoBean;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String texto = s.toString();
			produtoBean.setObservacao(texto);
			produtoDAO.update(produtoBean);
		}
	}

	/**
	 * Returns the add button of the row built most recently, because every getView call overwrites
	 * the field.
	 */
	public ImageView getBtnAdicionar() {
		return btnAdicionar;
	}


}
