/*
 * Stores and reads pizza size rows in the TAMANHO_PIZZA table through the application's shared
 * SQLite connection, mapping each row to a TamanhoPizzaBean. The bean's boolean segundoSabor is
 * written as "S" or "N" and read back as true only for an exact "S". Most methods catch failures,
 * return false or a partial result, and keep the message in erro. The exceptions are
 * updateSelecionado, which has no try, and getBySelecionado, which has no catch; both let errors
 * reach the caller.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.TamanhoPizzaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class Tamanho_PizzaDAO {

	private ConexaoSQLite conexaoSQLite;
	private Context contexto;
	private String erro;
	/**
	 * Used in every statement and error message, so the table name only needs changing here.
	 */
	private final String TABLE_NAME = "TAMANHO_PIZZA";

	/**
	 * The casts require the Context to be an Activity whose application object is a GlobalUtil.
	 */
	public Tamanho_PizzaDAO(Context contexto) {
		this.contexto = contexto;

		GlobalUtil gUtil = (GlobalUtil) ((Activity) this.contexto)
				.getApplication();
		this.conexaoSQLite = gUtil.getConexaoSQLite();

	}

	/**
	 * The id is written explicitly. A duplicate key makes this return false.
	 */
	public boolean insert(TamanhoPizzaBean tamPizza) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		boolean retorno = true;

		ContentValues values = new ContentValues();

		// The id is written from the bean rather than generated by the database.
		values.put("_ID", tamPizza.getId());
		values.put("DESCRICAO", tamPizza.getDescricao());
		values.put("SELECIONADO", tamPizza.getSelecionado());
		// Reads compare against "S", so any other stored value, including null, comes back as
		// false.
		values.put("SEGUNDO_SABOR", tamPizza.isSegundoSabor() ? "S" : "N");

		try {
			// insertOrThrow makes constraint failures raise an exception that reaches this catch,
			// instead of returning -1.
			dbSQLite.insertOrThrow(TABLE_NAME, "", values);
		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao inserir dados " + TABLE_NAME + " " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Changes every column except _ID. The affected-row count is ignored, so a missing id still
	 * yields true.
	 */
	public boolean update(TamanhoPizzaBean tamPizza) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;

		ContentValues values = new ContentValues();

		values.put("DESCRICAO", tamPizza.getDescricao());
		values.put("SELECIONADO", tamPizza.getSelecionado());
		values.put("SEGUNDO_SABOR", tamPizza.isSegundoSabor() ? "S" : "N");

		try {
			dbSQLite.update(TABLE_NAME, values, "_id = "
					+ String.valueOf(tamPizza.getId()), null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao atualizar dados " + TABLE_NAME + " " + e.getMessage();
		}

		return retorno;

	}

	public boolean delete(TamanhoPizzaBean tamPizza) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;

		try {
			// Returns true even when no row had the id.
			dbSQLite.delete(TABLE_NAME, "_id = "
					+ String.valueOf(tamPizza.getId()), null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados " + TABLE_NAME + " " + e.getMessage();
		}
		return retorno;

	}

	public boolean deleteAll() {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		boolean retorno = true;

		try {
			// A null where clause empties the whole table.
			dbSQLite.delete(TABLE_NAME, null, null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados " + TABLE_NAME + " " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Returns a default-constructed bean, not null, when no row has the id.
	 */
	public TamanhoPizzaBean getById(int id) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();
		TamanhoPizzaBean tamPizza = new TamanhoPizzaBean();

		String s = "select _id, descricao, selecionado, segundo_sabor from " + TABLE_NAME
				+ " where _id = "
				+ String.valueOf(id);
		Cursor dados = dbSQLite.rawQuery(s, null);

		try {

			if (dados.moveToFirst()) {

				tamPizza.setId(dados.getInt(0));
				tamPizza.setDescricao(dados.getString(1));
				tamPizza.setSelecionado(dados.getString(2));
				// Calling equals on the literal is null-safe; a NULL column gives false.
				tamPizza.setSegundoSabor("S".equals(dados.getString(3)));

			}

		} catch (Exception e) {
			erro = "Erro ao selecionar dados " + TABLE_NAME + " " + e.getMessage();
		} finally {
			dados.close();
		}

		return tamPizza;

	}

	/**
	 * Rows come back sorted by descricao; if a row fails to map, the rows read before it are still
	 * returned.
	 */
	public List<TamanhoPizzaBean> getAll() {
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();
		List<TamanhoPizzaBean> lista = new ArrayList<TamanhoPizzaBean>();

		StringBuilder sql = new StringBuilder();

		sql.append("select _id, descricao, selecionado, segundo_sabor"
				+ " from " + TABLE_NAME + " order by descricao");

		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
		try {

			while (dados.moveToNext()) {

				TamanhoPizzaBean tamPizza = new TamanhoPizzaBean();

				tamPizza.setId(dados.getInt(0));
				tamPizza.setDescricao(dados.getString(1));
				tamPizza.setSelecionado(dados.getString(2));
				tamPizza.setSegundoSabor("S".equals(dados.getString(3)));

				lista.add(tamPizza);
			}

		} catch (Exception e) {
			erro = "Erro ao selecionar dados " + TABLE_NAME + " " + e.getMessage();
		} finally {
			dados.close();
		}

		return lista;
	}

	/**
	 * Sets every row's selecionado to the same value, with "null" text for a null argument.
	 * Exceptions propagate and erro is not set.
	 */
	public void updateSelecionado(String selecionado) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		dbSQLite.execSQL("update " + TABLE_NAME + " set selecionado = ?",
				new Object[] { String.valueOf(selecionado) });

	}

	/**
	 * Takes only the first matching row and returns an empty bean when there is none. Errors
	 * propagate after the cursor closes.
	 */
	public TamanhoPizzaBean getBySelecionado(String selecionado) {

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getReadableDatabase();

		TamanhoPizzaBean tamanhoPizzaBean = new TamanhoPizzaBean();
		Cursor dados = dbSQLite.rawQuery("select _id, descricao, selecionado, segundo_sabor"
				+ " from " + TABLE_NAME
				+ " where selecionado = ?",
				new String[] { String.valueOf(selecionado) });

		try {

			if (dados.moveToFirst()) {

				tamanhoPizzaBean.setId(dados.getInt(0));
				tamanhoPizzaBean.setDescricao(dados.getString(1));
				tamanhoPizzaBean.setSelecionado(dados.getString(2));
				tamanhoPizzaBean.setSegundoSabor("S".equals(dados.getString(3)));
			}

		} finally {
			dados.close();
		}

		return tamanhoPizzaBean;
	}

	/**
	 * Returns the latest caught failure message, which successful calls never reset.
	 */
	public String getErro() {
		return erro;
	}

}
