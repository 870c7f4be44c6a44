/*
 * Lets a waiter build an order for one table and comanda. Group buttons switch the product view. A
 * dialog composes a pizza and appends it to the selection, which is kept in the application object
 * rather than in this activity, and a send action posts that selection to the server in one batch.
 * On phones, non-pizza groups use a list whose add action posts each item at once through
 * adicionaItemVenda. The pizza fields are shared state: SelecionarPizza resets them and builds the
 * dialog, the public Setar* methods change them, and each change recomputes the price shown.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import br.com.garvelor.adapters.ComplementoAdapter;
import br.com.garvelor.adapters.ProdutosSelectAdapter;
import br.com.garvelor.adapters.SaborPizzaAdapter;
import br.com.garvelor.adapters.TamanhoPizzaAdapter;
import br.com.garvelor.bean.Complemento;
import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.ItemMassa;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.RetornoCadItemMassa;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.TJSONArray;
import br.com.garvelor.enuns.CalculoValorPizza;
import br.com.garvelor.enuns.GrupoProdutos;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.recyclerViewAdapters.ProdutosAdapter;
import br.com.garvelor.util.GlobalUtil;
import br.com.garvelor.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela de pedido de uma mesa/comanda (extras ID_MESA e ID_COMANDA, 0 quando ausentes): produtos por
 * grupo, composição de pizza e envio dos itens selecionados ao servidor em um lote.
 */
public class SelectItensVenda extends Activity {

    /**
     * Indexed by the GrupoProdutos ordinal, so the names must follow the enum's constant order,
     * and there must be at least as many names as constants, or building the buttons throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] NOMES_GRUPOS = {"Refeições", "Bebidas", "Pizzas", "Diversos", "Favoritos", "Lanches", "Porções", "Sobremesas"};

    /**
     * The application object holds the shared product list, the complements, the current
     * selection, the pizza pricing method and the settings with the waiter id.
     */
    private GlobalUtil globalUtil;
    private ProdutoDAO produtoDAO;
    private int idMesa;
    private int idComanda;
    /**
     * Read from a boolean resource; on a tablet every group uses the card grid with three columns.
     */
    private boolean isTablet;
    private RecyclerView recyclerProdutos;
    private ListView listProdutos;
    private LinearLayout containerGrupos;
    /**
     * Assigned only when the card grid is shown, so it stays null on a phone until the pizza group
     * is opened; the refresh after a successful send checks for that.
     */
    private ProdutosAdapter produtosAdapter;

