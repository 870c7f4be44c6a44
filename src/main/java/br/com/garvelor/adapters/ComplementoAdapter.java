/*
 * Lists pizza complements, each row showing a description, a price with two decimals and a tinted
 * checkbox that mirrors the item's selecionado flag. Clicking the checkbox or the whole row
 * changes that flag in the shared list, collects every selected item in list order and passes the
 * result to the hosting SelectItensVenda. The row is then redrawn through notifyDataSetChanged.
 * Selection state lives only in the Complemento objects, so the Context given to the constructor
 * must be a SelectItensVenda.
 */
package br.com.garvelor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bean.Complemento;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ComplementoAdapter extends BaseAdapter {
	
	private Context contexto;
	private NumberFormat numberFormat;
	private List<Complemento> complementosList;
	private View layout;
	private TextView txvDescComplemento; 
	private TextView txvValorComplemento;
	private CheckBox checkSelectComplemento;
	
		
    /**
     * ColorStateList uses the first entry whose states match, so disabled comes first and the
     * empty default set comes last as the fallback; each entry pairs by index with
     * CHECK_BOX_COLORS.
     */
    private final int[][] CHECK_BOX_STATES = {
		    new int[]{-android.R.attr.state_enabled}, //disabled
		    new int[]{android.R.attr.state_checked}, //checked
		    new int[]{-android.R.attr.state_checked},  //unchecked
		    new int[]{} // default
		};
    
    //altera a cor do marcador do checkbox
    private final int[] CHECK_BOX_COLORS = {
		    Color.GRAY,
		    Color.CYAN,
		    Color.WHITE,
		    Color.WHITE
		};
	
	public ComplementoAdapter(Context contexto, List<Complemento> complementosList ) {
		
		this.contexto = contexto;
		this.complementosList = complementosList;
		
		// Fixed at two fraction digits, so a value of 5 is shown as 5.00, with the separator taken
		// from the default locale.
		this.numberFormat = NumberFormat.getNumberInstance();			
		this.numberFormat.setMinimumFractionDigits(2);
		this.numberFormat.setMaximumFractionDigits(2);
	}

	@Override
	public int getCount() {
		return complementosList.size();
	}

	@Override
	public Object getItem(int posicao) {	
		return complementosList.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public View getView(final int posicao, View view, ViewGroup parent) {

		 // A fresh row is inflated on every call and the recycled view is ignored; the view fields
		 // are overwritten each time, so afterwards they refer only to the last row built.
		 layout = LayoutInflater.from(contexto).inflate(R.layout.model_complemento, null);
		 checkSelectComplemento = (CheckBox) layout.findViewById(R.id.checkSelectComplemento);
		 txvDescComplemento     = (TextView) layout.findViewById(R.id.txvDescComplemento);
		 txvValorComplemento    = (TextView) layout.findViewById(R.id.txvValorComplemento);
							
		 txvDescComplemento.setText(complementosList.get(posicao).getDescricao());
		 txvValorComplemento.setText("R$ "+numberFormat.format(complementosList.get(posicao).getValor()));
		 // The checkbox id becomes the complement's id, while the tag stores the list position
		 // that both click listeners use to find the item.
		 checkSelectComplemento.setId(complementosList.get(posicao).getId());
		 checkSelectComplemento.setTag(posicao);

		 checkSelectComplemento.setButtonTintList(null);
		 checkSelectComplemento.setButtonTintList(new ColorStateList(CHECK_BOX_STATES, CHECK_BOX_COLORS));
		 
		 // The checked state is always taken from the model when the row is bound, so redraws
		 // after a click show the stored flag.
		 if (complementosList.get(posicao).isSelecionado()){
			 checkSelectComplemento.setChecked(true);
		 }else{
			 checkSelectComplemento.setChecked(false);			 
		 }
		 		 
		 checkSelectComplemento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The position is read back from the tag rather than from the captured posicao.
				int posic = (Integer) v.getTag();
							
				// By the time onClick runs, the CheckBox has already toggled itself, so isChecked
				// gives the new state and that state is copied into the model.
				if (((CheckBox) v).isChecked()){
					
					complementosList.get(posic).setSelecionado(true);

				}else{
					complementosList.get(posic).setSelecionado(false);
				}
				
				//envia lista de complementos selecionados
				List<Complemento> complSelecionadosList = new ArrayList<Complemento>();
				// The selection is rebuilt in list order; if nothing is selected, an empty list is
				// sent.
				for(Complemento compl : complementosList){
				  if(compl.isSelecionado()){
				    complSelecionadosList.add(compl);
				  }
				}

				((SelectItensVenda)contexto).SetarComplementoPizza(complSelecionadosList);
				notifyDataSetChanged();				
			}
		});
		 
		 
		// The row's tag holds its checkbox so the row listener can read the current checked state.
		layout.setTag(checkSelectComplemento);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    CheckBox checkBox = (CheckBox) v.getTag();
			    int index = (Integer) checkBox.getTag();

            	// A row click does not toggle the checkbox directly; it stores the opposite of the
            	// current state. For example, an unchecked row becomes selecionado true, and the
            	// redraw after notifyDataSetChanged then shows it checked.
            	if (checkBox.isChecked()){

            		complementosList.get(index).setSelecionado(false);
            	}else{

            		complementosList.get(index).setSelecionado(true);
            	}
 
            	//envia lista de complementos selecionados
            	List<Complemento> complSelecionadosList = new ArrayList<Complemento>();
            	for(Complemento compl : complementosList){
				  if(compl.isSelecionado()){
				    complSelecionadosList.add(compl);
				  }
				}

				((SelectItensVenda)contexto).SetarComplementoPizza(complSelecionadosList);
				notifyDataSetChanged();
			}
		});

		return layout;
	}
	 
}
