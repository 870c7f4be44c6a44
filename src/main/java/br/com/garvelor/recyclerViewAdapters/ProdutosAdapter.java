/*
 * Shows products as cards in a RecyclerView for picking order items, and keeps each product's
 * selected quantity, observation, pizza size and favourite flag in the ProdutoBean objects of the
 * list it was given. Tapping a non-pizza card adds one to its quantity and mirrors the bean into
 * the selected-products list held by the GlobalUtil application object, a long press sets the
 * quantity back to zero and drops it from that list, and tapping a pizza card hands its bean to
 * the SelectItensVenda activity. Row listeners find their product through the adapter position
 * written into the view id during binding, so after each edit the adapter calls
 * notifyDataSetChanged to rebind every row and refresh those ids. The observation and pizza-size
 * dialogs share one alertDialog field that their buttons dismiss, and the favourite star writes
 * through the product and favourites DAOs as well as the application's product list.
 */
package br.com.garvelor.recyclerViewAdapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.Prod_FavoritosBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.enuns.GrupoProdutos;
import br.com.garvelor.util.GlobalUtil;
import br.com.garvelor.util.ToastMessage;
import br.com.garvelor.viewHolder.ProdutosViewHolder;

import java.util.List;

/**
 * Rows are bound from the beans in produtos, and edits made through the listeners are written
 * straight back into those same beans, so the caller's list reflects the selections.
 */
public class ProdutosAdapter extends RecyclerView.Adapter {

    /**
     * Indexed by the positions that onBindViewHolder stores as view ids; every listener does
     * produtos.get(view.getId()), so the list must not shrink between a bind and a click.
     */
    private List<ProdutoBean> produtos;
    private Context contexto;
    private MesaDAO mesaDAO;
    private ComandaDAO comandaDAO;
    private ImagemDAO imagemDAO;
    private Tamanho_PizzaDAO tamPizzaDAO;
    private ProdutoDAO produtoDAO;
    private Prod_FavoritosDAO prodFavoritosDAO;
    private ItemComandaDAO itemComandaDAO;
    /**
     * Read once in the constructor; the size lookups in binding and the size dialog use this
     * snapshot, so sizes added to the DAO later appear only in a new adapter.
     */
    private List<TamanhoPizzaBean> tamanhosPizzaList;
    private int idMesa;
    private int idComanda;
    private GrupoProdutos grupoProdutos;
    /**
     * Holds the dialog most recently opened by ObsItemClick or TamanhoPizzaClick; their buttons
     * dismiss whatever this field refers to when they are clicked, which is why it is assigned
     * before show().
     */
    private AlertDialog alertDialog;
    private ProgressDialog pgBar;
    private String erro;

