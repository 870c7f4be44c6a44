/*
 * Reads and writes the rows of the ITENS_COMANDA table, where _id holds the comanda and nitem
 * numbers an item within it, so most lookups and every single-row change key on that pair. Each
 * method takes a database from the connection shared through the application object and builds its
 * own SQL or ContentValues. It catches any failure, turning it into a false, empty or unfilled
 * result plus a message in erro. The pending flag is a boolean in the bean and 'S' or 'N' in the
 * table. getMaxNitem gives the number for the next insert, while getTotItem and getResumoProdutos
 * aggregate the rows the list methods return one by one.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemComandaDAO {

	private Context contexto;
	private ConexaoSQLite conexaoSQLite;
	/**
	 * Message from the most recent failure; each failing method overwrites it and no method here
	 * clears it on success, so test the return value first and read this only after a failure, or
	 * reset it through setErro.
	 */
	private String erro;

	private final String TABLE_NAME = "ITENS_COMANDA";

	/**
	 * The context must be an Activity whose Application is GlobalUtil; any other context fails one
	 * of the casts with ClassCastException.
	 */
	public ItemComandaDAO(Context context) {
		this.contexto = context;
		Activity act = (Activity) contexto;
		GlobalUtil global = (GlobalUtil) act.getApplication();
		this.conexaoSQLite = global.getConexaoSQLite();

	}

	/**
	 * Drops the whole table, not just its rows; the statement has no IF EXISTS, so a missing table
	 * fails too, and since nothing is returned the failure shows only in erro.
	 */
	public void excluiTabela (){

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE");
		sql.append(" " + TABLE_NAME);
		try {
			dbSQLite.execSQL(sql.toString());
		}catch(Exception e) {
			erro = "Erro ao excluir tabela "+ TABLE_NAME + " " + e.getMessage();
		}
	}
	/**
	 * insere itens da comanda
	 * 
	 * 	@param itemComanda
	 */
	public boolean insert(ItemComandaBean itemComanda) {

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		boolean retorno = true;
		ContentValues values = new ContentValues();
		// Both key parts come from the bean, since nitem is not generated here; getMaxNitem gives
		// the next free number for a comanda.
		values.put("_ID", itemComanda.getId());
		values.put("NITEM", itemComanda.getNitem());
		values.put("ID_PRODUTO", itemComanda.getId_produto());
		values.put("DESCRICAO", itemComanda.getDescricao());
		values.put("FLAG", itemComanda.getFlag());
		values.put("QUANTIDADE", itemComanda.getQuantidade());
		values.put("UNITARIO", itemComanda.getUnitario());
		values.put("TOTAL", itemComanda.getTotal());
		values.put("OBSERVACAO", itemComanda.getObservacao());
		values.put("ID_TAM_PIZZA", itemComanda.getId_tam_pizza());
		values.put("PRODUTO_PRODUZIDO", itemComanda.getProduto_produzido());
		// getListaItens reads this back as true only for 'S'.
		if(itemComanda.isPendente())
			values.put("PENDENTE", "S");
		else
			values.put("PENDENTE", "N");

		try {
			// insertOrThrow throws on a constraint failure, where insert would only return -1.
			dbSQLite.insertOrThrow(TABLE_NAME, "", values);
		}catch(Exception e) {
			retorno = false;
			erro = "Erro ao inserir item da comanda " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Rewrites every non-key column of the row matching the bean's _id and nitem; the keys are
	 * left out of values so they cannot change. The updated-row count is ignored, so true means
	 * only that no exception occurred, even when no row matched.
	 */
	public boolean update(ItemComandaBean itemComanda) {

		boolean retorno = true;

		ContentValues values = new ContentValues();

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		values.put("ID_PRODUTO", itemComanda.getId_produto());
		values.put("DESCRICAO", itemComanda.getDescricao());
		values.put("FLAG", itemComanda.getFlag());
		values.put("QUANTIDADE", itemComanda.getQuantidade());
		values.put("UNITARIO", itemComanda.getUnitario());
		values.put("TOTAL", itemComanda.getTotal());
		values.put("OBSERVACAO", itemComanda.getObservacao());
		values.put("PRODUTO_PRODUZIDO", itemComanda.getProduto_produzido());
		values.put("ID_TAM_PIZZA", itemComanda.getId_tam_pizza());
		if(itemComanda.isPendente())
			values.put("PENDENTE", "S");
		else
			values.put("PENDENTE", "N");

		try {
			dbSQLite.update(TABLE_NAME,
					values,
					"_id = " + String.valueOf(itemComanda.getId()) +
					" and nitem = " + String.valueOf(itemComanda.getNitem()),
					null);
		}catch(Exception e){
			retorno = false;
			erro = "Erro ao atualizar dados do item da comanda " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Exclui o item identificado pelo id da comanda e pelo numero do item
	 * @param itemComanda
	 */
	public boolean delete(ItemComandaBean itemComanda) 
	{

		boolean retorno = true;

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try {
			// Removes one item row; as in update, true comes back even if nothing matched.
			dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(itemComanda.getId()) + 
					" and nitem = " + String.valueOf(itemComanda.getNitem()),
					null);
		}catch(Exception e){
			retorno = false;
			erro = "Erro ao excluir item da comanda " + e.getMessage();
		}

		return retorno;
	}


	public boolean deleteAll()
	{
		boolean retorno = true;

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try{
			// A null where clause deletes every row of every comanda but keeps the table, unlike
			// excluiTabela.
			dbSQLite.delete(TABLE_NAME, null, null);
		}catch(Exception e){
			retorno = false;
			erro = "Erro ao excluir todos os itens da comanda " + e.getMessage();
		}

		return retorno;

	}

	/**
	 * Deleta todos os itens relacionados a uma id comanda
	 * 
	 * @param id_comanda
	 */
	public boolean deletebyIdComanda(int id_comanda){
		boolean retorno = true;

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try{
			// Matches _id alone, so every item of the comanda is removed whatever its nitem.
			dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(id_comanda), null);
		}catch(Exception e){
			retorno = false;
			erro = "Erro ao excluir todos os itens da comanda " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Returns the first row of the comanda holding that product; with no order by, which of
	 * several matching rows comes first is up to SQLite. When none matches or the query fails, the
	 * bean comes back as freshly constructed, so callers must tell not-found from its default
	 * field values. PENDENTE is not selected, so pendente is never filled here.
	 */
	public ItemComandaBean getByIdProduto(int id, int id_produto) {

		ItemComandaBean itemComanda = new ItemComandaBean();
		StringBuilder sql = new StringBuilder();
		String where = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		sql.append("select _id, nitem, id_produto, descricao, flag, quantidade, unitario, total, observacao, produto_produzido, id_tam_pizza from ");
		sql.append(TABLE_NAME);
		where = " where ";
		where = where + "_id" + " = " + String.valueOf(id);
		where = where + " and id_produto" + " = " + String.valueOf(id_produto);

		sql.append(where);

		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			if(dados.moveToFirst()) {               
				itemComanda.setId(dados.getInt(0));
				itemComanda.setNitem(dados.getInt(1));
				itemComanda.setId_produto(dados.getInt(2));
				itemComanda.setDescricao(dados.getString(3));
				itemComanda.setFlag(dados.getString(4));
				itemComanda.setQuantidade(dados.getDouble(5));
				itemComanda.setUnitario(dados.getDouble(6));
				itemComanda.setTotal(dados.getDouble(7));
				itemComanda.setObservacao(dados.getString(8));
				itemComanda.setProduto_produzido(dados.getString(9));
				itemComanda.setId_tam_pizza(dados.getInt(10));
			}

		}catch(Exception e) {
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return itemComanda;
	}

	/**
	 * Same mapping as getByIdProduto, keyed by the _id and nitem pair that update and delete use;
	 * not-found and failure both yield an unfilled bean, and pendente is not read.
	 */
	public ItemComandaBean getById(int id, int nitem) {

		ItemComandaBean itemComanda = new ItemComandaBean();
		StringBuilder sql = new StringBuilder();
		String where = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		sql.append("select _id, nitem, id_produto, descricao, flag, quantidade, unitario, total, observacao, produto_produzido, id_tam_pizza from ");
		sql.append(TABLE_NAME);
		where = " where ";
		where = where + "_id" + " = " + String.valueOf(id);
		where = where + " and nitem" + " = " + String.valueOf(nitem);

		sql.append(where);

		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			if(dados.moveToFirst()) {               
				itemComanda.setId(dados.getInt(0));
				itemComanda.setNitem(dados.getInt(1));
				itemComanda.setId_produto(dados.getInt(2));
				itemComanda.setDescricao(dados.getString(3));
				itemComanda.setFlag(dados.getString(4));
				itemComanda.setQuantidade(dados.getDouble(5));
				itemComanda.setUnitario(dados.getDouble(6));
				itemComanda.setTotal(dados.getDouble(7));
				itemComanda.setObservacao(dados.getString(8));
				itemComanda.setProduto_produzido(dados.getString(9));
				itemComanda.setId_tam_pizza(dados.getInt(10));
			}

		}catch(Exception e) {
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return itemComanda;
	}

	/**
	 * Lista os itens pedidos da comanda
	 * @param id
	 */
	public List<ItemComandaBean> getListaItens(int id) {

		// The list is created up front, so the result is never null: empty when the comanda has no
		// items, or the items read so far when a failure stops the loop.
		ItemComandaBean itemComanda;
		StringBuilder sql = new StringBuilder();
		String where = "";
		List<ItemComandaBean> itens = new ArrayList<ItemComandaBean>();

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		sql.append(" select _id, nitem, id_produto, descricao, flag, quantidade, unitario, total, observacao, produto_produzido, id_tam_pizza, pendente from ");
		sql.append(TABLE_NAME);
		where = " where ";
		where = where + "_id" + " = " + String.valueOf(id);

		sql.append(where);
		// Newest item first: items numbered 1, 2 and 3 come back as 3, 2, 1.
		sql.append(" order by nitem desc ");
		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			while(dados.moveToNext()) {               
				itemComanda = new ItemComandaBean();
				itemComanda.setId(dados.getInt(0));
				itemComanda.setNitem(dados.getInt(1));
				itemComanda.setId_produto(dados.getInt(2));
				itemComanda.setDescricao(dados.getString(3));
				itemComanda.setFlag(dados.getString(4));
				itemComanda.setQuantidade(dados.getDouble(5));
				itemComanda.setUnitario(dados.getDouble(6));
				itemComanda.setTotal(dados.getDouble(7));
				itemComanda.setObservacao(dados.getString(8));
				itemComanda.setProduto_produzido(dados.getString(9));
				itemComanda.setId_tam_pizza(dados.getInt(10));
				// Only the exact text 'S' marks the item pending; 'N', null or any other value
				// leaves it false.
				itemComanda.setPendente(false);
				if("S".equals(dados.getString(11)))
					itemComanda.setPendente(true);

				itens.add(itemComanda);
			}

		}catch(Exception e) {
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return itens;

	}
	
	/**
	 * Resumo de quantidade, unitario medio e total dos itens da comanda
	 * @param id
	 */
	public List<ItemComandaBean> getResumoProdutos(int id) {

		ItemComandaBean itemComanda;
		StringBuilder sql = new StringBuilder();
		List<ItemComandaBean> itens = new ArrayList<ItemComandaBean>();

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		try {
			// One row per product, the product last ordered first.
			sql.append(" select id_produto, descricao, sum(quantidade) as quantidade, ");
			// The average unit price is total over quantity per product, and the case divides by 1
			// when the quantities sum to 0. Example: rows with quantity 1, total 10.00 and
			// quantity 2, total 20.00 give quantidade 3, total 30.00, unitario 10.00; quantities
			// summing to 0 with total 5.00 give unitario 5.00.
			sql.append("sum(total) / case when sum(quantidade) > 0 then sum(quantidade) else 1 end as unitario, ");
			sql.append("sum(total) as total from ITENS_COMANDA ");
			// There is no flag filter here, unlike getTotItem, so items flagged 'C' are summed
			// too.
			sql.append("where _id = ? ");
			// Grouping is by id_produto only, so descricao comes from one of the group's rows as
			// SQLite picks it.
			sql.append("group by id_produto ");
			sql.append("order by max(nitem) desc ");

			Cursor dados = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(id)});
			while(dados.moveToNext()) {               
				itemComanda = new ItemComandaBean();
				itemComanda.setId_produto(dados.getInt(0));
				itemComanda.setDescricao(dados.getString(1));
				itemComanda.setQuantidade(dados.getDouble(2));
				itemComanda.setUnitario(dados.getDouble(3));
				itemComanda.setTotal(dados.getDouble(4));

				itens.add(itemComanda);
			}
			dados.close();

		}catch(Exception e) {
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return itens;

	}

	// Retorna o proximo numero de item da comanda
	public int getMaxNitem(int id_comanda){

		// Returned as 0 when the query throws; a normal result is the highest nitem plus one.
		int nItem = 0;

		StringBuilder sql = new StringBuilder();
		String where = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		// An aggregate without group by always yields one row, so moveToFirst succeeds even for an
		// empty comanda; max is then null, which getInt reads as 0, giving 1 as the first number.
		// Items 1, 2 and 5 give 6, so numbers freed by deletions are not reused.
		sql.append("select max(nitem) as nitem from ");
		sql.append(TABLE_NAME);
		where = " where ";
		where = where + "_id" + " = " + String.valueOf(id_comanda);

		sql.append(where);

		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			if(dados.moveToFirst()){
				nItem = dados.getInt(0) + 1;
			}
		}catch(Exception e) {
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return nItem;
	}

	// Soma dos itens da comanda, sem os cancelados (flag 'C')
	public double getTotItem (int id_comanda){

		double total = 0;

		StringBuilder sql = new StringBuilder();
		String where = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		sql.append("select sum(total) as total from ");
		sql.append(TABLE_NAME);
		where = " where ";
		where = where + "_id = " + String.valueOf(id_comanda) + " and flag <> 'C' ";

		sql.append(where);

		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			if(dados.moveToFirst()){
				total = dados.getDouble(0);
			}
		}catch(Exception e){
			erro = "Erro ao selecionar dados do item da comanda " + e.getMessage();
		}

		return total;
	}


	/**
	 * Null until a method fails, unless setErro stored something first.
	 */
	public String getErro() {
		return erro;
	}


	public void setErro(String erro) {
		this.erro = erro;
	}

}
