/*
 * Reads every row of the mesas table into MesaBean objects, using a ConexaoSQLite handed to the
 * constructor rather than one taken from an Activity's application.
 */
package br.com.garvelor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.database.ConexaoSQLite;

import java.util.ArrayList;
import java.util.List;

public class Mesa2DAO {

	private ConexaoSQLite conexaoSQLite;
	
	public Mesa2DAO(ConexaoSQLite conexaoSQLite) {		
		this.conexaoSQLite = conexaoSQLite;
	}
	
	/**
	 * Rows come ordered by _id, and nothing is caught, so a query error reaches the caller; after
	 * the loop the cursor is closed, then the database handle taken from the connection.
	 */
	public List<MesaBean> getAll() {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		MesaBean mesa;		
		List<MesaBean> lista = new ArrayList<MesaBean>();
		StringBuffer sql = new StringBuffer();

		sql.append("Select _id, descricao, situacao, status, id_comanda, valor_adiantamento, valor_comanda, num_comanda_sqlite from mesas order by _id");

		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
		while (dados.moveToNext()) {
			mesa = new MesaBean();
			mesa.setId(dados.getInt(0));
			mesa.setDescricao(dados.getString(1));
			mesa.setSituacao(dados.getString(2));
			mesa.setStatus(dados.getString(3));
			mesa.setId_comanda(dados.getInt(4));
			mesa.setValorAdiantamento(dados.getDouble(5));
			mesa.setValorComanda(dados.getDouble(6));
			mesa.setNumComandaSQLite(dados.getInt(7));
			
			lista.add(mesa);
		}
		dados.close();
		dbSQLite.close();
		return lista;
	}	
	 
}