    /**
     * The context is cast to Activity throughout, its application to GlobalUtil, and for pizza
     * cards the context itself to SelectItensVenda, so it has to be that activity inside an
     * application of that class.
     */
    public ProdutosAdapter(Context context, List<ProdutoBean> produtosList, int idMesa, int idComanda, GrupoProdutos grupoProdutos) {
        contexto = context;
        produtos = produtosList;
        this.mesaDAO = new MesaDAO(context);
        this.comandaDAO = new ComandaDAO(context);
        this.imagemDAO = new ImagemDAO(context);
        this.tamPizzaDAO = new Tamanho_PizzaDAO(context);
        this.produtoDAO = new ProdutoDAO(context);
        this.prodFavoritosDAO = new Prod_FavoritosDAO(context);
        this.itemComandaDAO = new ItemComandaDAO(context);
        // Loaded here rather than in onBindViewHolder so the size lookup on each bind walks an
        // in-memory list instead of querying the DAO.
        this.tamanhosPizzaList = this.tamPizzaDAO.getAll();
        this.idMesa = idMesa;
        this.idComanda = idComanda;
        this.grupoProdutos = grupoProdutos;
        this.imagemDAO.criarIndice();
        pgBar = new ProgressDialog(contexto);
        pgBar.setMessage("Adicionando item à comanda");
        pgBar.setTitle("Bar e Restaurante");
        pgBar.setIcon(R.drawable.ampulheta);
        pgBar.setIndeterminate(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the parent's layout
        // params while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(this.contexto).inflate(R.layout.model_exibir_produto, parent, false);
        return new ProdutosViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Every listener below is created anew on each bind, so a recycled holder never keeps a
        // listener that points at the product it showed before.
        ProdutoBean produtoBean = this.produtos.get(position);
        String descTamanhoPizza = "";

        final ProdutosViewHolder produtosViewHolder = (ProdutosViewHolder) viewHolder;
        produtosViewHolder.txvDescricao.setText(produtoBean.getDescricao());

        // The card's id carries the adapter position; the click listeners read it back with
        // view.getId() at click time, so it stays correct only as long as each change is followed
        // by a rebind.
        produtosViewHolder.cardProds.setId(position);
        produtosViewHolder.cardProds.setTag("S".equals(produtoBean.getPizza().trim()));
        if(!"S".equals(produtoBean.getPizza().trim())) {
            // Non-pizza cards count taps: each tap adds 1 to the quantity, so three taps from 0
            // give 3.
            produtosViewHolder.cardProds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isPizza = (boolean) view.getTag();
                    if (!isPizza) {
                        produtos.get(view.getId()).setQtd_selecionado(produtos.get(view.getId()).getQtd_selecionado() + 1);

                        boolean prodLocalizado = false;
                        int indice = -1;

                        // Linear search by product id in the application-wide selection; indice
                        // keeps the match's position so the quantity can be updated in place
                        // instead of adding a second entry.
                        List<ProdutoBean> produtosList = ((GlobalUtil) ((Activity) contexto).getApplication()).getProdutosSelecionados();
                        int i = 0;
                        for(ProdutoBean produtoBean : produtosList){
                            if(produtoBean.getId() == produtos.get(view.getId()).getId()){
                                prodLocalizado = true;
                                indice = i;
                                break;
                            }
                            i++;
                        }
                        //Se o produto não estiver na lista e qtd_selecionado >0 adiciona-o à lista; senão atualiza a qtd_selecionado na lista
                        if(!prodLocalizado && produtos.get(view.getId()).getQtd_selecionado() > 0){
                            ((GlobalUtil) ((Activity) contexto).getApplication()).getProdutosSelecionados().add(produtos.get(view.getId()));
                        }else if(produtos.get(view.getId()).getQtd_selecionado() > 0) {
                            ((GlobalUtil) ((Activity) contexto).getApplication()).getProdutosSelecionados().get(indice).setQtd_selecionado(produtos.get(view.getId()).getQtd_selecionado());
                        }
                        // Rebinding all rows redraws the quantity text and switches the card to
                        // the selected background once the quantity is above zero.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(contexto, "Pizza", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            produtosViewHolder.cardProds.setTag(produtoBean);
            // Pizza cards replace the boolean tag with the bean itself, and a tap passes that bean
            // to the activity's SelecionarPizza rather than counting a quantity.
            produtosViewHolder.cardProds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SelectItensVenda)contexto).SelecionarPizza((ProdutoBean) view.getTag());
                }
            });
        }

        if(!"S".equals(produtoBean.getPizza().trim())) {
            // Long press clears the selection: quantity back to 0 and observation emptied, then
            // the first entry with the same id is removed from the shared selection list.
            produtosViewHolder.cardProds.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    produtos.get(view.getId()).setQtd_selecionado(0);
                    produtos.get(view.getId()).setObservacao("");
                    ProdutoBean prodBean = produtos.get(view.getId());
                    List<ProdutoBean> listaProdutos = ((GlobalUtil) ((Activity) contexto).getApplication()).getProdutosSelecionados();
                    int i = 0;
                    for(ProdutoBean produtoBean : listaProdutos){
                        if(produtoBean.getId() == prodBean.getId()){
                            ((GlobalUtil) ((Activity) contexto).getApplication()).getProdutosSelecionados().remove(i);
                            break;
                        }
                        i++;
                    }

                    ((GlobalUtil) ((Activity) contexto).getApplication()).setProdutosSelecionados(listaProdutos);

                    notifyDataSetChanged();
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire and add 1 back.
                    return true;
                }
            });
        } else {
            // A holder that showed another product may be reused for a pizza, so its listener goes.
            produtosViewHolder.cardProds.setOnLongClickListener(null);
        }

        // A size of 0 means no size chosen; otherwise the first size with a matching id supplies
        // the description, and if none matches it stays the empty string.
        if (produtoBean.getTamanhoPizza() > 0) {
            for (TamanhoPizzaBean tamanhoPizzaBean : this.tamanhosPizzaList) {
                if (tamanhoPizzaBean.getId() == produtoBean.getTamanhoPizza()) {
                    descTamanhoPizza = tamanhoPizzaBean.getDescricao();
                    break;
                }
            }
        }

        produtosViewHolder.txvPreco.setText(produtoBean.getxPreco());
        // Kept on the holder so TamanhoPizzaClick, which receives the holder through the size
        // button's tag, knows which product the dialog edits.
        produtosViewHolder.posicao = position;

        // Non-pizza rows show the size description followed by the observation, e.g. size "Grande"
        // with observation "sem gelo" gives "Grande sem gelo"; with no observation only the size
        // text is shown, and pizza rows are left blank.
        if (!"S".equals(produtoBean.getPizza().trim())) {
            // The empty-string test runs first because "".equals(null) is false, so a null
            // observation still reaches the second test instead of being concatenated.
            if ("".equals(produtoBean.getObservacao()) || produtoBean.getObservacao() == null) {
                produtosViewHolder.txvObservacao.setText(descTamanhoPizza);
            } else {
                produtosViewHolder.txvObservacao.setText(descTamanhoPizza + " " + produtoBean.getObservacao());
            }
        } else {
            produtosViewHolder.txvObservacao.setText("");
        }
        // ObsItemClick reads this id to know which product's observation to edit.
        produtosViewHolder.btnObsItem.setId(position);

        produtosViewHolder.btnObsItem.setOnClickListener(new ObsItemClick());

        // Pizzas get neither the observation button nor the size button, while other products get
        // the observation button back, which matters when a holder that showed a pizza is reused.
        if ("S".equals(produtoBean.getPizza().trim())) {
            produtosViewHolder.btnObsItem.setVisibility(View.GONE);
            produtosViewHolder.btnTamPizza.setVisibility(View.GONE);
        } else {
            produtosViewHolder.btnObsItem.setVisibility(View.VISIBLE);
        }

        produtosViewHolder.btnTamPizza.setId(position);

        // The holder goes in the tag so TamanhoPizzaClick can read its stored position.
        produtosViewHolder.btnTamPizza.setTag(produtosViewHolder);

        if (produtoBean.getPizza() != null && !"S".equals(produtoBean.getPizza().trim())) {
            produtosViewHolder.btnTamPizza.setVisibility(View.GONE);
        } else {
            produtosViewHolder.btnTamPizza.setOnClickListener(new TamanhoPizzaClick());
        }

        // Cards with any selected quantity get the highlighted background; the else branch
        // restores the plain one on recycled holders.
        if (produtoBean.getQtd_selecionado() > 0) {
            produtosViewHolder.layoutContainer.setBackground(((Activity) this.contexto).getResources().getDrawable(R.drawable.bg_card_selected));
        } else {
            produtosViewHolder.layoutContainer.setBackground(((Activity) this.contexto).getResources().getDrawable(R.drawable.bg_card));
        }

        // The quantity is cast to int before display, so a value such as 2.0 shows as "2" and any
        // fraction is dropped.
        produtosViewHolder.txtQtdProd.setText(String.valueOf((int) produtoBean.getQtd_selecionado()));

        // A favourite flag of "S" (after trimming) tints the star with the button colour, anything
        // else with the inactive colour; the flag must not be null here.
        if ("S".equals(produtoBean.getFavorito().trim())) {
            produtosViewHolder.imgFavorito.setColorFilter(((Activity) this.contexto).getResources().getColor(R.color.textButtonColor));
        } else {
            produtosViewHolder.imgFavorito.setColorFilter(((Activity) this.contexto).getResources().getColor(R.color.inactive));
        }
        produtosViewHolder.imgFavorito.setTag(produtoBean);
        produtosViewHolder.imgFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the bean of the row, so the listener acts on the product that was
                // bound, not on a position.
                ProdutoBean prod = (ProdutoBean) view.getTag();

                if("S".equals(prod.getPizza())){
                    new ToastMessage(contexto, "Função não disponível para pizzas", ((Activity) contexto).getResources().getColor(R.color.textButtonColor)).show();
                }else{
                    int id = prod.getId();

                    // Removing a favourite: the favourites row for this product is deleted, the
                    // product is saved with flag "N", and the matching entry in the application's
                    // product list gets "N" so the previous screen shows the change.
                    if (prod.getFavorito().equalsIgnoreCase("S")) {
                        prodFavoritosDAO.deletebyIdProd(id);
                        prod.setFavorito("N");
                        produtoDAO.update(prod);
                        /* Atualizando produtos tela anterior */
                        int i = 0;
                        for(ProdutoBean prodBean : ((GlobalUtil)((Activity)contexto).getApplication()).getProdutosList()){
                            if(prodBean.getId() == id) {
                                ((GlobalUtil)((Activity)contexto).getApplication()).getProdutosList().get(i).setFavorito("N");
                                break;
                            }
                            i++;
                        }
                        prodFavoritosDAO.deletebyIdProd(prod.getId());
                    } else {
                        // Adding a favourite: the product is saved with flag "S", a favourites row
                        // holding only the product id is inserted, and the matching entry in the
                        // application's product list is set to "S".
                        prod.setFavorito("S");
                        produtoDAO.update(prod);
                        Prod_FavoritosDAO prod_favoritosDAO = new Prod_FavoritosDAO(contexto);
                        Prod_FavoritosBean prodFavoritosBean = new Prod_FavoritosBean();
                        prodFavoritosBean.setId_produto(prod.getId());
                        prod_favoritosDAO.insert(prodFavoritosBean);

                        /* Atualizando produtos tela anterior */
                        int i = 0;
                        for(ProdutoBean prodBean : ((GlobalUtil)((Activity)contexto).getApplication()).getProdutosList()){
                            if(prodBean.getId() == id) {
                                ((GlobalUtil)((Activity)contexto).getApplication()).getProdutosList().get(i).setFavorito("S");
                                break;
                            }
                            i++;
                        }
                    }
                    // The rebind repaints the star colour from the updated flag.
                    notifyDataSetChanged();
                }
            }
        });

        // Without a bitmap, pizzas fall back to a pizza picture and other products to a no-photo
        // icon; the explicit branches also replace an image left on a recycled holder.
        if (produtos.get(position).getBitmap() == null) {
            if ("S".equals(produtos.get(position).getPizza())) {
                produtosViewHolder.fotoProduto.setImageDrawable(((Activity) this.contexto).getResources().getDrawable(R.drawable.pizza_4_queijos));
            } else {
                produtosViewHolder.fotoProduto.setImageDrawable(((Activity) this.contexto).getResources().getDrawable(R.drawable.ic_no_foto_light));
            }
        } else {
            produtosViewHolder.fotoProduto.setImageBitmap(this.produtos.get(position).getBitmap());
        }
    }

    private void adicionaItemVenda(final int id_produto, final double preco_venda, final String desc_prod,
            final double qtd, final int posicao) {

        if (qtd == 0) {
            return;
        }
        String descTamanhoPizza = "";

        if (produtos.get(posicao).getTamanhoPizza() > 0) {
            for (TamanhoPizzaBean tamanhoPizzaBean : this.tamanhosPizzaList) {
                if (tamanhoPizzaBean.getId() == produtos.get(posicao).getTamanhoPizza()) {
                    descTamanhoPizza = tamanhoPizzaBean.getDescricao();
                    break;
                }
            }
        }
        if (!"".equals(descTamanhoPizza)) {
            descTamanhoPizza = "(" + descTamanhoPizza + ")";
        }
        final String xTamanhoPizza = descTamanhoPizza;
        if ("S".equals(produtos.get(posicao).getPizza()) && produtos.get(posicao).getTamanhoPizza() == 0) {
            new ToastMessage(contexto, "Favor selecionar o tamanho da pizza.");
            return;
        }
        if (Util.VerificaConexao(contexto)) {
            new AsyncTask<Void, Void, Integer>() {
                private boolean falha_servidor = false;
                private String erro = "";
                private ItemComandaBean itemComanda;
                private double total = 0;
                @Override
                protected void onPreExecute() {
                    pgBar = new ProgressDialog(contexto);
                    pgBar.setMessage("Enviando itens para o servidor");
                    pgBar.setTitle("Bar e Restaurante");
                    pgBar.setIcon(R.drawable.ampulheta);
                    pgBar.setIndeterminate(true);
                    pgBar.show();
                    super.onPreExecute();
                }
                @Override
                protected Integer doInBackground(Void... voids) {
                    int retorno;
                    try {
                        Database db = new Database(contexto);

                        if(!db.verificaConexaoServidor()){
                            this.erro = "Falha de conexão com o servidor.";
                            this.falha_servidor = true;
                            return -1;
                        }

                        this.itemComanda = new ItemComandaBean();
                        this.itemComanda.setMesa(idMesa);
                        this.itemComanda.setFlag("N");
                        this.itemComanda.setQuantidade(qtd);
                        this.itemComanda.setUnitario(preco_venda);
                        this.itemComanda.setTotal(Util.arredondar((qtd * preco_venda), 2, 0));
                        this.itemComanda.setDescricao(desc_prod);
                        this.itemComanda.setId_produto(id_produto);
                        this.itemComanda.setId_tam_pizza(produtos.get(posicao).getTamanhoPizza());
                        this.itemComanda.setObservacao(xTamanhoPizza + " " + produtos.get(posicao).getObservacao());
                        this.itemComanda.setIdGarcom(((GlobalUtil)((Activity)contexto).getApplication()).getConfigBean().getId_garcom());

                        retorno = db.cadastrarItemComanda(itemComanda, idComanda);

                        if(retorno <= 0){
                            this.erro = "Falha ao cadastrar item da comanda no servidor";
                            return -1;
                        }
                        produtos.get(posicao).setQtd_selecionado(1);
                        produtos.get(posicao).setObservacao("");

                        produtos.get(posicao).setTamanhoPizza(0);

                    } catch (Exception ex) {
                        this.erro = "Falha ao cadastrar item " + ex.getMessage();
                        return -1;
                    }
                    return retorno;
                }

                @Override
                protected void onPostExecute(Integer aInteger) {
                    pgBar.dismiss();

                    if(this.falha_servidor) {
                        Util.alertOk(contexto, "Falha de comunicação com o servidor.", "Bar e Restaurante", null, Util.Icone.ICON_ERROR);
                    }else if(aInteger == -1){
                        Util.alertOk(contexto, this.erro, "Bar e Restaurante", null, Util.Icone.ICON_ERROR);
                        return;
                    }else {
                        notifyDataSetChanged();
                        new ToastMessage(contexto, "Dados inseridos com sucesso");
                    }
                    super.onPostExecute(aInteger);
                }
            }.execute();
        } else {
            Util.alertOk(contexto, "Sem conexão com a rede.", "Bar e Restaurante", null, Util.Icone.ICON_ERROR);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so a list swapped in through setProdutos changes
        // it at the next layout.
        return this.produtos.size();
    }

    /**
     * Only the reference is swapped; nothing is notified here, so the caller has to notify the
     * adapter for the rows to be redrawn.
     */
    public void setProdutos(List<ProdutoBean> produtos) {
        this.produtos = produtos;
    }

    /**
     * O metodo de decidir as alterações
     */

    private void NotificaAtualizacao(List<ProdutoBean> oldList, List<ProdutoBean> newList) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MyCallBack(oldList, newList));
        diff.dispatchUpdatesTo(this);
    }

    /**
     * Classe de recuperação de duas listas
     */
    private class MyCallBack extends DiffUtil.Callback {
        private List<ProdutoBean> oldList;
        private List<ProdutoBean> newList;

        MyCallBack(List<ProdutoBean> oldList, List<ProdutoBean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Este método é usado para decidir se dois objetos representam o mesmo do produto.
         *
         * @param oldItemPosition The position of the item in the old list
         * @param newItemPosition The position of the item in the new list
         * @return Always false, every item is treated as a different product.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return false;
        }

        /**
         * Quando itemsTheSame e true, os dois mesmos objetos, então este método é continuado para determinar se o conteúdo desses dois objetos é realmente a mesma
         *
         * @param oldItemPosition The position of the item in the old list
         * @param newItemPosition The position of the item in the new list
         * @return True if the selected quantity or the observation differ between the two items
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldList.get(oldItemPosition).getQtd_selecionado() != newList.get(newItemPosition).getQtd_selecionado()) {
                return true;
            }
            return !oldList.get(oldItemPosition).getObservacao().equals(newList.get(newItemPosition).getObservacao());
        }
    }

    /**
     * Opens a dialog to edit one product's observation, finding the product through the position
     * stored as the observation button's id.
     */
    class ObsItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            final int posicao = view.getId();
            final AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle("Observação do Item");
            View layout = LayoutInflater.from(contexto).inflate(R.layout.model_grava_obs, null);
            builder.setView(layout);
            Button btnSalvarObs = layout.findViewById(R.id.btnSalvaObs);
            Button btnCancelarObs = layout.findViewById(R.id.btnVoltarObs);
            final EditText txtGravaObs = layout.findViewById(R.id.txtGravaObs);

            // The field starts with the current observation, so saving without typing keeps the
            // text unchanged.
            txtGravaObs.setText(produtos.get(posicao).getObservacao());

            btnSalvarObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed text is written to the bean; the rebind then shows it on the
                    // card's observation line after the size description.
                    produtos.get(posicao).setObservacao(txtGravaObs.getText().toString());
                    // Dismisses through the shared field, which by the time the button can be
                    // clicked holds the dialog created below.
                    alertDialog.dismiss();
                    notifyDataSetChanged();
                    Util.ocultarTeclado(txtGravaObs, (Activity) contexto);
                }
            });

            btnCancelarObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // The keyboard is requested before the dialog is built and shown, so the text field is
            // focused when the dialog opens.
            txtGravaObs.requestFocus();
            Util.mostrarTeclado(txtGravaObs, (Activity) contexto);
            // Assigned before show() so the Save and Cancel listeners above, which read
            // alertDialog when clicked, dismiss this dialog.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Builds a dialog that offers the loaded pizza sizes as buttons for the product whose holder
     * sits in the size button's tag.
     */
    class TamanhoPizzaClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            final ProdutosViewHolder produtoViewHolder = (ProdutosViewHolder) view.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle("Seleção de tamanhos de pizza");
            View layout = LayoutInflater.from(contexto).inflate(R.layout.model_select_tam_pizza, null);

            Button btnTamPizza1 = layout.findViewById(R.id.btnTamPizza1);
            Button btnTamPizza2 = layout.findViewById(R.id.btnTamPizza2);
            Button btnTamPizza3 = layout.findViewById(R.id.btnTamPizza3);
            Button btnTamPizza4 = layout.findViewById(R.id.btnTamPizza4);
            Button btnTamPizza5 = layout.findViewById(R.id.btnTamPizza5);
            Button btnTamPizza6 = layout.findViewById(R.id.btnTamPizza6);

            // The layout has six size buttons; all start hidden so only those filled from the size
            // list become visible.
            btnTamPizza1.setVisibility(View.GONE);
            btnTamPizza2.setVisibility(View.GONE);
            btnTamPizza3.setVisibility(View.GONE);
            btnTamPizza4.setVisibility(View.GONE);
            btnTamPizza5.setVisibility(View.GONE);
            btnTamPizza6.setVisibility(View.GONE);

            int i = 0;

            // Sizes fill the buttons in list order, one per button: with three sizes, buttons 1 to
            // 3 show and 4 to 6 stay hidden; a seventh or later size falls to the default case and
            // gets no button.
            for (TamanhoPizzaBean tamanhoPizzaBean : tamanhosPizzaList) {
                switch (i) {
                    case 0:
                        // Each button's id is set to the product position so SelectTamPizzaClick
                        // can find the product to update.
                        btnTamPizza1.setId(produtoViewHolder.posicao);
                        btnTamPizza1.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza1.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btnTamPizza2.setId(produtoViewHolder.posicao);
                        btnTamPizza2.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza2.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btnTamPizza3.setId(produtoViewHolder.posicao);
                        btnTamPizza3.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza3.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        btnTamPizza4.setId(produtoViewHolder.posicao);
                        btnTamPizza4.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza4.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        btnTamPizza5.setId(produtoViewHolder.posicao);
                        btnTamPizza5.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza5.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        btnTamPizza6.setId(produtoViewHolder.posicao);
                        btnTamPizza6.setText(tamanhoPizzaBean.getDescricao());
                        btnTamPizza6.setOnClickListener(new SelectTamPizzaClick(tamanhoPizzaBean));
                        btnTamPizza6.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                i++;
            }

            builder.setView(layout);
            // Cancel closes the dialog without touching the product's size.
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            // Stored in the shared field so SelectTamPizzaClick and the Cancel button can dismiss
            // this dialog.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles a click on one size button in the size dialog; each instance holds the size its
     * button represents.
     */
    class SelectTamPizzaClick implements View.OnClickListener {

        private TamanhoPizzaBean tamanhoPizzaBean;

        SelectTamPizzaClick(TamanhoPizzaBean tamanhoPizzaBean) {
            this.tamanhoPizzaBean = tamanhoPizzaBean;
        }

        @Override
        public void onClick(View view) {
            // The button id carries the product position, so the chosen size id is written into
            // that product; the rebind then shows the size description in its observation line.
            produtos.get(view.getId()).setTamanhoPizza(this.tamanhoPizzaBean.getId());
            notifyDataSetChanged();
            // Closes the size dialog through the shared field, which holds the dialog
            // TamanhoPizzaClick created.
            alertDialog.dismiss();
        }
    }

    private class TextChangeObs implements TextWatcher {

        private int posicao;
        public TextChangeObs(int posicao) {
            this.posicao = posicao;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            produtos.get(this.posicao).setObservacao(editable.toString());
        }
    }
}
