/*
 * Builds the rows for the items of a comanda, each showing a product image from ImagemDAO, the
 * quantity, the total, an observation, a cancelled marker, the launch date and time, and the
 * waiter name looked up through GarcomDAO. The constructor needs the Context to be an Activity
 * whose Application is GlobalUtil, because it reads the configured waiter id from there. Every
 * getView inflates a new row and makes two DAO lookups for that item.
 */
package br.com.garvelor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.util.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class ItensComandaAdapter extends BaseAdapter {

	private List<ItemComandaBean> lista;
	private Context contexto;
	private AlertDialog alerta;
	private ProgressDialog pgBar;
	private int iNitem;
	private EditText txtGravaObs;
	private String xObs="";
	private int id_view;
	private TextView txvDataHora;
	private SimpleDateFormat dateTimeFormat;
	private ImageView imageProd;
	private TextView txvGarcom;
	private ImagemDAO imageDAO;
	private GarcomDAO garcomDAO;
	private int idGarcom;
	private SelectItensVenda selectItensVenda;
	private int id_comanda;
	private boolean excluir;

	public ItensComandaAdapter( List<ItemComandaBean> lista, Context contexto ) {
		
	    this.lista = lista;
	    this.contexto = contexto;
	    this.selectItensVenda= selectItensVenda;
	    this.imageDAO = new ImagemDAO(contexto);
	    this.garcomDAO = new GarcomDAO(contexto);
	    // This throws ClassCastException if contexto is not an Activity or its Application is not
	    // a GlobalUtil.
	    this.idGarcom = ((GlobalUtil) ((Activity) contexto).getApplication()).getConfigBean().getId_garcom();
	    // Day/month/year followed by 24-hour hours:minutes, used for the launch timestamp shown on
	    // each row.
	    this.dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	}

	@Override
	public int getCount() {
	return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemComandaBean item = lista.get(position);
		
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		View linear = inflater.inflate(R.layout.model_itens_comanda, null); //resgata as views do .xml

		// id_comanda is overwritten on every bind, so it ends up holding the id of the item bound
		// most recently.
		id_comanda = item.getId();
		// The row id holds the item number only briefly; it is replaced by the position just
		// before the row is returned.
		linear.setId(item.getNitem());
		
	    TextView txvQtdItem = (TextView) linear.findViewById(R.id.txvQtdItem);
		TextView txvDescItem = (TextView) linear.findViewById(R.id.txvDescItem);
		TextView txvTotItem = (TextView) linear.findViewById(R.id.txvTotItem);
		TextView txvObsItem = (TextView) linear.findViewById(R.id.txvObsItem);
		TextView txvCancelItem = (TextView) linear.findViewById(R.id.txvCancelItem);
		TextView txvGarcom = (TextView) linear.findViewById(R.id.txvGarcom);
		TextView txvDataHora = (TextView) linear.findViewById(R.id.txvDataHora);
		ImageView imageProd  = (ImageView) linear.findViewById(R.id.imageProd);
		
		Bitmap tempImage = imageDAO.getImageProd(item.getId_produto());
		
		// If no image is stored for the product, a placeholder drawable is shown instead.
		if ( tempImage == null) {
			imageProd.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_no_foto_light));
		} else {
		  imageProd.setImageBitmap(tempImage);	
		}
		
			
		// The marker appears only when the trimmed flag equals "C", so a value such as "C " counts
		// as cancelled, while null or any other value leaves the text blank.
		if (item.getFlag() != null){	
			if (item.getFlag().trim().equals("C")){ //Verifica se foi cancelado
				txvCancelItem.setText("[Cancelado]");

			}else{
				txvCancelItem.setText("");
			}
		}else{
			txvCancelItem.setText("");
		}
		
        txvDescItem.setText(item.getDescricao());//resgata descricao
        txvQtdItem.setText(Util.formatFloat("0.00", item.getQuantidade(), false));//resgata quantidade
        txvTotItem.setText(Util.formatFloat("0.00", item.getTotal(), true));//resgata Total
        txvObsItem.setText(item.getObservacao()); //resgata Observacao do prd	
        
        // A null launch date gives an empty field instead of throwing from format.
        if ( item.getDataLancto() != null) {
        	txvDataHora.setText(dateTimeFormat.format(item.getDataLancto()));	
		} else {
			txvDataHora.setText("");
		}
        
        // The result of GetById is dereferenced directly, so every item's idGarcom must resolve to
        // a waiter.
        txvGarcom.setText(garcomDAO.GetById(item.getIdGarcom()).getNome());
        	
        	if (item.getObservacao() == null || "".equals(item.getObservacao())){ //, se está vazia, 
        	    // INVISIBLE still keeps the field's space in the row layout, whereas GONE would
        	    // remove it.
        	    txvObsItem.setVisibility(View.INVISIBLE);//esconde o campo TextView
        	}

		// Both branches apply white, so every row has the same background whatever its position.
		if (position % 2 == 0 ) {
		    linear.setBackgroundColor(Color.rgb(255, 255, 255));
		}else{
		   linear.setBackgroundColor(Color.rgb(255, 255, 255));
	    }

		// The final id of the row is its list position.
		linear.setId(position);
		
		return linear;
	}	
}
