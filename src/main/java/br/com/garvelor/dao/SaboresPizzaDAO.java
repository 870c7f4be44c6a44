/*
 * Stores and reads pizza flavour rows in the SABORES_PIZZA SQLite table, using a connection taken
 * from the application object that the constructor reaches through the passed Context. Write
 * methods build ContentValues or SQL from a SaboresPizzaBean. Read methods map cursor columns 0 to
 * 4 (id, description, menu number, ingredients, selected flag) onto new beans and close the cursor
 * in a finally block. Most failures are caught, return false or a partial result, and leave their
 * message in the erro field, which callers read through getErro.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.SaboresPizzaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SaboresPizzaDAO {

	private ConexaoSQLite conexaoSQLite;
	private Context contexto;
	/**
	 * Holds the message of the latest caught failure; a later successful call does not clear it.
	 */
	private String erro;

	public String getErro() {
		return erro;
	}

	/**
	 * The Context must be an Activity whose application object is a GlobalUtil, otherwise one of
	 * the casts throws ClassCastException.
	 */
	public SaboresPizzaDAO(Context contexto) {
		this.contexto = contexto;

		GlobalUtil gUtil = (GlobalUtil) ((Activity) this.contexto)
				.getApplication();
		this.conexaoSQLite = gUtil.getConexaoSQLite();
	}

	/**
	 * Returns true unless the insert fails, including constraint failures such as a duplicate
	 * _ID.
	 */
	public boolean insert(SaboresPizzaBean sabores) {

		boolean retorno = true;

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		ContentValues values = new ContentValues();

		// The caller supplies the key, so inserting a bean whose id already exists fails and the
		// method returns false.
		values.put("_ID", sabores.getId());
		values.put("DESCRICAO", sabores.getDescricao());
		values.put("NUMERO_CARDAPIO",
				sabores.getNumero_cardapio());
		values.put("INGREDIENTES",
				sabores.getIngredientes());
		values.put("SELECIONADO", sabores.getSelecionado());

		try {
			// insertOrThrow is used because plain insert swallows the SQLException and returns -1,
			// which would never reach this catch.
			dbSQLite.insertOrThrow("SABORES_PIZZA", "", values);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao inserir registro SABORES_PIZZA " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Rewrites every column except _ID on the row whose _id equals the bean's id; when no row
	 * matches, nothing changes and the result is still true because the affected-row count is
	 * ignored.
	 */
	public boolean update(SaboresPizzaBean sabores) {

		boolean retorno = true;
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("DESCRICAO", sabores.getDescricao());
		values.put("NUMERO_CARDAPIO",
				sabores.getNumero_cardapio());
		values.put("INGREDIENTES",
				sabores.getIngredientes());
		values.put("SELECIONADO", sabores.getSelecionado());

		try {
			dbSQLite.update("SABORES_PIZZA", values,
					"_id = "
							+ String.valueOf(sabores.getId()), null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao atualizar registro SABORES_PIZZA " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Returns true even when no row has the bean's id, since the count of deleted rows is not
	 * checked.
	 */
	public boolean delete(SaboresPizzaBean sabores) {

		boolean retorno = true;

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		try {
			dbSQLite.delete("SABORES_PIZZA",
					"_id = "
							+ String.valueOf(sabores.getId()), null);
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao atualizar registro SABORES_PIZZA " + e.getMessage();
		}

		return retorno;

	}

	public boolean deleteAll() {

		boolean retorno = true;

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		try {
			// A null where clause removes every row of the table.
			dbSQLite.delete("SABORES_PIZZA", null, null);
		} catch (Exception e) {

			retorno = false;
			erro = "Erro ao excluir registro SABORES_PIZZA " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * When no row matches, this returns a freshly constructed bean with its default field values,
	 * not null. For example, getById(999) on an empty table returns such a bean.
	 */
	public SaboresPizzaBean getById(int id) {

		SaboresPizzaBean sabores = new SaboresPizzaBean();
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();

		String s = "select _id, descricao, numero_cardapio, ingredientes, selecionado from SABORES_PIZZA where _id = "
				+ String.valueOf(id);

		// rawQuery sits outside the try, so an SQL error here propagates to the caller instead of
		// setting erro.
		Cursor dados = dbSQLite.rawQuery(s, null);
		try {

			if (dados.moveToFirst()) {

				sabores.setId(dados.getInt(0));
				sabores.setDescricao(dados.getString(1));
				sabores.setNumero_cardapio(dados.getInt(2));
				sabores.setIngredientes(dados.getString(3));
				sabores.setSelecionado(dados.getString(4));

			}

		} catch (Exception e) {
			erro = "Erro ao excluir registro SABORES_PIZZA " + e.getMessage();
		} finally {
			dados.close();
		}
		return sabores;
	}

	/**
	 * Runs the caller's SQL unchanged. Its select list must put _id, descricao, numero_cardapio,
	 * ingredientes and selecionado in columns 0 to 4 in that order. If an exception occurs partway
	 * through, the rows read so far are returned.
	 */
	public List<SaboresPizzaBean> getSaboresBySQL(String sql) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();
		List<SaboresPizzaBean> lista = new ArrayList<SaboresPizzaBean>();

		Cursor dados = dbSQLite.rawQuery(sql, null);
		try {

			while (dados.moveToNext()) {

				SaboresPizzaBean sabores = new SaboresPizzaBean();

				sabores.setId(dados.getInt(0));
				sabores.setDescricao(dados.getString(1));
				sabores.setNumero_cardapio(dados.getInt(2));
				sabores.setIngredientes(dados.getString(3));
				sabores.setSelecionado(dados.getString(4));

				lista.add(sabores);

			}

		} catch (Exception e) {
			erro = "Erro ao selecionar registro SABORES_PIZZA " + e.getMessage();
		} finally {
			dados.close();
		}

		return lista;

	}

	/**
	 * Returns every row sorted by descricao; an empty table gives an empty list.
	 */
	public List<SaboresPizzaBean> getAll() {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();
		List<SaboresPizzaBean> lista = new ArrayList<SaboresPizzaBean>();

		StringBuilder sql = new StringBuilder();

		sql.append("select _id, descricao, numero_cardapio, ingredientes, selecionado from SABORES_PIZZA order by descricao ");

		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
		try {

			while (dados.moveToNext()) {

				SaboresPizzaBean sabores = new SaboresPizzaBean();

				sabores.setId(dados.getInt(0));
				sabores.setDescricao(dados.getString(1));
				sabores.setNumero_cardapio(dados.getInt(2));
				sabores.setIngredientes(dados.getString(3));
				sabores.setSelecionado(dados.getString(4));

				lista.add(sabores);
			}

		} catch (Exception e) {
			erro = "Erro ao selecionar registro SABORES_PIZZA " + e.getMessage();
		} finally {
			dados.close();
		}

		return lista;
	}

	/**
	 * Sets selecionado to the same value on every row because there is no where clause.
	 * String.valueOf turns a null argument into the text "null".
	 */
	public boolean updateSelecionado(String selecionado) {

		boolean retorno = true;
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		try {
			dbSQLite.execSQL("update SABORES_PIZZA set selecionado = ?",
					new Object[] { String.valueOf(selecionado) });
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir registro SABORES_PIZZA " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Returns only the first matching row in whatever order SQLite yields it, or an empty bean if
	 * none match. There is no catch here, so cursor errors reach the caller after the cursor is
	 * closed.
	 */
	public SaboresPizzaBean getBySelecionado(String selecionado) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();

		SaboresPizzaBean saboresPizzaBean = new SaboresPizzaBean();

		Cursor dados = dbSQLite.rawQuery(
				"select _id, descricao, numero_cardapio, ingredientes, selecionado From SABORES_PIZZA where selecionado = ?",
				new String[] { String.valueOf(selecionado) });

		try {

			if (dados.moveToFirst()) {

				saboresPizzaBean.setId(dados.getInt(0));
				saboresPizzaBean.setDescricao(dados.getString(1));
				saboresPizzaBean.setNumero_cardapio(dados.getInt(2));
				saboresPizzaBean.setIngredientes(dados.getString(3));
				saboresPizzaBean.setSelecionado(dados.getString(4));

			}

		} finally {
			dados.close();
		}

		return saboresPizzaBean;

	}

}
