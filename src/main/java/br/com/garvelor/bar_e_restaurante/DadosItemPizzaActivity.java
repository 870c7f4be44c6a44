/*
 * Builds a pizza comanda item from one or more flavours, tracking how many of the pizza's four
 * quarters are filled in tamTotPizza. Flavour and size are picked either by tapping the lists,
 * which sets a "S" selecionado flag through the DAOs that addSaborPizza reads back, or through
 * picker activities whose results fill the text fields. Each accepted flavour becomes a
 * SaborPizzaSelecionado in listaSaboresSelecionados, priced from the size/flavour price grid. The
 * list is then either handed to LancaItemActivity on save, or written by gravaSaboresSelecionados
 * as local flavour rows plus one comanda item, which a background task sends to the server.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.garvelor.adapters.ItensSaboresPizzaAdapter;
import br.com.garvelor.adapters.TamanhoPizzaAdapter;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.ItensSaboresBean;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.bean.SaboresPizzaBean;
import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.GradePrecoPizzaDAO;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.SaboresPizzaDAO;
import br.com.garvelor.dao.Tamanho_PizzaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.objetos.SaborPizzaSelecionado;

import java.util.ArrayList;
import java.util.List;

public class DadosItemPizzaActivity extends Activity {

    /**
     * Price grid looked up by size id and flavour id to price each flavour entry.
     */
    private GradePrecoPizzaDAO gradeDAO;
    private EditText txtTamanho, txtSabor;
    private ItensSaboresDAO itensSaboresDAO;
    private ItemComandaBean itemComandaBean;
    private ItemComandaDAO itemComandaDAO;
    private ImageView imgPizza1, imgPizza2, imgPizza3, imgPizza4, imgPizzaVazia;
    private ProdutoDAO produtoDAO;
    private SaboresPizzaDAO saboresPizzaDAO;
    private Tamanho_PizzaDAO tamanho_pizzaDAO;
    private List<SaborPizzaSelecionado> listaSaboresSelecionados;
    private ListView listViewSaboresPizza, listSaboresLancados;
    /**
     * Size and flavour ids chosen through the picker activities; 0 means nothing chosen yet, and
     * the flavour id goes back to 0 after each entry is added.
     */
    private int id_tam_selecionado, id_sabor_selecionado, id_comanda, id_produto;
    private ListView listSaboresPizza, listTamPizza;
    /**
     * Quarters of the pizza already filled, kept in the range 0 to 4 by every add path, so 4 means
     * a complete pizza.
     */
    private int tamTotPizza =0;
    /**
     * xObs holds the observation typed in the dialog and is written onto the saved item; xSabor
     * keeps the last flavour filter so the list can be reloaded with it.
     */
    private String xObs, xSabor, desc_produto;
    private Button btnInteira, btnMeia, btnUmQuarto, btnTresQuartos;
    /**
     * Kept as a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog alerta;
    private ProgressDialog pgBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados_item_pizza);

        itensSaboresDAO = new ItensSaboresDAO(this);
        itemComandaDAO = new ItemComandaDAO(this);
        produtoDAO = new ProdutoDAO(this);
        saboresPizzaDAO = new SaboresPizzaDAO(this);
        gradeDAO = new GradePrecoPizzaDAO(this);
        tamanho_pizzaDAO = new Tamanho_PizzaDAO(this);

        listSaboresLancados = (ListView)findViewById(R.id.listSaboresLancados);
        listSaboresPizza = (ListView)findViewById(R.id.listSaboresPizza);
        listTamPizza = (ListView)findViewById(R.id.listTamPizza);
        listViewSaboresPizza = (ListView)findViewById(R.id.listViewSaboresPizza);
        txtTamanho = (EditText)findViewById(R.id.txtTamanho);
        txtSabor = (EditText)findViewById(R.id.txtSabor);
        imgPizza1 = (ImageView)findViewById(R.id.imgPizza1);
        imgPizza2 = (ImageView)findViewById(R.id.imgPizza2);
        imgPizza3 = (ImageView)findViewById(R.id.imgPizza3);
        imgPizza4 = (ImageView)findViewById(R.id.imgPizza4);
        imgPizzaVazia = (ImageView)findViewById(R.id.imgPizzaVazia);

        btnInteira = (Button)findViewById(R.id.btnInteira);
        btnUmQuarto = (Button)findViewById(R.id.btnUmQuarto);
        btnMeia = (Button)findViewById(R.id.btnMeia);
        btnTresQuartos = (Button)findViewById(R.id.btnTresQuartos);

        // Each button passes the number of quarters it fills: whole 4, a quarter 1, half 2, three
        // quarters 3.
        btnInteira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSaborPizza(4);
            }
        });

        btnUmQuarto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSaborPizza(1);
            }
        });

        btnMeia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSaborPizza(2);
            }
        });

        btnTresQuartos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSaborPizza(3);
            }
        });

        // A tapped flavour is stored as selecionado "S", which addSaborPizza reads back.
        listSaboresPizza.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listSaboresPizza.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SaboresPizzaBean sabor = (SaboresPizzaBean) parent.getItemAtPosition(position);
                // The reset runs before the update so the tapped flavour ends up as the one marked
                // "S" that addSaborPizza reads.
                saboresPizzaDAO.updateSelecionado("N");
                sabor.setSelecionado("S");
                saboresPizzaDAO.update(sabor);
            }
        });

        listaSaboresSelecionados = new ArrayList<>();
        // An empty filter loads every flavour; the flags for flavours and sizes are reset to "N"
        // here before the lists are shown.
        setAdapterSaboresPizza("");
        setAdapterTamanhoPizza();

        //pegar dados da tela anterior
        Intent i =getIntent();
        // Missing extras fall back to 0 for the ids and null for the description.
        id_produto = i.getIntExtra("ID_PRODUTO", 0);
        desc_produto = i.getStringExtra("DESCRICAO");
        id_comanda = i.getIntExtra("ID_COMANDA", 0);

        //ESTANCIA O PROGRESS DIALOG
        pgBar = new ProgressDialog(this);

        //DEFINE MENSAGEM, TITULO E ICONE DO PROGRESS DIALOG
        pgBar.setMessage("Aguarde atualizando dados");
        pgBar.setTitle("Bar e Restaurante");
        pgBar.setIcon(R.drawable.ampulheta);

        //ANIMA BARRA DE PROGRESSO
        pgBar.setIndeterminate(true);

    }

    //--------------- PIZZAS ---------------------

    public void onPizza1Click(View v){

        // validarCampos is evaluated twice: once to test and once to get the message for the
        // alert.
        if (!validarCampos().equals("")){
            Util.alertOk(this, validarCampos(), "", null, Util.Icone.ICON_WARNING);
            return;
        }

        // A quarter fits while fewer than 4 are filled; for example 3 filled becomes 4, and a
        // fifth click is refused.
        if (tamTotPizza <4){
            tamTotPizza = tamTotPizza +1;
            setImgPizza();
            setDadosItemSelecionado(1);
            setAdapter();
            limparCampos();
        }else Util.alertOk(this,"Pizza já completada", "", null, Util.Icone.ICON_WARNING);
    }

    /**
     * Builds an entry from the picker fields, so txtSabor and the selected ids must already be
     * set, which validarCampos checks only by the text fields.
     */
    private void setDadosItemSelecionado(int quantidade) {

        int total, qtd;
        // Price comes from the grid row for the chosen size and flavour.
        double preco = gradeDAO.getById(id_tam_selecionado, id_sabor_selecionado).getPreco();
        SaborPizzaSelecionado saborSelecionado = new SaborPizzaSelecionado();

        // A half is written as 1/2, anything else over 4; for example 1 gives "1/4", 3 gives "3/4"
        // and 4 gives "4/4".
        if (quantidade==2) total = 2; else total = 4;
        if (quantidade == 2) qtd =1; else qtd = quantidade;

        saborSelecionado.setQuantidade(String.valueOf(qtd)+"/"+String.valueOf(total));
        saborSelecionado.setSabor(txtSabor.getText().toString());
        saborSelecionado.setPreco(preco);
        saborSelecionado.setId_sabor(id_sabor_selecionado);
        saborSelecionado.setIndice_tamanho(quantidade);
        saborSelecionado.setId_tam_pizza(id_tam_selecionado);
        listaSaboresSelecionados.add(saborSelecionado);


    }

    public void onPizza2Click(View v){

        if (!validarCampos().equals("")){
            Util.alertOk(this, validarCampos(), "", null, Util.Icone.ICON_WARNING);
            return;
        }

        // A half fits only when at most 2 quarters are taken; for example 2 filled becomes 4,
        // while 3 filled is refused.
        if (tamTotPizza <= 2){
            tamTotPizza = tamTotPizza +2;
            setImgPizza();
            setDadosItemSelecionado(2);
            setAdapter();
            limparCampos();
        }else Util.alertOk(this,"Pizza já completada ou parte inválida", "", null, Util.Icone.ICON_WARNING);
    }

    public void onPizza3Click(View v){

        if (!validarCampos().equals("")){
            Util.alertOk(this, validarCampos(), "", null, Util.Icone.ICON_WARNING);
            return;
        }

        // Three quarters fit only onto an empty pizza or one with a single quarter, giving 3 or 4.
        if (tamTotPizza <= 1){
            tamTotPizza = tamTotPizza +3;
            setImgPizza();
            setDadosItemSelecionado(3);
            setAdapter();
            limparCampos();
        }else Util.alertOk(this,"Pizza já completada ou parte inválida", "", null, Util.Icone.ICON_WARNING);
    }

    public void onPizza4Click(View v){

        if (!validarCampos().equals("")){
            Util.alertOk(this, validarCampos(), "", null, Util.Icone.ICON_WARNING);
            return;
        }

        // A whole flavour is allowed only when no quarter is filled yet.
        if (tamTotPizza == 0){
            tamTotPizza = tamTotPizza +4;
            setImgPizza();
            setDadosItemSelecionado(4);
            setAdapter();
            limparCampos();
        }else Util.alertOk(this,"Pizza já completada ou parte inválida", "", null, Util.Icone.ICON_WARNING);
    }

    /**
     * Resets the quarter count, image and entries; the picker fields and observation are left as
     * they are.
     */
    public void onZerarPizzaClick(View v){
        tamTotPizza = 0;
        setImgPizza();
        listViewSaboresPizza.setAdapter(null);
        listaSaboresSelecionados.clear();
    }


    private void setImgPizza() {
        // Only the image for the number of quarters filled is shown.
        ImageView[] imagens = {imgPizzaVazia, imgPizza1, imgPizza2, imgPizza3, imgPizza4};
        for (int x = 0; x < imagens.length; x++) {
            // The image array index equals the quarter count, so for example 2 filled shows
            // imgPizza2 and hides the other four.
            imagens[x].setVisibility(x == tamTotPizza ? View.VISIBLE : View.GONE);
        }
    }

    public void onPesqTamClick(View v){
        // The size picker opens only while no size has been chosen, so once picked the size stays
        // fixed for every flavour.
        if (id_tam_selecionado == 0) {
            Intent i = new Intent(this, TamanhoPizzaActivity.class);
            // Both pickers use the same request code; onActivityResult tells them apart by which
            // id extra is greater than 0.
            startActivityForResult(i, 99999);
        }
    }

    public void onPesqSaborClick(View v){
        Intent i = new Intent(this, SaboresPizzaActivity.class);
        startActivityForResult(i, 99999);
    }

    private  String validarCampos(){
        String retorno = "";
        // The flavour check runs second, so when both fields are empty the flavour message is the
        // one returned.
        if (txtTamanho.getText().toString().trim().equals("")) retorno = "Favor informar o tamanho da pizza";
        if (txtSabor.getText().toString().trim().equals("")) retorno = "Favor informar o Sabor da pizza";
        return retorno;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (data.getIntExtra("ID_TAM", 0) > 0){
                id_tam_selecionado = data.getIntExtra("ID_TAM", 0);
                txtTamanho.setText(data.getStringExtra("DESC_TAM"));
            }
            if (data.getIntExtra("ID_SABOR", 0) > 0){
                //verificar se o sabor já foi lançado ou não
                if (verificaSaborJaLancado(data.getIntExtra("ID_SABOR", 0))){
                    Util.alertOk(this, "Sabor já lançado", "", null, Util.Icone.ICON_ERROR);
                    return;
                }else {
                    id_sabor_selecionado = data.getIntExtra("ID_SABOR", 0);
                    txtSabor.setText(data.getStringExtra("DESC_SABOR"));
                }
            }
        }
    }

    public void onExitClick(View v){
        finish();
    }

    //------------------------------------------------------------------------------------

    private void setAdapter(){
        // The adapter is rebuilt from the whole list on each change.
        ItensSaboresPizzaAdapter adapter = new ItensSaboresPizzaAdapter(listaSaboresSelecionados,this);
        listViewSaboresPizza.setAdapter(adapter);
    }

    private void limparCampos(){
        txtSabor.setText("");
        // Only the flavour is cleared; the size stays for the next flavour of the same pizza.
        id_sabor_selecionado = 0;
    }

    /**
     * Linear scan by flavour id; returns on the first match, false on an empty list.
     */
    private boolean verificaSaborJaLancado(int sabor){
        boolean retorno = false;
        for (int x=0; x < listaSaboresSelecionados.size(); x++){
            if (listaSaboresSelecionados.get(x).getId_sabor() == sabor){
                retorno = true;
                break;
            }
        }
        return retorno;
    }

    public void onSalvarDadosClick(View v){
        Util.msgConfirm(this, "Deseja salvar os dados?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent i = new Intent();
                i.putExtra("ITEM_PIZZA", true);
                setResult(Activity.RESULT_OK, i);
                // The same list object is assigned to the static field, not a copy, and the
                // activity closes right after.
                LancaItemActivity.listaSaboresSelecionados = listaSaboresSelecionados;
                finish();
            }
        }, Util.Icone.ICON_QUESTION);
    }

    public void setAdapterSaboresPizza(String sabor) {

        saboresPizzaDAO.updateSelecionado("N");
        xSabor = sabor;

        List<SaboresPizzaBean> sabores;
        // An empty filter loads all flavours; otherwise a LIKE on the uppercased description is
        // built.
        if (sabor.trim() == ""){
            sabores = saboresPizzaDAO.getAll();
        }
        else {
            // Single quotes are doubled so the typed text stays inside the SQL string literal; for
            // example d'agua becomes '%D''AGUA%'.
            String s = " where upper(descricao) like '%"+ sabor.trim().toUpperCase().replace("'", "''") +"%'";
            String sql = " select _id, descricao, numero_cardapio, ingredientes, selecionado from SABORES_PIZZA "+ s +" order by descricao";
            sabores = saboresPizzaDAO.getSaboresBySQL(sql);
        }
        // Shown in a single-choice layout, so the text of each row comes from the bean's toString.
        listSaboresPizza.setAdapter(new ArrayAdapter<SaboresPizzaBean>(this, android.R.layout.simple_list_item_single_choice, sabores));
    }

    private void setAdapterTamanhoPizza(){
        // Size flags are reset to "N" before all sizes are loaded, so no size counts as selected
        // until one is tapped.
        tamanho_pizzaDAO.updateSelecionado("N");
        TamanhoPizzaAdapter adapter = new TamanhoPizzaAdapter(tamanho_pizzaDAO.getAll(),this);
        listTamPizza.setAdapter(adapter);
    }

    public void onsetObservacaoClick(View v) {
        final View view = getLayoutInflater().inflate(R.layout.model_grava_obs, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText txtGravaObs = (EditText) view.findViewById(R.id.txtGravaObs);
        // Opens with the observation saved so far, letting the user edit it.
        txtGravaObs.setText(xObs);
        Button btnSalvaObs = (Button) view.findViewById(R.id.btnSalvaObs);
        Button btnVoltarObs = (Button) view.findViewById(R.id.btnVoltarObs);

        btnVoltarObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerta.dismiss();
            }
        });

        btnSalvaObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The observation is stored uppercased and only when the save button is pressed;
                // closing with the other button keeps the old text.
                xObs = txtGravaObs.getText().toString().toUpperCase();
                alerta.dismiss();
            }
        });

        builder.setTitle("Gravar Observação");
        builder.setIcon(R.drawable.menu);
        builder.setView(view);
        alerta = builder.create();
        alerta.show();
    }

    private void setAdapterSaboresSelecionados(){
        ItensSaboresPizzaAdapter adapter = new ItensSaboresPizzaAdapter(listaSaboresSelecionados,this);
        // An empty list clears the adapter instead of showing an empty one.
        if (listaSaboresSelecionados.size()>0) listSaboresLancados.setAdapter(adapter);
        else listSaboresLancados.setAdapter(null);
    }

    public void onLimparDadosLancadosClick(View v){
        // Clears only the observation; the flavour entries and quarter count are untouched.
        xObs = "";
    }

    public void Teste(){
        Toast.makeText(this, "E um DadosItemPizzaActivity", Toast.LENGTH_LONG).show();
    }

    public void onAddSaborPizzaClick(View v){
        // Passing 0 adds the tapped flavour without filling any quarter; its label comes out as
        // "0/4".
        addSaborPizza(0);
    }

    private void addSaborPizza(int quantidade) {
        // Reads back the flavour and size marked "S" by taps in the lists.
        SaboresPizzaBean saboresPizzaBean = saboresPizzaDAO.getBySelecionado("S");
        TamanhoPizzaBean tamanhoPizzaBean = tamanho_pizzaDAO.getBySelecionado("S");

        // The quarters are added first and taken back on each refusal below; for example 3 filled
        // plus a half gives 5, which is over 4 and reverts to 3.
        tamTotPizza = tamTotPizza + quantidade;
        if (tamTotPizza > 4){
            tamTotPizza = tamTotPizza - quantidade;
            Util.alertOk(this, "Pizza já completa ou combinação inválida", "Atenção", null, Util.Icone.ICON_WARNING);
            return;
        }

        // The duplicate check runs before the check that a flavour was selected at all.
        if (verificaSaborJaLancado(saboresPizzaBean.getId())){
            tamTotPizza = tamTotPizza - quantidade;
            Util.alertOk(this, "Sabor já lançado", "Atenção", null, Util.Icone.ICON_WARNING);
            return;
        }

        // An id of 0 or less is taken as no flavour selected, and the size gets the same test
        // after it.
        if (saboresPizzaBean.getId() <= 0){
            tamTotPizza = tamTotPizza - quantidade;
            Util.alertOk(this, "Nenhum sabor de Pizza selecionado", "Atenção", null, Util.Icone.ICON_WARNING);
        } else
            if (tamanhoPizzaBean.getId() <= 0){
                tamTotPizza = tamTotPizza - quantidade;
                Util.alertOk(this, "Tamanho da Pizza não selecionado", "Atenção", null, Util.Icone.ICON_WARNING);
            } else {
                int total, qtd;
                double preco = gradeDAO.getById(tamanhoPizzaBean.getId(), saboresPizzaBean.getId()).getPreco();

                // Same label rule as setDadosItemSelecionado, except a whole flavour is labelled
                // "1 Pizza" instead of "4/4".
                if (quantidade == 2) total = 2; else total = 4;
                if (quantidade == 2) qtd =1; else qtd = quantidade;

                SaborPizzaSelecionado saborSelecionado = new SaborPizzaSelecionado();

                if (quantidade == 4) saborSelecionado.setQuantidade("1 Pizza");
                else saborSelecionado.setQuantidade(String.valueOf(qtd)+"/"+String.valueOf(total));

                saborSelecionado.setSabor(saboresPizzaBean.getDescricao());
                saborSelecionado.setPreco(preco);
                saborSelecionado.setId_sabor(saboresPizzaBean.getId());
                saborSelecionado.setIndice_tamanho(quantidade);
                saborSelecionado.setId_tam_pizza(tamanhoPizzaBean.getId());
                listaSaboresSelecionados.add(saborSelecionado);

                //LIMPA O SABOR PARA SELECIONAR NOVOS DADOS
                saboresPizzaDAO.updateSelecionado("N");

                // Reloading with the saved filter keeps the user's search while dropping the old
                // selection.
                setAdapterSaboresPizza(xSabor);
                setAdapterSaboresSelecionados();

            }
    }

    public void onLimparSaboresSelecionadosClick(View v){
        // Empties the entries and the quarter count; the observation and size selection stay.
        listaSaboresSelecionados.clear();
        setAdapterSaboresSelecionados();
        tamTotPizza = 0;
    }

    /**
     * Stores the entries as flavour rows and one comanda item, then a background task sends both
     * to the server and closes the screen on success.
     */
    private void gravaSaboresSelecionados(){
        ItensSaboresBean itensSaboresBean;
        ProdutoBean produtoBean;
        int id_tam_pizza = 0;
        // The item is priced at the highest flavour price; for example flavours at 40.0 and 50.0
        // give an item of 50.0.
        double maior_preco = 0;

        if (listaSaboresSelecionados.isEmpty()){
            Util.alertOk(this, "Nenhum sabor de Pizza selecionado", "Atenção", null, Util.Icone.ICON_WARNING);
            return;
        }

        // Existing flavour rows under this item's number are removed first so a repeated save does
        // not duplicate them; the same call undoes partial inserts on failure. The comanda's other
        // items keep their flavours.
        ItensSaboresBean itemNovo = new ItensSaboresBean();
        itemNovo.setId(id_comanda);
        // The item number comes from getMaxNitem, the same call that numbers the flavour rows and
        // the item below.
        itemNovo.setNitem(itemComandaDAO.getMaxNitem(id_comanda));
        itensSaboresDAO.delete(itemNovo);

        //CADASTRAR OS SABORES SELECIONADOS
        try {
            for (SaborPizzaSelecionado saborSelecionado :
                    listaSaboresSelecionados){

                if (saborSelecionado.getPreco() > maior_preco) maior_preco = saborSelecionado.getPreco();
                // The size is taken from each entry in turn, so the last entry's size is the one
                // stored on the item.
                id_tam_pizza = saborSelecionado.getId_tam_pizza(); //terá q ser o mesmo pra todos

                itensSaboresBean = new ItensSaboresBean();
                itensSaboresBean.setId(id_comanda);
                itensSaboresBean.setId_sabores(saborSelecionado.getId_sabor());
                itensSaboresBean.setIndice_tamanho(saborSelecionado.getIndice_tamanho());
                // The comanda item itself is inserted only after this loop, so each flavour row
                // and the item get the value getMaxNitem returns at these points.
                itensSaboresBean.setNitem(itemComandaDAO.getMaxNitem(id_comanda));
                itensSaboresBean.setPreco(saborSelecionado.getPreco());
                itensSaboresBean.setDesc_tamanho(saborSelecionado.getQuantidade());
                itensSaboresDAO.insert(itensSaboresBean);
            }
        }catch (Exception e){
            // On any failure the flavour rows for this item number are deleted again, and no
            // comanda item is written.
            itensSaboresDAO.delete(itemNovo);
            Util.alertOk(this, "Erro ao gravar sabores selecionados ["+e.getMessage()+"]", "Atenção", null, Util.Icone.ICON_ERROR);
            return;
        }

        // The first product flagged pizza = 'S' supplies the item's description and product id,
        // whichever pizza product opened this screen.
        String sql = "select _ID, DESCRICAO, PRECO_VENDA, qtd_selecionado, total_item, pizza, class_grupo, preco_string from produtos where pizza = 'S' ";

        produtoBean = produtoDAO.getProdutoBySQL(sql).get(0);

        itemComandaBean = new ItemComandaBean();
        itemComandaBean.setId(id_comanda);
        itemComandaBean.setFlag("N");
        itemComandaBean.setDescricao(produtoBean.getDescricao());
        itemComandaBean.setId_produto(produtoBean.getId());
        itemComandaBean.setNitem(itemComandaDAO.getMaxNitem(id_comanda));
        itemComandaBean.setObservacao(xObs);
        // One unit, with unit price and total both set to the highest flavour price.
        itemComandaBean.setQuantidade(1.0);
        itemComandaBean.setProduto_produzido("A");
        itemComandaBean.setUnitario(maior_preco);
        itemComandaBean.setTotal(maior_preco);
        itemComandaBean.setId_tam_pizza(id_tam_pizza);
        itemComandaDAO.insert(itemComandaBean);

        //GRAVA NO SERVIDOR

        pgBar.show();

       // ------------------ EXECUTA EM SEGUNDO PLANO--------------------------------

        new AsyncTask<Void, Void, Boolean>() {

            // Starts as success; set to false when the server rejects a flavour or cannot be
            // reached.
            boolean retorno = true;
            boolean falha_servidor = false;
            // Local flavour rows for this item, read on the background thread and then sent one by
            // one.
            List<ItensSaboresBean> lista;
            int nItem;

            @Override
            protected Boolean doInBackground(Void... voids) {

                // The rows are read back by the local item number, before the server number
                // replaces it.
                lista = itensSaboresDAO.getById(id_comanda, itemComandaBean.getNitem());
                Database database = new Database(DadosItemPizzaActivity.this);

                // Everything up to onPostExecute runs off the UI thread, including the local
                // database calls.
                if (database.verificaConexaoServidor()) {

                    // The server assigns its own item number, which then replaces the local one on
                    // the item and on every flavour row sent after it; -1 means it rejected the item,
                    // whose local row then goes as when there is no connection.
                    nItem = database.cadastrarItemComanda(itemComandaBean, id_comanda);
                    if (nItem == -1) {
                        itemComandaDAO.delete(itemComandaBean);
                        return false;
                    }
                    itemComandaBean.setNitem(nItem);
                    // The local item row is updated to carry the server's number.
                    itemComandaDAO.update(itemComandaBean);

                    for (ItensSaboresBean saborBean : lista) {
                        saborBean.setNitem(nItem);
                        // The first flavour the server rejects stops the loop and fails the task, so
                        // the screen stays open and says so.
                        if (!database.cadastraItensSabores(saborBean)) {
                            Log.e("ERRO", database.getErro());
                            retorno = false;
                            break;
                        }

                        try {
                            // espera 1 segundo
                            // Waits one second between flavour uploads; this runs on the
                            // background thread, not the UI thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    }
                } else {
                    // Without a connection the local item row is deleted, while the flavour rows
                    // written earlier stay.
                    itemComandaDAO.delete(itemComandaBean);
                    retorno = false;
                    falha_servidor = false;
                }

                return retorno;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The progress dialog shown before execute is dismissed in every outcome.
                pgBar.dismiss();
                // Success returns RESULT_OK with an empty intent, without the ITEM_PIZZA extra
                // that onSalvarDadosClick sets.
                if (aBoolean) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                else if (!falha_servidor)
                    Util.alertOk(DadosItemPizzaActivity.this, "Falha de conexão com o servidor", "Atenção", null, Util.Icone.ICON_ERROR);
                super.onPostExecute(aBoolean);
            }
        }.execute();

        // -----------------------------------FIM SEGUNDO PLANO--------------------------------
    }

    /**
     * Confirm runs the save to the local database and server; onSalvarDadosClick only hands the
     * list back instead.
     */
    public void onConfirmaClick(View v) {
        gravaSaboresSelecionados();
    }
}
