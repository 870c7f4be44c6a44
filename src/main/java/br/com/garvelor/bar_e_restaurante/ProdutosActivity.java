/*
 * Product picker that lists products from the local ProdutoDAO and re-runs the search each time
 * the text in txtPesqProd changes. Tapping a product returns its id, description and sale price to
 * the caller with RESULT_OK and closes the screen. LancaItemActivity starts it for a result and
 * reads these extras.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.garvelor.adapters.ProdutosAdapter;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.dao.ProdutoDAO;

//********* ProdutoActivity *************************************************************************
public class ProdutosActivity extends Activity {
	private EditText txtPesqProd;
	private ListView listProdutos;
	private ProdutoDAO produtoDAO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produtos);
		txtPesqProd=(EditText)findViewById(R.id.txtPesqProd);
		produtoDAO=new ProdutoDAO(this);
		listProdutos=(ListView)findViewById(R.id.listProdutos);
		listProdutos.setAdapter(getAdapter());
		//-----------------------------------------------------------------------
		txtPesqProd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// After every edit, even one character, the list is cleared and a new adapter is
				// built, which queries the DAO again.
				listProdutos.setAdapter(null);
				listProdutos.setAdapter(getAdapter());
			}
		});
		//-----------------------------------------------------------------------
		listProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row of the adapter is a ProdutoBean, so the cast gives the tapped product.
				ProdutoBean prod=(ProdutoBean)parent.getItemAtPosition(position);
				Intent i=new Intent();
				// These extras are the keys LancaItemActivity reads.
				i.putExtra("ID_PRODUTO",prod.getId() );
				i.putExtra("DESCRICAO", prod.getDescricao());
				i.putExtra("PRECO", prod.getPreco_venda());
				// Only a tap sets RESULT_OK; leaving any other way gives the caller
				// RESULT_CANCELED, which LancaItemActivity ignores.
				ProdutosActivity.this.setResult(Activity.RESULT_OK,i);
				ProdutosActivity.this.finish();
			}
		});
		//-----------------------------------------------------------------------
	
	}
	//-----------------------------------------------------------------------
	private ProdutosAdapter getAdapter()
	{
		// A blank or whitespace-only search passes an empty name to getListaProdutos, and any
		// other search is trimmed before the query.
		String nome="";
		if(!txtPesqProd.getText().toString().trim().equals(""))
		{
			nome=txtPesqProd.getText().toString().trim();
		}
		return new ProdutosAdapter(produtoDAO.getListaProdutos(nome), ProdutosActivity.this);
	}
	//-----------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.produtos, menu);
		return true;
	}
}
