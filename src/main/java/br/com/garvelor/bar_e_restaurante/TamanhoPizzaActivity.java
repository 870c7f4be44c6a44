/*
 * Lets the user pick a pizza size from the local table and returns it to the calling activity. A
 * tap on a row puts its id in ID_TAM and its description in DESC_TAM, sets RESULT_OK and closes
 * the screen.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.dao.Tamanho_PizzaDAO;

public class TamanhoPizzaActivity extends Activity {
    private ListView listTamanhosPizza;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tamanho_pizza);

        listTamanhosPizza = findViewById(R.id.listTamanhosPizza);

        Tamanho_PizzaDAO tamDAO = new Tamanho_PizzaDAO(this);
        // ArrayAdapter renders each bean through its toString for the row text.
        listTamanhosPizza.setAdapter(new ArrayAdapter<TamanhoPizzaBean>(this, android.R.layout.simple_list_item_1, tamDAO.getAll()));
        listTamanhosPizza.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TamanhoPizzaBean tam = (TamanhoPizzaBean) parent.getItemAtPosition(position);

                Intent i = new Intent();
                i.putExtra("ID_TAM", tam.getId());
                i.putExtra("DESC_TAM", tam.getDescricao());

                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    public void onExitClick(View v) {
        finish();
    }
}
