/*
 * Keeps the complementos, each with an id, a description and a price, in the COMPLEMENTO table of
 * the connection shared through the Application. Each method opens the writable database and
 * closes it in its finally block. Errors are swallowed: insert reports them as false, deleteAll
 * ignores them, and getAll returns a shorter or empty list.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.Complemento;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class ComplementoDAO {
	private SQLiteDatabase dbSQLite;
	private ConexaoSQLite conexaoSQLite;
	private Context contexto;
	
	public ComplementoDAO(Context contexto) {
		this.contexto = contexto;
		GlobalUtil globalUtil = (GlobalUtil) ((Activity) contexto).getApplication();
		conexaoSQLite = globalUtil.getConexaoSQLite();
	}
	
	public boolean insert(Complemento complemento){
		ContentValues values = new ContentValues();
		values.put("ID", complemento.getId());
		values.put("DESCRICAO", complemento.getDescricao());
		values.put("VALOR", complemento.getValor());
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		
		try {
			// A result of 0 or less counts as failure. That covers the -1 SQLite returns when the
			// row is rejected.
			long resultado = dbSQLite.insert("COMPLEMENTO", null, values);
			if (resultado > 0){
				return true;
			}
			else
				return false;
		}catch (Exception e) {
			return false;
		}finally {
			// This closes the shared database. The next getWritableDatabase call on the helper
			// opens it again.
			dbSQLite.close();
		}
	}
	
	public void deleteAll(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		
		try {
			// A null where clause removes every row.
			dbSQLite.delete("COMPLEMENTO", null, null);
		}catch (Exception e) {
		}finally {
			dbSQLite.close();
		}
	}
	
	public List<Complemento> getAll(){
		List<Complemento> complementosList = new ArrayList<Complemento>();
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		try {
			// Rows come sorted by descricao. Any error yields the rows read so far, possibly an
			// empty list.
			Cursor dados = dbSQLite.rawQuery("select id, descricao, valor from COMPLEMENTO order by descricao", null);
			while(dados.moveToNext()){
				Complemento complemento = new Complemento();
				complemento.setId(dados.getInt(0));
				complemento.setDescricao(dados.getString(1));
				complemento.setValor(dados.getDouble(2));
				complementosList.add(complemento);
			}
			dados.close();
		}catch (Exception e) {
		}finally {
			dbSQLite.close();
		}
		
		return complementosList;
	}
}
