/*
 * Shows one checkbox row per pizza size and keeps at most one size marked "S" in the beans'
 * selecionado field. A tap on the checkbox or on the row clears every flag, then sets or clears
 * the tapped one. The adapter then reports the result through informarTamanho and redraws, so
 * every row rereads its flag. The list is shared by reference with the caller, so those flag
 * changes are visible outside the adapter.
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
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.Tamanho_PizzaDAO;

import java.util.List;

/**
 * Lists pizza sizes as checkboxes where at most one size is selected at a time; a SelectItensVenda
 * context gets the chosen size back, any other (DadosItemPizzaActivity) finds it stored as
 * selecionado "S" in TAMANHO_PIZZA.
 */
public class TamanhoPizzaAdapter extends BaseAdapter {

    /**
     * States are matched in order and the first match wins: disabled gives gray, checked gives
     * cyan, unchecked gives white, and the empty set is the white fallback. Each state row pairs
     * with CHECK_BOX_COLORS at the same index.
     */
    final int[][] CHECK_BOX_STATES = new int[][] {
            new int[]{ -android.R.attr.state_enabled},
            new int[]{android.R.attr.state_checked},
            new int[]{-android.R.attr.state_checked},
            new int[] {}
    };

    final int[] CHECK_BOX_COLORS = new int[] {
            Color.GRAY,
            Color.CYAN,
            Color.WHITE,
            Color.WHITE
    };

    private Context contexto;
    private List<TamanhoPizzaBean> lista;
    public TamanhoPizzaAdapter(List<TamanhoPizzaBean> lista, Context contexto){

        this.contexto = contexto;
        this.lista = lista;

    }

    public int getCount(){
        return this.lista.size();
    }

    public Object getItem(int i){
        return this.lista.get(i);
    }

    public long getItemId(int i){
        return i;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {

        final TamanhoPizzaBean tamanho = this.lista.get(i);

        LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and the recycled view is ignored, so listeners and
        // tags always belong to position i.
        view =  inflater.inflate(R.layout.model_listview_tamanhos,null);

        CheckBox checkTamanho = (CheckBox)view.findViewById(R.id.checkTamanho);
        /* setar as cores do CheckBox */
        checkTamanho.setButtonTintList(null);
        checkTamanho.setButtonTintList(new ColorStateList(CHECK_BOX_STATES,CHECK_BOX_COLORS));

        TextView txvDescTamanho = (TextView)view.findViewById(R.id.txvDescTamanho);
        checkTamanho.setId(tamanho.getId());
        // The position tag lets the checkbox listener find its bean. The row's tag, set below,
        // holds the checkbox itself for the row listener.
        checkTamanho.setTag(i);

        if("S".equals(tamanho.getSelecionado())){
            checkTamanho.setChecked(true);
        }else{
            checkTamanho.setChecked(false);
        }

        checkTamanho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int position = (Integer)view.getTag();
                for(TamanhoPizzaBean tam:lista){
                    tam.setSelecionado("N");
                }

                // When onClick runs, the checkbox has already toggled itself, so isChecked is the
                // new state. Unchecking leaves every size at "N", and null is reported.
                if( ((CheckBox)view).isChecked()){
                    lista.get(position).setSelecionado("S");
                }else{
                    lista.get(position).setSelecionado("N");
                }
                // After the reset, at most one bean can be "S", so the loop yields that bean or
                // null.
                TamanhoPizzaBean tamanhoSelecionado = null;
                for(TamanhoPizzaBean tam:lista){
                    if("S".equals(tam.getSelecionado())){
                        tamanhoSelecionado = tam;
                    }
                }
                informarTamanho(tamanhoSelecionado);
                notifyDataSetChanged();
            }
        });
        txvDescTamanho.setText(tamanho.getDescricao());
        view.setTag(checkTamanho);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)view.getTag();

                for(TamanhoPizzaBean tam:lista){
                    tam.setSelecionado("N");
                }

                // A row tap does not toggle the checkbox, so the old state is inverted by hand.
                // Checked clears the size, and unchecked selects it.
                if(checkBox.isChecked()){
                    lista.get(i).setSelecionado("N");
                }else{
                    lista.get(i).setSelecionado("S");
                }
                TamanhoPizzaBean tamanhoSelecionado = null;
                for(TamanhoPizzaBean tam:lista){
                    if("S".equals(tam.getSelecionado())){
                        tamanhoSelecionado = tam;
                    }
                }
                informarTamanho(tamanhoSelecionado);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Any context that is not SelectItensVenda gets every size written back, so both the old and
     * the new "S" row are stored.
     */
    private void informarTamanho(TamanhoPizzaBean tamanhoSelecionado){
        if(contexto instanceof SelectItensVenda){
            ((SelectItensVenda)contexto).SetarPrecoPorTamanho(tamanhoSelecionado);
        }else{
            Tamanho_PizzaDAO tamanhoDAO = new Tamanho_PizzaDAO(contexto);
            for(TamanhoPizzaBean tam:lista){
                tamanhoDAO.update(tam);
            }
        }
    }
}
