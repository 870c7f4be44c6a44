/*
 * Shows each restaurant table as a row with its description, an image, a consumption total when
 * positive, and a status text whose wording and colour depend on a one-letter status code. Rows
 * are built only from the MesaBean at that position; nothing is written back to the list. The
 * constructor also sets up the number format and configures an indeterminate progress dialog with
 * a title, a message and an icon.
 */
package br.com.garvelor.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bean.MesaBean;

import java.text.NumberFormat;
import java.util.List;

public class PrincipalAdapter extends BaseAdapter {

	private Context contexto;
	private NumberFormat numberFormat;
	private List<MesaBean> lista;
	private MesaBean mesa;
	private LinearLayout lwtOpcoes;
	private Button btnLancarConsumo;
	private Button btnImprimirConsumo;
	private Button btnAbrirComanda;
	private Button btnConfirmaEntregaPedido;
	private ProgressDialog pgBar;
	private boolean errorGarcon = false;

	private String xErro = "";

	public PrincipalAdapter(Context contexto, List<MesaBean> lista) {
		
		this.contexto = contexto;
		this.lista = lista;
		
		// Two fixed fraction digits, so a total of 12.5 is shown as Consumo R$ 12.50, with
		// separators taken from the default locale.
		this.numberFormat = NumberFormat.getNumberInstance();			
		this.numberFormat.setMinimumFractionDigits(2);
		this.numberFormat.setMaximumFractionDigits(2);
		
		// The dialog is built from the constructor's Context, so that Context must be able to host
		// dialogs.
		pgBar = new ProgressDialog(contexto);
		pgBar.setMessage("Aguarde atualizando status");
		pgBar.setTitle("Bar e Restaurante");
		pgBar.setIcon(R.drawable.ampulheta);
		pgBar.setIndeterminate(true);		
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int posicao) {
		return lista.get(posicao);
	}

	@Override
	public long getItemId(int id) {
		// The item id is simply the position passed in.
		return id;
	}

	@Override
	public View getView(final int posicao, View arg1, ViewGroup arg2) {
	
		// The mesa field is replaced on every call and holds the table bound most recently.
		mesa = lista.get(posicao);
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View linear = inflater.inflate(R.layout.model_menu_principal, null); //resgata as views do .xml
		
	    ImageView img = (ImageView) linear.findViewById(R.id.imgMesa);
	    TextView txvDescMesa = (TextView) linear.findViewById(R.id.txvDescMesa);
		TextView txvTotComanda = (TextView) linear.findViewById(R.id.txvTotComanda);
		TextView txvStatusMesa = (TextView) linear.findViewById(R.id.txvStatusMesa);
		LinearLayout layout = (LinearLayout) linear.findViewById(com.google.android.material.R.id.container);
		
		
		// A total of zero or below leaves the text empty; for example, 35 becomes Consumo R$
		// 35.00.
		if (mesa.getValorComanda() > 0){
		  txvTotComanda.setText("Consumo R$ " + numberFormat.format(mesa.getValorComanda()));
		}else{
		  txvTotComanda.setText("");
		}

		// getStatus is trimmed before comparison, so it must not be null. "L" shows black Mesa
		// Livre, "C" shows red Pedido pronto and "E" shows red Consumindo, all with the same
		// image. Any other code leaves the layout's defaults.
		if ("L".equals(mesa.getStatus().trim())){
			img.setImageResource(R.drawable.mesa_livre);
			txvStatusMesa.setText("Mesa Livre");
			txvStatusMesa.setTextColor(Color.BLACK);
			
		}else if ("C".equals(mesa.getStatus().trim())){
				img.setImageResource(R.drawable.mesa_livre);
				txvStatusMesa.setText("Pedido pronto");
				txvStatusMesa.setTextColor(Color.RED);		
				
			}else if ("E".equals(mesa.getStatus().trim())){
				img.setImageResource(R.drawable.mesa_livre);
				txvStatusMesa.setText("Consumindo");
				txvStatusMesa.setTextColor(Color.RED);		
				
			}
			
		// The description is set for every status, including codes that match none of the
		// branches.
		txvDescMesa.setText(mesa.getDescricao());		
		return linear;
  }
	
}
