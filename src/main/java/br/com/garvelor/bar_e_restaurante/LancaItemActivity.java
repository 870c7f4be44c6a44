/*
 * Screen for adding and cancelling items on one comanda, whose id arrives as the ID_COMANDA extra.
 * A product is picked through ProdutosActivity, and pizza products also open
 * DadosItemPizzaActivity. Saving writes the item and any flavours in listaSaboresSelecionados to
 * local storage through the DAOs, then sends them to the server in a background task. If that
 * server call fails, the local item is deleted again. Cancelling sets flag "C" locally on each
 * tapped item and asks the server to delete it. After each change, setAdapter reloads the list and
 * the total from the local DAO.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.garvelor.adapters.ItensComandaAdapter;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.bean.ItensSaboresBean;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.dao.ItensSaboresDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.objetos.SaborPizzaSelecionado;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LancaItemActivity extends Activity {
	private EditText txtQtdItem,txtCodProdItem,txtDescProdItem,txtObsItem;
	private ItemComandaDAO itemComandaDAO;
	private ProdutoDAO produtoDAO;
	private ItensSaboresDAO saboresDAO;
	private ItemComandaBean itemComanda;
	private TextView txvTotComanda;
	private int id_comanda;
	private double precoProduto;
	private ListView listItensLancados;
	private List<ItemComandaBean> lista;
	private ProgressDialog pgBar;
	private String xErro;
	private Database dataBase;
	/**
	 * Static so other screens can fill it with the chosen pizza flavours; it is emptied on each
	 * onCreate and after an item is saved with them.
	 */
	public static List<SaborPizzaSelecionado> listaSaboresSelecionados;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanca_item);
		itemComandaDAO=new ItemComandaDAO(this);
		saboresDAO=new ItensSaboresDAO(this);
		produtoDAO=new ProdutoDAO(this);
		txvTotComanda=(TextView) findViewById(R.id.txvTotComanda);
		txtQtdItem=(EditText) findViewById(R.id.txtQtdItem);
		txtCodProdItem=(EditText) findViewById(R.id.txtCodProdItem);
		txtDescProdItem=(EditText) findViewById(R.id.txtDescProdItem);
		txtObsItem=(EditText) findViewById(R.id.txtObsItem);
		// With no ID_COMANDA extra the id is 0, and every DAO query below runs for comanda 0.
		id_comanda=getIntent().getIntExtra("ID_COMANDA", 0);
		listItensLancados=(ListView)findViewById(R.id.listItensLancados);
		// A tap marks (or unmarks) the item that onExcluirItemClick removes.
		listItensLancados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips the excluir mark, so a second tap on the same row unmarks it and
				// restores the white background.
				lista.get(position).setExcluir(!lista.get(position).isExcluir());
				view.setBackgroundColor(lista.get(position).isExcluir() ? Color.rgb(255, 205, 210) : Color.WHITE);
			}
		});
		pgBar=new ProgressDialog(this);
		pgBar.setMessage("Aguarde atualizando status");
		pgBar.setTitle("Bar e Restaurante");
		pgBar.setIcon(R.drawable.ampulheta);
		pgBar.setIndeterminate(true);
		pgBar.show();
		xErro="";
		dataBase=new Database(this);
		// The dialog stays up until onPostExecute runs on the UI thread, which dismisses it and
		// loads the list with setAdapter.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				if(xErro.trim().equals(""))
				{
					
				}
				else
				{
					Util.alertOk(LancaItemActivity.this,dataBase.getErro(),"", null, Util.Icone.ICON_ERROR);
				}
				pgBar.dismiss();
				setAdapter();
				super.onPostExecute(result);
			}
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
				
		// Reset after the task is started; it is read only when an item is saved.
		listaSaboresSelecionados=new ArrayList<SaborPizzaSelecionado>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lanca_item, menu);
		return true;
	}
	public void onSairClick(View v)
	{
		finish();
	}
	public void onPesqProdClick(View v)
	{
		Intent i=new Intent(this,ProdutosActivity.class);
		// Shares request code 99999 with the pizza screen, so onActivityResult tells the replies
		// apart by the ID_PRODUTO extra rather than by the code.
		startActivityForResult(i, 99999);
	}
	private void setAdapter()
	{
		// Replaces lista with a new list, so the excluir marks set by taps are lost on every
		// reload.
		lista=itemComandaDAO.getListaItens(id_comanda);
		ItensComandaAdapter adapter=new ItensComandaAdapter(lista, this);
		listItensLancados.setAdapter(adapter);
		txvTotComanda.setText("Total "+Util.formatFloat("0.00", itemComandaDAO.getTotItem(id_comanda),true));
	}
	public void onSalvarClick(View v)
	{
		salvarDadosItem();		
	}
	private void salvarDadosItem()
	{
		itemComanda=new ItemComandaBean();
		itemComanda.setId(id_comanda);
		// The same nitem links the flavour rows, the server upload and the later server delete to
		// this item.
		itemComanda.setNitem(itemComandaDAO.getMaxNitem(id_comanda));
		itemComanda.setFlag("N");
		itemComanda.setQuantidade(Util.strToDouble(txtQtdItem.getText().toString()));
		// precoProduto is set only in onActivityResult; if no product was picked it is 0.0 and the
		// total is 0.
		itemComanda.setUnitario(precoProduto);
		itemComanda.setDescricao(txtDescProdItem.getText().toString());
		// Example: quantity 3 at unit price 4.5 gives 13.5 before Util.arredondar is applied.
		double total=Util.arredondar(itemComanda.getQuantidade() * itemComanda.getUnitario(), 2, 0);
		itemComanda.setTotal(total);
		int id_produto=Util.strToInt(txtCodProdItem.getText().toString(), 0, 0);
		itemComanda.setId_produto(id_produto);
		itemComanda.setObservacao(txtObsItem.getText().toString());
		// Cleared so that onPostExecute of this save sees only the error from this upload.
		xErro="";
		if(itemComandaDAO.insert(itemComanda))
		{
			for(int i=0;i<listaSaboresSelecionados.size();i++)
			{
				ItensSaboresBean itenSaborBean=new ItensSaboresBean();
				// Flavour rows carry the item's comanda id and nitem, which is the key
				// saboresDAO.getById reads them back with when they are sent to the server.
				itenSaborBean.setId(itemComanda.getId());
				itenSaborBean.setId_sabores(listaSaboresSelecionados.get(i).getId_sabor());
				itenSaborBean.setIndice_tamanho(listaSaboresSelecionados.get(i).getIndice_tamanho());
				itenSaborBean.setNitem(itemComanda.getNitem());
				itenSaborBean.setPreco(listaSaboresSelecionados.get(i).getPreco());
				saboresDAO.insert(itenSaborBean);
			}
			// Emptied only after a successful local insert, so the flavours are not attached to
			// the next item.
			listaSaboresSelecionados.clear();
			pgBar.show();
			
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPostExecute(Void result) {
					pgBar.dismiss();
					if(xErro.trim().equals(""))
					{
						txtCodProdItem.setText("");
						txtDescProdItem.setText("");
						txtObsItem.setText("");
						txtQtdItem.setText("");
					}
					else
					{
						itemComandaDAO.delete(itemComanda);//Verificar se este delete não exlui em caso de lançamentos iguais
						Log.d("ITEM_COMANDA_DELETE", String.valueOf(itemComanda.getNitem()));
						setAdapter();
						Util.alertOk(LancaItemActivity.this,xErro,"", null, Util.Icone.ICON_ERROR);
					}
					
					super.onPostExecute(result);
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					Database db=new Database(LancaItemActivity.this);
					// A return of -1 marks failure; the Database error text is copied into xErro
					// for onPostExecute to check.
					if(db.cadastrarItemComanda(itemComanda,id_comanda)==-1)
						xErro=db.getErro();
					else
					{
						List<ItensSaboresBean> listaSabores=saboresDAO.getById(itemComanda.getId(), itemComanda.getNitem());
						for(int i=0;i<listaSabores.size();i++)
						{
							db.cadastraItensSabores(listaSabores.get(i));
							try {
								// Waits 300 ms after each flavour is sent, so three flavours add
								// about 0.9 s to the task.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}
			}.execute();
		}
		setAdapter();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isPizza=false;
		Bundle pizza;
		// ProdutosActivity sets RESULT_OK when a product is picked.
		if(resultCode==Activity.RESULT_OK)
		{
			// Only a reply carrying a positive product id fills the form; any other OK reply goes
			// to the else branch, which reads ITEM_PIZZA.
			if(data.getIntExtra("ID_PRODUTO", 0)>0)
				{
					int codProd=data.getIntExtra("ID_PRODUTO", 0);
					String descProd=data.getStringExtra("DESCRICAO");
					// Kept in a field because salvarDadosItem needs it and the form shows no
					// price.
					precoProduto=data.getDoubleExtra("PRECO", 0);
					txtCodProdItem.setText(String.valueOf(codProd));
					txtDescProdItem.setText(descProd);
					txtQtdItem.requestFocus();
					//Verifica se o Produto é pizza e abre a caixa de diálogo para informar o(s) sabor(es)
					if(produtoDAO.getById(codProd).getPizza().trim().equals("S"))
					{
						Intent  i=new Intent(this,DadosItemPizzaActivity.class);
						 i.putExtra("ID_PRODUTO", codProd);
						 i.putExtra("DESCRICAO", descProd);
						 i.putExtra("ID_COMANDA", id_comanda);
						 // The pizza screen's reply comes back into this same method.
						 startActivityForResult(i, 99999);
					}
					if(data.getBundleExtra("PIZZA")!=null)
					{
						pizza=data.getBundleExtra("PIZZA");
					}
				}
				else { isPizza=data.getBooleanExtra("ITEM_PIZZA",false);}
		}//fim if(resultCode==Activity.RESULT_OK)
	}
	public void onExcluirItemClick(View v)
	{
		Database dataBase=new Database(LancaItemActivity.this);
		// setAdapter inside the loop assigns a new lista, but the loop keeps iterating the list it
		// started with.
		for(ItemComandaBean item:lista)
		{
			if(item.isExcluir())
			{
				item.setFlag("C");
				itemComandaDAO.update(item);//Define no SQLlite a flag como "C" (Cancelado)
				Log.d("ITEM_EXCLUIDO", "Item "+String.valueOf(item.getNitem())+" Flag "+item.getFlag());
				setAdapter();
				try {
					// Pauses one second on each marked item before the server delete.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// A failed server delete stops the loop, so later marked items keep their flag and
				// stay on the server; items already handled stay cancelled locally.
				if(!dataBase.excluirItemServidor(item.getId(), item.getNitem())) break;//Deleta do servidor o item selecionado 
			}//fim if(item.isExcluir())
		}//fim for(ItemComandaBean item:lista)
	setAdapter();
	}
	public void onAddItemClick(View v)
	{
		// Started without a result, so nothing that screen picks comes back through
		// onActivityResult.
		startActivity(new Intent(this,SelectItensVenda.class));
	}
}
