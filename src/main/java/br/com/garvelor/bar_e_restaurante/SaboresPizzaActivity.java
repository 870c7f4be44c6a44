/*
 * Flavour picker that lists every flavour from SaboresPizzaDAO.getAll in a one-line row per
 * flavour. Tapping a flavour returns its id and description to the caller with RESULT_OK and
 * closes the screen.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.garvelor.bean.SaboresPizzaBean;
import br.com.garvelor.dao.SaboresPizzaDAO;

//********* Sabores Activity *****************************************************************************	
public class SaboresPizzaActivity extends Activity {
	private ListView listSaboresPizza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sabores_pizza);
		listSaboresPizza=(ListView)findViewById(R.id.listSaboresPizza);
		SaboresPizzaDAO saborDAO=new SaboresPizzaDAO(this);
		// ArrayAdapter shows each bean through its toString, so that method sets the row text.
		listSaboresPizza.setAdapter(new ArrayAdapter<SaboresPizzaBean>(this, android.R.layout.simple_list_item_1, saborDAO.getAll()));
		listSaboresPizza.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SaboresPizzaBean sabor=(SaboresPizzaBean)parent.getItemAtPosition(position);
				Intent i=new Intent();
				// Callers read these two extras, ID_SABOR and DESC_SABOR, from the result.
				i.putExtra("ID_SABOR",sabor.getId());
				i.putExtra("DESC_SABOR", sabor.getDescricao());
				SaboresPizzaActivity.this.setResult(Activity.RESULT_OK, i);
				SaboresPizzaActivity.this.finish();				
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sabores_pizza, menu);
		return true;
	}
	public void onExitClick(View v)
	{
		// Closes without calling setResult, so the caller receives RESULT_CANCELED and no flavour.
		finish();
	}

}
