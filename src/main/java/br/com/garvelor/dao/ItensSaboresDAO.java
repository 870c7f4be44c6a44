/*
 * Stores the flavours chosen for a comanda item in the Itens_Sabores table, one row per flavour,
 * tied to the item by the comanda's _id plus the item's nitem. Each method takes a database from
 * the application-wide connection and runs one statement. Failure comes back as false, an empty or
 * partial list, or a message in erro. delete and getById act on one item's flavours, while
 * deletebyIdComanda and getAllById cover the whole comanda.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.ItensSaboresBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class ItensSaboresDAO {

	private Context contexto;
	private ConexaoSQLite conexaoSQLite;
	private String erro;
	/**
	 * Set only by excluiTabela; every other method works on a local handle.
	 */
	private SQLiteDatabase db;
	private final String TABLE_NAME = "Itens_Sabores";

	/**
	 * Same precondition as the item DAO: the context must be an Activity whose Application is
	 * GlobalUtil, or a cast throws.
	 */
	public ItensSaboresDAO(Context context) {
		this.contexto = context;
		Activity act = (Activity) contexto;
		GlobalUtil global = (GlobalUtil) act.getApplication();
		this.conexaoSQLite = global.getConexaoSQLite();
	}

	/**
	 * Each failure overwrites erro and success does not clear it; this class has no setter to
	 * reset it.
	 */
	public String getErro() {
		return erro;
	}

	/**
	 * retorno is never set false, so the result stays true even when the drop fails, for example
	 * on a missing table, since there is no IF EXISTS; only erro shows the failure.
	 */
	public boolean excluiTabela() {

		boolean retorno = true;

		db = conexaoSQLite.getWritableDatabase();
		StringBuilder sql = new StringBuilder();

		sql.append("DROP TABLE");
		sql.append(" " + TABLE_NAME);

		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
			erro = "Erro ao deletar Tabela " + TABLE_NAME + " " + e.getMessage();
		}
		return retorno;
	}

	/**
	 * As in the comanda items table, a row the table refuses returns false and sets erro.
	 */
	public boolean insert(ItensSaboresBean sabores) {

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		boolean retorno = true;
		ContentValues values = new ContentValues();
		values.put("_ID", sabores.getId());
		values.put("NITEM", sabores.getNitem());
		values.put("ID_SABORES", sabores.getId_sabores());
		values.put("NUM_CARDAPIO", sabores.getNum_cardapio());
		values.put("PRECO", sabores.getPreco());
		values.put("INDICE_TAMANHO", sabores.getIndice_tamanho());
		values.put("DESC_TAMANHO", sabores.getDesc_tamanho());
		
		try {
			dbSQLite.insertOrThrow(TABLE_NAME, "", values);
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao inserir dados " + e.getMessage();
		}
		return retorno;
	}

	/**
	 * Rewrites the one flavour row keyed by _id, nitem and id_sabores; the key columns keep their
	 * values.
	 */
	public boolean update(ItensSaboresBean sabores) {

		boolean retorno = true;
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("NITEM", sabores.getNitem());
		values.put("ID_SABORES", sabores.getId_sabores());
		values.put("NUM_CARDAPIO", sabores.getNum_cardapio());
		values.put("PRECO", sabores.getPreco());
		values.put("INDICE_TAMANHO", sabores.getIndice_tamanho());
		values.put("DESC_TAMANHO", sabores.getDesc_tamanho());

		try {
			// The three key values are bound as arguments rather than concatenated; the
			// updated-row count is ignored, so true also comes back when no row matched.
			dbSQLite.update(TABLE_NAME, values, "_id = ? and nitem = ? and id_sabores = ?",
					new String[]{String.valueOf(sabores.getId()), String.valueOf(sabores.getNitem()),
							String.valueOf(sabores.getId_sabores())});
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao atualizar dados " + e.getMessage();
		}
		return retorno;
	}

	/**
	 * Removes the flavours of one item: the comanda's _id and the item's nitem.
	 */
	public boolean delete(ItensSaboresBean sabores) {

		boolean retorno = true;
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		try {
			dbSQLite.delete(TABLE_NAME,
					"_id = ? and nitem = ?", new String[]{String.valueOf(sabores.getId()), String.valueOf(sabores.getNitem())});
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados " + e.getMessage();
		}
		return retorno;
	}

	public boolean deleteAll() {
		boolean retorno = true;
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		try {
			// A null where clause removes every flavour row of every comanda while keeping the
			// table.
			dbSQLite.delete(TABLE_NAME, null, null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados " + e.getMessage();
		}
		return retorno;
	}
	
	public boolean deletebyIdComanda(int idComanda) {
		boolean retorno = true;
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		try {
			// Matches _id only, so the flavours of every item in the comanda are removed.
			dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(idComanda), null);
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados " + e.getMessage();
		}
		return retorno;
	}	
	

	/**
	 * Returns one item's flavours in no set order; an empty list means none were found or the
	 * query failed, and only a failure sets erro.
	 */
	public List<ItensSaboresBean> getById(int id, int nitem) {
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		List<ItensSaboresBean> lista = new ArrayList<ItensSaboresBean>();

		sql.append("select _id, nitem, id_sabores, num_cardapio, preco, indice_tamanho, desc_tamanho from Itens_Sabores where _id = "+ String.valueOf(id));
		sql.append(" and nitem = " + String.valueOf(nitem));
		
		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			while (dados.moveToNext()) {
				ItensSaboresBean sabores = new ItensSaboresBean();
				
				sabores.setId(dados.getInt(0));
				sabores.setNitem(dados.getInt(1));
				sabores.setId_sabores(dados.getInt(2));
				sabores.setNum_cardapio(dados.getInt(3));
				sabores.setPreco(dados.getDouble(4));
				sabores.setIndice_tamanho(dados.getInt(5));
				sabores.setDesc_tamanho(dados.getString(6));

				lista.add(sabores);
			}

		} catch (Exception e) {
			erro = "Erro ao selecionar dados " + e.getMessage();
		}
		return lista;
	}
	
	/**
	 * Every flavour row of the comanda across all its items, mapped like getById.
	 */
	public List<ItensSaboresBean> getAllById(int id) {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		List<ItensSaboresBean> lista = new ArrayList<ItensSaboresBean>();

		String sql = "select _id, nitem, id_sabores, num_cardapio, preco, indice_tamanho, desc_tamanho from Itens_Sabores where _id = "+ String.valueOf(id);
		// rawQuery runs before the try, so an error there reaches the caller instead of erro; once
		// the cursor exists, finally closes it on every path.
		Cursor dados = dbSQLite.rawQuery(sql, null);
		try {
			while (dados.moveToNext()) {
				ItensSaboresBean sabores = new ItensSaboresBean();
								
				sabores.setId(dados.getInt(0));
				sabores.setNitem(dados.getInt(1));
				sabores.setId_sabores(dados.getInt(2));
				sabores.setNum_cardapio(dados.getInt(3));
				sabores.setPreco(dados.getDouble(4));
				sabores.setIndice_tamanho(dados.getInt(5));
				sabores.setDesc_tamanho(dados.getString(6));
				

				lista.add(sabores);
			}

		} catch (Exception e) {
			erro = "Erro ao selecionar dados " + e.getMessage();
		} finally {
			dados.close();
		}
		return lista;
	}	

}
