/*
 * Manages CONFIG rows holding the server host, protocol, port, waiter id and Wi-Fi SSID through
 * the application's shared SQLite connection. Each write resets erro and runs one statement. It
 * turns any exception into a false return with a message in erro. The readers existeConfig and
 * getById never touch erro and let query errors propagate. getById returns an unfilled ConfigBean
 * when no row matches, so existeConfig tells whether any configuration row exists.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

public class ConfigDAO {
	private static String TABLE_NAME =  "CONFIG";
	private ConexaoSQLite conexaoSQLite;
	private String erro;
	private Context contexto;
	
	public ConfigDAO(Context contexto) {
		this.contexto = contexto;
		GlobalUtil globalUtil = (GlobalUtil) ((Activity) contexto).getApplication();
		this.conexaoSQLite = globalUtil.getConexaoSQLite();
	}
	
	public boolean insert(ConfigBean config) {
		this.erro = "";
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The caller supplies _ID; inserting one that already exists fails and returns false.
		values.put("_ID", config.getId());
		values.put("HOST", config.getHost());
		values.put("PROTOCOLO", config.getProtocolo());
		values.put("PORTA", config.getPorta());
		values.put("ID_GARCOM", config.getId_garcom());
		values.put("SSID_WI_FI", config.getSSIDWiFi());

		try {
			// insertOrThrow is used because plain insert signals a rejected row by returning -1
			// rather than throwing, and this catch would not see that.
			dbSQLite.insertOrThrow(TABLE_NAME, "", values);
		}catch (Exception e) {
			this.erro = "Erro ao inserir cadastro de configuração " + e.getMessage();
			retorno = false;
		}
		
		return retorno;
	}

	public boolean update(ConfigBean config) {
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;
		this.erro = "";
		
		ContentValues values = new ContentValues();
		values.put("HOST", config.getHost());
		values.put("PROTOCOLO", config.getProtocolo());
		values.put("PORTA", config.getPorta());
		values.put("ID_GARCOM", config.getId_garcom());
		values.put("SSID_WI_FI", config.getSSIDWiFi());

		try {
			// Matches by _ID, which is not itself changed. The affected-row count is discarded, so
			// a missing row still returns true.
			dbSQLite.update(TABLE_NAME, values, "_ID = " + String.valueOf(config.getId()), null);
		}catch (Exception e) {
			this.erro = "Erro ao atualizar cadastro de configuracao " + e.getMessage();
			retorno = false;
		}
		
		return retorno;
	}
	
	public boolean delete(ConfigBean config) {
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;
		this.erro = "";
		
		try {
			dbSQLite.delete(TABLE_NAME, "_ID = " + String.valueOf(config.getId()), null);
		}catch (Exception e) {
			this.erro = "Erro ao excluir cadastro de configuracao " + e.getMessage();
			retorno = false;
		}
		
		return retorno;
	}
	
	public boolean deleteAll() {
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;
		this.erro = "";
		
		try {
			// A null where clause removes every row.
			dbSQLite.delete(TABLE_NAME, null, null);
		}catch (Exception e) {
			this.erro = "Erro ao excluir cadastro de configuração " + e.getMessage();
			retorno = false;
		}
		
		return retorno;
	}
	
	public boolean existeConfig(){
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		String sql = "select count(_id) from " + TABLE_NAME;
		Cursor cursor = dbSQLite.rawQuery(sql, null);
		
		try {
			if(cursor.moveToFirst()) {
				// Counts all rows whatever their _id, so any single row makes this true.
				return cursor.getInt(0) > 0 ? true : false;
			}
			else {
				return false;
			}
		}finally {
			cursor.close();
		}
	}
	
	public ConfigBean getById(int id) {
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		ConfigBean config = new ConfigBean();
		
		// The select order differs from the insert order: porta is index 2 and protocolo is index
		// 3. The getters below follow this list.
		String sql = "select _id, host, porta, protocolo, id_garcom, ssid_wi_fi from " + 
				TABLE_NAME + 
				" where _id = " + String.valueOf(id);
		
		Cursor cursor = dbSQLite.rawQuery(sql, null);
		
		try {
			if(cursor.moveToFirst()) {
				config.setId(cursor.getInt(0));
				config.setHost(cursor.getString(1));
				// getInt on a NULL porta returns 0.
				config.setPorta(cursor.getInt(2));
				config.setProtocolo(cursor.getString(3));
				config.setId_garcom(cursor.getInt(4));
				config.setSSIDWiFi(cursor.getString(5));
			}
		}finally {
			cursor.close();
		}
		
		return config;
	}

	/**
	 * There is no IF EXISTS, so dropping a missing table throws. The catch returns false with erro
	 * set.
	 */
	public boolean excluiTabela()
	{
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;
		
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE " + TABLE_NAME);
		
		this.erro = "";
		
		try {
			dbSQLite.execSQL(sql.toString());
		}catch (Exception e) {
			this.erro = "Erro ao excluir Tabela [CONFIG] " + e.getMessage();
			retorno = false;
		}
		
		return retorno;
	}
	
	/**
	 * Holds the message from the last failing write, empty after a successful one, and null before
	 * any write.
	 */
	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

}
