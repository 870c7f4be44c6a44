/*
 * Lists pizza flavors so the user can choose a second flavor to go with pizzaSelecionada, the
 * first flavor. The first flavor's row is drawn checked, grayed and not clickable, and every other
 * row toggles through its checkbox or a tap on the row. On each toggle the selection flags are
 * reset so that only the first flavor and, at most, the clicked one are selected. The second
 * flavor's price for the chosen size is then taken from a price grid loaded once, falling back to
 * the sale price. The result goes to SelectItensVenda.SetarSegundoSaborPizza, so the context must
 * be that activity.
 */
package br.com.garvelor.adapters;

import android.app.AlertDialog;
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
import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.GradePrecoPizzaDAO;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SaborPizzaAdapter extends BaseAdapter {
    private List<ProdutoBean> lista;
    private AlertDialog alerta;
    private Context contexto;
    private TamanhoPizzaBean tamanhoPizzaSelecionado;
    private NumberFormat numberFormat;
    /**
     * A ColorStateList uses the first state set that matches, so a disabled box is gray, a checked
     * one cyan, an unchecked one white, and the empty set catches everything else.
     */
    private final int[][] states = {
            {-android.R.attr.state_enabled},  // Inativo
            {android.R.attr.state_checked},   // Marcado e habilitado
            {-android.R.attr.state_checked},  // Desmarcado e habilitado
            new int[]{}                       // Estado padrão
    };

    private final int[] colors = {
            Color.GRAY,  // Inativo sem ter clicado
            Color.CYAN,  // Marcado
            Color.WHITE, // Desmarcado
            Color.WHITE  // Padrão
    };

    /**
     * Used for the first flavor's row, where a checked box is gray instead of cyan.
     */
    private final int[][] statesInactive = {
            {-android.R.attr.state_enabled},  // Inativo
            {android.R.attr.state_checked},   // Marcado e habilitado
            {-android.R.attr.state_checked},  // Desmarcado e habilitado
            new int[]{}                       // Estado padrão
    };

    private final int[] colorsInactive = {
            Color.GRAY,  // Inativo sem ter clicado
            Color.GRAY,  // Marcado
            Color.WHITE, // Desmarcado
            Color.WHITE  // Padrão
    };

    private GradePrecoPizzaDAO gradePrecoPizzaDAO;
    private List<GradePrecoPizzaBean> gradeList;

    private ProdutoBean pizzaSelecionada;

    public SaborPizzaAdapter(List<ProdutoBean> lista, Context contexto, TamanhoPizzaBean tamanhoPizzaSelecionado, ProdutoBean pizzaSelecionada) {
        this.lista = lista;
        this.contexto = contexto;
        this.tamanhoPizzaSelecionado = tamanhoPizzaSelecionado;
        // Brazilian format with exactly two decimals: 12.5 shows as "12,50" and 1234.5 as
        // "1.234,50".
        numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        this.gradePrecoPizzaDAO = new GradePrecoPizzaDAO(contexto);
        // The grid is read once here, so later changes to prices are not seen by this adapter.
        this.gradeList = gradePrecoPizzaDAO.getAll();

        this.pizzaSelecionada = pizzaSelecionada;
    }

    /**
     * Takes effect on the next row build or click, since every comparison reads this field.
     */
    public void setPizzaSelecionada(ProdutoBean produtoBean){
        this.pizzaSelecionada = produtoBean;
    }

    /**
     * Returns the price of the first grid entry matching both ids, or 0.0 when none matches;
     * callers treat 0 as "no grid price", so a grid price of exactly 0 also falls back to the sale
     * price.
     */
    private double findPreco(int idProduto, int idTamanho) {
        for (GradePrecoPizzaBean grade : gradeList) {
            if (grade.getId_tamanho() == idTamanho && grade.getIdProduto() == idProduto) {
                return grade.getPreco();
            }
        }
        return 0.0;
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
    public View getView(final int position,final View arg1,final ViewGroup arg2) {
        final ProdutoBean produto = lista.get(position);
        View vInflater = ((LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.model_sabores_pizza, null);

        final CheckBox checkSelectSabor = (CheckBox) vInflater.findViewById(R.id.checkSelectSabor);

        final TextView txvDescSabor = (TextView)  vInflater.findViewById(R.id.txvDescSabor);

        final TextView txvValorSabor = (TextView)  vInflater.findViewById(R.id.txvValorSabor);

        final TextView txvReceitaPizza = (TextView) vInflater.findViewById(R.id.txvReceitaPizza);

        checkSelectSabor.setButtonTintList(null);
        // The checkbox id is the product id, and the position stored in its tag is what the click
        // handler uses to find the list entry.
        checkSelectSabor.setId(produto.getId());
        checkSelectSabor.setTag(position);

        // The first flavor's row is locked as checked so that it cannot be deselected.
        if (pizzaSelecionada.getId() == produto.getId()) {
            // Criar o ColorStateList
            ColorStateList colorStateInactiveList = new ColorStateList(statesInactive, colorsInactive);

            checkSelectSabor.setButtonTintList(colorStateInactiveList);
            txvDescSabor.setTextColor(Color.GRAY);
            txvValorSabor.setTextColor(Color.GRAY);
            checkSelectSabor.setChecked(true);
            checkSelectSabor.setClickable(false);
        } else {
            // Criar o ColorStateList
            ColorStateList colorStateList = new ColorStateList(states, colors);

            checkSelectSabor.setButtonTintList(colorStateList);
            checkSelectSabor.setChecked(produto.isSelecionado());
        }

        checkSelectSabor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int position = (Integer) v.getTag();

                // Resetting first keeps a single second flavor: with [A first, B, C selected], a
                // click on B sets A true and B and C false, and B is then set by its new check
                // state.
                for (ProdutoBean prod : lista) {
                    if(prod.getId() == pizzaSelecionada.getId()){
                        prod.setSelecionado(true);
                    } else {
                        prod.setSelecionado(false);
                    }
                }


                // A click has already toggled the checkbox, so isChecked here is the new state.
                if(((CheckBox)v).isChecked()) {
                    lista.get(position).setSelecionado(true);
                }else {
                    lista.get(position).setSelecionado(false);
                }

                ProdutoBean saborSelecionado = null;
                double valorPizza = 0.00;
                for (ProdutoBean prod : lista) {
                    if(prod.isSelecionado()){
                        if(pizzaSelecionada.getId() != prod.getId()){
                            saborSelecionado = prod;
                        }
                    }
                }

                if(saborSelecionado != null) {

                    if (tamanhoPizzaSelecionado != null) {
                        valorPizza = findPreco(saborSelecionado.getId(), tamanhoPizzaSelecionado.getId());
                    }

                    // The row's own sale price is the fallback; in this handler the selected
                    // flavor can only be this row, so the fallback matches it. When the box was
                    // unchecked, null and 0.0 are sent.
                    if (valorPizza == 0.00) {
                        valorPizza = produto.getPreco_venda();
                    }
                }

                ((SelectItensVenda)contexto).SetarSegundoSaborPizza(saborSelecionado, valorPizza);

                notifyDataSetChanged();
            }
        });

        txvReceitaPizza.setText(produto.getObservacao());

        txvDescSabor.setText(removeLabelPizza(produto.getDescricao()));

        if (tamanhoPizzaSelecionado == null){
            // With no size chosen, the sale price is shown; otherwise the grid price is shown,
            // falling back to the sale price when that is 0.
            txvValorSabor.setText("R$ "+numberFormat.format(produto.getPreco_venda()));
        }else{
            double valorPizza = findPreco(produto.getId(), tamanhoPizzaSelecionado.getId());
            if (valorPizza == 0.00){
                valorPizza = produto.getPreco_venda();
            }
            txvValorSabor.setText("R$ "+numberFormat.format(valorPizza));
        }
        // The row's tag holds its checkbox so that a tap on the row can read the current check
        // state.
        vInflater.setTag(checkSelectSabor);

        if (produto.getId() != pizzaSelecionada.getId()) {
            vInflater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v.getTag();

                    for (ProdutoBean prod : lista) {
                        if (prod.getId() == pizzaSelecionada.getId()) {
                            prod.setSelecionado(true);
                        } else {
                            prod.setSelecionado(false);
                        }
                    }

                    // A tap on the row has not toggled the checkbox, so its state is inverted
                    // here: a checked box deselects the flavor.
                    if (checkBox.isChecked()) {
                        lista.get(position).setSelecionado(false);
                    } else {
                        lista.get(position).setSelecionado(true);
                    }

                    ProdutoBean saborSelecionado = null;
                    double valorPizza = 0.00;
                    for (ProdutoBean prod : lista) {
                        if (prod.isSelecionado()) {
                            if (prod.getId() != pizzaSelecionada.getId()) {
                                saborSelecionado = prod;
                            }
                        }
                    }

                    if (saborSelecionado != null) {
                        if (tamanhoPizzaSelecionado != null) {
                            valorPizza = findPreco(saborSelecionado.getId(), tamanhoPizzaSelecionado.getId());
                        }
                        if (valorPizza == 0.00) {
                            valorPizza = produto.getPreco_venda();
                        }
                    }
                    ((SelectItensVenda) contexto).SetarSegundoSaborPizza(saborSelecionado, valorPizza);

                    notifyDataSetChanged();
                }
            });
        } else {
            // The first flavor's row does not respond to taps.
            vInflater.setOnClickListener(null);
        }
        return vInflater;
    }

    // Plural forms go first so they are removed whole
    private String removeLabelPizza(String texto){
        // The replacements are case-sensitive, so mixed-case forms such as "Pizza" stay, and only
        // the word is removed: "PIZZA CALABRESA" becomes " CALABRESA".
        return texto.replace("PIZZAS", "").
                replace("pizzas", "").
                replace("PIZZA", "").
                replace("pizza", "");
    }



}