    // composição da pizza
    private AlertDialog dialogPizza;
    /**
     * First flavour of the pizza being composed; its price is the base that valorPizza starts
     * from.
     */
    private ProdutoBean pizzaSelecionada;
    /**
     * Null until a size is picked. While it is null, precoSabor falls back to the sale price and
     * confirmarPizza refuses to add the pizza.
     */
    private TamanhoPizzaBean tamanhoSelecionado;
    /**
     * Null means a single-flavour pizza; valorPizza only mixes in a second price when this is set.
     */
    private ProdutoBean segundoSabor;
    /**
     * Price of the second flavour, either as passed to SetarSegundoSaborPizza or recomputed from
     * the grid when the size changes; 0 when there is no second flavour.
     */
    private double valorSegundoSabor;
    /**
     * Each complement's value is added to the pizza price, and its description is appended to the
     * item's description.
     */
    private List<Complemento> complementosSelecionados = new ArrayList<>();
    /**
     * Read from the local database each time a pizza dialog opens.
     */
    private List<GradePrecoPizzaBean> gradeList;
    /**
     * Every product flagged as pizza; these are the candidates offered as the second flavour.
     */
    private List<ProdutoBean> saboresList;
    /**
     * These three views belong to the dialog that is currently open. atualizaValorPizza writes to
     * txvValorPizza, so the Setar* methods work only after SelecionarPizza has built a dialog.
     */
    private TextView txvValorPizza;
    private TextView txvLabelSegundoSabor;
    private ListView listSegundoSabor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_itens_venda);

        // The application class must be GlobalUtil, otherwise this cast throws ClassCastException.
        globalUtil = (GlobalUtil) getApplication();
        produtoDAO = new ProdutoDAO(this);
        idMesa = getIntent().getIntExtra("ID_MESA", 0);
        idComanda = getIntent().getIntExtra("ID_COMANDA", 0);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Cada abertura da tela começa um pedido novo.
        if (savedInstanceState == null || globalUtil.getProdutosSelecionados() == null) {
            // Runs on a fresh start, and also after a restore when the application object no
            // longer holds a selection. Later code can then rely on a non-null list.
            limparSelecao();
        }

        ((TextView) findViewById(R.id.txvMesaComanda)).setText("Mesa " + idMesa + "   Comanda " + idComanda);
        recyclerProdutos = findViewById(R.id.recyclerProdutos);
        // Three columns on a tablet, one otherwise.
        recyclerProdutos.setLayoutManager(new GridLayoutManager(this, isTablet ? 3 : 1));
        listProdutos = findViewById(R.id.listProdutos);
        containerGrupos = findViewById(R.id.containerGrupos);

        // One button per GrupoProdutos constant. The tag stores the group so that exibirGrupo can
        // find the button for the group it shows.
        for (final GrupoProdutos grupo : GrupoProdutos.values()) {
            Button btnGrupo = new Button(this);
            btnGrupo.setText(NOMES_GRUPOS[grupo.ordinal()]);
            btnGrupo.setTag(grupo);
            btnGrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exibirGrupo(grupo);
                }
            });
            containerGrupos.addView(btnGrupo);
        }
        // The screen opens on the meals group.
        exibirGrupo(GrupoProdutos.REFEICOES);
    }

    /**
     * Cartões (recyclerViewAdapters.ProdutosAdapter) no tablet e para pizzas; no celular os demais
     * grupos usam a lista com quantidade e botão de adicionar (ProdutosSelectAdapter).
     */
    private void exibirGrupo(GrupoProdutos grupo) {
        // Disables only the button of the group being shown and re-enables all the others, so the
        // current group reads as selected.
        for (int i = 0; i < containerGrupos.getChildCount(); i++) {
            containerGrupos.getChildAt(i).setEnabled(containerGrupos.getChildAt(i).getTag() != grupo);
        }
        // On a phone, every group except pizzas lists products from the local database through
        // ProdutoDAO.getbyCursorTipo, filtered by the group's number as text, and the card grid is
        // hidden.
        if (!isTablet && grupo != GrupoProdutos.PIZZAS) {
            String tipo = String.valueOf(grupo.grupo);
            listProdutos.setAdapter(new ProdutosSelectAdapter(produtoDAO.getbyCursorTipo(tipo), this, idMesa, this, tipo));
            listProdutos.setVisibility(View.VISIBLE);
            recyclerProdutos.setVisibility(View.GONE);
            return;
        }
        // Otherwise the products come from the in-memory list. Favourites match a trimmed flag
        // "S", pizzas an untrimmed pizza flag "S", and other groups a class_grupo equal to the
        // group's number as text. For example, a group whose number is 3 matches "3" but not " 3".
        List<ProdutoBean> lista = new ArrayList<>();
        for (ProdutoBean produto : globalUtil.getProdutosList()) {
            boolean pertence;
            if (grupo == GrupoProdutos.FAVORITOS) {
                pertence = "S".equals(produto.getFavorito().trim());
            } else if (grupo == GrupoProdutos.PIZZAS) {
                pertence = "S".equals(produto.getPizza());
            } else {
                pertence = String.valueOf(grupo.grupo).equals(produto.getClass_grupo());
            }
            if (pertence) {
                lista.add(produto);
            }
        }
        // A new card adapter is built on each switch, receiving the table, the comanda and the
        // group.
        produtosAdapter = new ProdutosAdapter(this, lista, idMesa, idComanda, grupo);
        recyclerProdutos.setAdapter(produtosAdapter);
        recyclerProdutos.setVisibility(View.VISIBLE);
        listProdutos.setVisibility(View.GONE);
    }

    /**
     * Zera a quantidade e a observação dos produtos selecionados e começa uma seleção vazia.
     */
    private void limparSelecao() {
        // The old selection's products are reset before the list is replaced; a null list, as on
        // the first run, is skipped.
        if (globalUtil.getProdutosSelecionados() != null) {
            for (ProdutoBean produto : globalUtil.getProdutosSelecionados()) {
                produto.setQtd_selecionado(0);
                produto.setObservacao("");
            }
        }
        globalUtil.setProdutosSelecionados(new ArrayList<ProdutoBean>());
    }

    //region pizza
    public void SelecionarPizza(ProdutoBean produtoBean) {
        // Each opening starts a new composition: size, second flavour, its price and complements
        // are cleared. The selected flags on the shared pizza products and complements are also
        // reset, because those flags live on objects that outlive the dialog.
        pizzaSelecionada = produtoBean;
        tamanhoSelecionado = null;
        segundoSabor = null;
        valorSegundoSabor = 0;
        complementosSelecionados = new ArrayList<>();
        // Loaded on every opening, so grid changes saved locally apply to the next pizza.
        gradeList = new GradePrecoPizzaDAO(this).getAll();

        saboresList = new ArrayList<>();
        for (ProdutoBean produto : globalUtil.getProdutosList()) {
            if ("S".equals(produto.getPizza())) {
                produto.setSelecionado(false);
                saboresList.add(produto);
            }
        }
        List<Complemento> complementos = globalUtil.getComplementoList();
        for (Complemento complemento : complementos) {
            complemento.setSelecionado(false);
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.model_monta_pizza, null);
        ((TextView) layout.findViewById(R.id.txvPizzaSelecionada)).setText(produtoBean.getDescricao());
        txvValorPizza = layout.findViewById(R.id.txvValorPizza);
        txvLabelSegundoSabor = layout.findViewById(R.id.txvLabelSegundoSabor);
        listSegundoSabor = layout.findViewById(R.id.listSegundoSabor);

        ListView listTamanhos = layout.findViewById(R.id.listTamanhosPizza);
        TamanhoPizzaAdapter tamanhoAdapter = new TamanhoPizzaAdapter(new Tamanho_PizzaDAO(this).getAll(), this);
        listTamanhos.setAdapter(tamanhoAdapter);
        Util.setFullHeightListView(tamanhoAdapter, listTamanhos, tamanhoAdapter.getCount());

        ListView listComplementos = layout.findViewById(R.id.listComplementos);
        ComplementoAdapter complementoAdapter = new ComplementoAdapter(this, complementos);
        listComplementos.setAdapter(complementoAdapter);
        Util.setFullHeightListView(complementoAdapter, listComplementos, complementoAdapter.getCount());

        layout.findViewById(R.id.btnCancelarPizza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPizza.dismiss();
            }
        });
        layout.findViewById(R.id.btnConfirmarPizza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarPizza();
            }
        });

        // Runs before any size is chosen, so the first price shown is the first flavour's sale
        // price plus nothing.
        atualizaValorPizza();
        dialogPizza = new AlertDialog.Builder(this).setView(layout).create();
        dialogPizza.show();
    }

    public void SetarPrecoPorTamanho(TamanhoPizzaBean tamanhoPizzaBean) {
        // Stored before any repricing, so precoSabor reads the new size.
        tamanhoSelecionado = tamanhoPizzaBean;
        // A size that allows a second flavour shows the flavour list, rebuilt for this size, and
        // reprices any second flavour already chosen from the grid. Any other size, including
        // null, drops the second flavour, clears its flags and hides the list.
        if (tamanhoPizzaBean != null && tamanhoPizzaBean.isSegundoSabor()) {
            if (segundoSabor != null) {
                valorSegundoSabor = precoSabor(segundoSabor);
            }
            SaborPizzaAdapter saborAdapter = new SaborPizzaAdapter(saboresList, this, tamanhoPizzaBean, pizzaSelecionada);
            listSegundoSabor.setAdapter(saborAdapter);
            Util.setFullHeightListView(saborAdapter, listSegundoSabor, saborAdapter.getCount());
            listSegundoSabor.setVisibility(View.VISIBLE);
            txvLabelSegundoSabor.setVisibility(View.VISIBLE);
        } else {
            for (ProdutoBean sabor : saboresList) {
                sabor.setSelecionado(false);
            }
            segundoSabor = null;
            valorSegundoSabor = 0;
            listSegundoSabor.setVisibility(View.GONE);
            txvLabelSegundoSabor.setVisibility(View.GONE);
        }
        atualizaValorPizza();
    }

    public void SetarSegundoSaborPizza(ProdutoBean produtoBean, double valor) {
        // The price is taken as given, not looked up in the grid.
        segundoSabor = produtoBean;
        valorSegundoSabor = valor;
        atualizaValorPizza();
    }

    public void SetarComplementoPizza(List<Complemento> complementos) {
        // Keeps the caller's list itself, so later changes to that list count at the next
        // recompute.
        complementosSelecionados = complementos;
        atualizaValorPizza();
    }

    /**
     * Preço do sabor no tamanho escolhido pela grade de preços; sem tamanho ou sem grade, o preço do produto.
     */
    private double precoSabor(ProdutoBean sabor) {
        // Returns the first grid row that matches both size and product with a price above zero; a
        // row at zero or below is passed over. Example: for size 2 and product 10, rows (2, 10, 0)
        // and (2, 10, 35.5) give 35.5, but with only the first row the sale price is used.
        if (tamanhoSelecionado != null) {
            for (GradePrecoPizzaBean grade : gradeList) {
                if (grade.getId_tamanho() == tamanhoSelecionado.getId() && grade.getIdProduto() == sabor.getId() && grade.getPreco() > 0) {
                    return grade.getPreco();
                }
            }
        }
        return sabor.getPreco_venda();
    }

    /**
     * Com dois sabores: PIZZA_MAIOR_VALOR cobra o sabor mais caro, RATEIO_VALORES a média dos dois;
     * somam-se os complementos.
     */
    private double valorPizza() {
        double valor = precoSabor(pizzaSelecionada);
        if (segundoSabor != null) {
            // Example: first flavour 40, second 30, complements 2.5. PIZZA_MAIOR_VALOR gives 40 +
            // 2.5 = 42.5; any other method averages, giving 35 + 2.5 = 37.5.
            if (globalUtil.getMetodoApuraValorPizza() == CalculoValorPizza.PIZZA_MAIOR_VALOR) {
                valor = Math.max(valor, valorSegundoSabor);
            } else {
                valor = (valor + valorSegundoSabor) / 2;
            }
        }
        for (Complemento complemento : complementosSelecionados) {
            valor += complemento.getValor();
        }
        // Rounds to cents: 37.456 becomes 3745.6, rounds to 3746 and gives 37.46.
        return Math.round(valor * 100) / 100.0;
    }

    private void atualizaValorPizza() {
        txvValorPizza.setText(Util.formatFloat("0.00", valorPizza(), true));
    }

    private void confirmarPizza() {
        // Without a size, the toast is shown and the dialog stays open with its state intact.
        if (tamanhoSelecionado == null) {
            new ToastMessage(this, "Favor selecionar o tamanho da pizza.");
            return;
        }
        // Example: flavours A and B, size G and complement C give "A / B (G) + C".
        StringBuilder descricao = new StringBuilder(pizzaSelecionada.getDescricao());
        if (segundoSabor != null) {
            descricao.append(" / ").append(segundoSabor.getDescricao());
        }
        descricao.append(" (").append(tamanhoSelecionado.getDescricao()).append(")");
        for (Complemento complemento : complementosSelecionados) {
            descricao.append(" + ").append(complemento.getDescricao());
        }

        // A new product is built so the shared product keeps its own price and description. It
        // carries the first flavour's id, the computed price, the size id and a quantity of 1.
        ProdutoBean pizza = new ProdutoBean();
        pizza.setId(pizzaSelecionada.getId());
        pizza.setDescricao(descricao.toString());
        pizza.setPizza("S");
        pizza.setClass_grupo(pizzaSelecionada.getClass_grupo());
        pizza.setPreco_venda(valorPizza());
        pizza.setxPreco("");
        pizza.setTamanhoPizza(tamanhoSelecionado.getId());
        pizza.setObservacao("");
        pizza.setQtd_selecionado(1);
        // Each confirm appends a separate entry, even when an identical pizza is already in the
        // selection.
        globalUtil.getProdutosSelecionados().add(pizza);

        dialogPizza.dismiss();
        new ToastMessage(this, "Pizza adicionada ao pedido");
    }
    //endregion

    /**
     * Envia os produtos selecionados ao servidor em um lote (TSM.CadastrarItemEmMassa). Um erro mantém a
     * seleção; o sucesso a limpa.
     */
    public void onEnviarClick(View v) {
        final List<ProdutoBean> selecionados = globalUtil.getProdutosSelecionados();
        // Nothing is sent for an empty selection.
        if (selecionados.isEmpty()) {
            Util.mensagem(this, "Nenhum item selecionado.", "Enviar pedido", MessageType.MESSAGE_WARNING);
            return;
        }
        final AlertDialog loading = Util.loading(this, "Enviando itens para o servidor");
        // Created on the UI thread; its connection is then used from the background task.
        final Database database = new Database(this);
        final ItemMassa itemMassa = new ItemMassa();
        itemMassa.setIdMesa(idMesa);
        itemMassa.setIdGarcom(globalUtil.getConfigBean().getId_garcom());
        // Each product is added to the batch by reference, so the obsItem set here also stays on
        // the selection's objects.
        for (ProdutoBean produto : selecionados) {
            produto.setObsItem(produto.getObservacao());
            itemMassa.getProdutos().add(produto);
        }

        // doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it.
        // This lets the loading dialog be shown and dismissed safely around the request.
        new AsyncTask<Void, Void, RetornoCadItemMassa>() {
            @Override
            protected void onPreExecute() {
                loading.show();
            }

            @Override
            protected RetornoCadItemMassa doInBackground(Void... voids) {
                // A imagem do produto (Bitmap) não vai para o servidor.
                Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips every field declared as Bitmap in any class serialized, including
                        // those of the nested products.
                        return f.getDeclaredClass() == Bitmap.class;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();
                try {
                    TJSONArray itens = new TJSONArray();
                    ((JsonArray) itens.getInternalObject()).add(gson.toJsonTree(itemMassa));
                    String retorno = new DSProxy.TSM(database.getConexao()).CadastrarItemEmMassa(itens);
                    return gson.fromJson(retorno, RetornoCadItemMassa.class);
                } catch (Exception e) {
                    RetornoCadItemMassa falha = new RetornoCadItemMassa();
                    falha.setError(true);
                    falha.setMsg("Falha de comunicação com o servidor. " + e.getMessage());
                    return falha;
                }
            }

            @Override
            protected void onPostExecute(RetornoCadItemMassa retorno) {
                loading.dismiss();
                if (retorno.isError()) {
                    Util.mensagem(SelectItensVenda.this, retorno.getMsg(), "Enviar pedido", MessageType.MESSAGE_ERROR);
                    return;
                }
                limparSelecao();
                // Refreshes the cards so the cleared quantities show.
                if (produtosAdapter != null) {
                    produtosAdapter.notifyDataSetChanged();
                }
                Util.mensagem(SelectItensVenda.this, retorno.getMsg(), "Enviar pedido", MessageType.MESSAGE_INFO);
            }
        }.execute();
    }

    /**
     * Lança um item na comanda imediatamente (botão adicionar da lista ProdutosSelectAdapter).
     */
    public void adicionaItemVenda(final int idProduto, final double preco, final String desc, final double qtd, final ProdutosSelectAdapter adapter) {
        final Database database = new Database(this);
        final ItemComandaBean itemComanda = new ItemComandaBean();
        itemComanda.setFlag("N");
        itemComanda.setQuantidade(qtd);
        itemComanda.setUnitario(preco);
        itemComanda.setTotal(Util.arredondar((qtd * preco), 2, 0));
        itemComanda.setDescricao(desc);
        itemComanda.setId_produto(idProduto);
        // The note comes from the locally stored product, read on the UI thread before the request
        // starts.
        itemComanda.setObservacao(produtoDAO.getById(idProduto).getObservacao());
        itemComanda.setIdGarcom(globalUtil.getConfigBean().getId_garcom());

        new AsyncTask<Void, Void, Integer>() {
            private String erro = "";

            @Override
            protected Integer doInBackground(Void... voids) {
                // The server is checked first, so an unreachable server gets a different message
                // from a rejected insert.
                if (!database.verificaConexaoServidor()) {
                    erro = "Falha de comunicação com o servidor.";
                    return -1;
                }
                // A result of zero or less counts as a failure, and the database's own error text
                // is appended.
                if (database.cadastrarItemComanda(itemComanda, idComanda) <= 0) {
                    erro = "Falha ao cadastrar item da comanda no servidor " + database.getErro();
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer retorno) {
                if (retorno == -1) {
                    Util.alertOk(SelectItensVenda.this, erro, "Bar e Restaurante", null, Util.Icone.ICON_ERROR);
                } else {
                    // On success the local product is reset to quantity 1 with an empty note and
                    // saved, so its next add starts from those values.
                    ProdutoBean produto = produtoDAO.getById(idProduto);
                    produto.setQtd_selecionado(1);
                    produto.setObservacao("");
                    produtoDAO.update(produto);
                    new ToastMessage(SelectItensVenda.this, "Dados inseridos com sucesso");
                }
                // Runs after both success and failure, so the row refreshes and the add button
                // works again however the request ended.
                adapter.notifyDataSetChanged();
                adapter.getBtnAdicionar().setEnabled(true);
                adapter.getBtnAdicionar().setClickable(true);
            }
        }.execute();
    }
}
