/*
 * Reads and writes the PRODUTOS table through the SQLite connection held by the application
 * object, mapping rows to and from ProdutoBean. Writers return true or false and leave a message
 * in the shared erro field, which getErro reads afterwards; insert, update, delete, deleteAll and
 * some readers clear it on entry, so check it right after the call of interest. Readers either
 * build lists of beans, decoding an optional Base64 image from the imagens table into a Bitmap, or
 * hand back open cursors. The favorite flag is computed from the favoritos table in some readers
 * and read from the stored FAVORITO column in others.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.enuns.GrupoProdutos;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class ProdutoDAO {

	private final String TABLE_NAME = "PRODUTOS";
	/**
	 * Last error message: set to "" at the start of insert, update, delete, deleteAll, getById,
	 * getListaProdutos and getPizzas and filled only when they catch an exception, so it reports
	 * just the latest of these calls on this instance.
	 */
	private String erro;
	private static int DB_VERSION = 1;

	private ConexaoSQLite conexaoSQLite;
	private Context contexto;

	/**
	 * The context must be an Activity whose Application is a GlobalUtil, otherwise the casts throw
	 * ClassCastException; the DAO then uses the connection helper that application returns.
	 */
	public ProdutoDAO(Context context) {
		this.contexto = context;
		this.conexaoSQLite = ((GlobalUtil) ((Activity) context)
				.getApplication()).getConexaoSQLite();
	}

	/**
	 * Resets every row to quantity 1 and an empty note; a SQLiteException is swallowed, so the
	 * caller gets no sign of failure and erro is untouched.
	 */
	public void ZerarCamposAddItem() {
		SQLiteDatabase db = conexaoSQLite.getWritableDatabase();
		try {
			db.execSQL("Update PRODUTOS set qtd_selecionado = 1, observacao = '' ");
		} catch (SQLiteException e) {
			// Ignore exception
		}
	}

	/**
	 * Drops PRODUTOS if it exists; returns false with the message in erro when the statement
	 * throws.
	 */
	private boolean excluiTabela() {
		boolean retorno = true;
		erro = "";
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE if exists " + TABLE_NAME);

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try {
			dbSQLite.execSQL(sql.toString());
		} catch (SQLiteException e) {
			retorno = false;
			erro = "Erro ao criar tabela " + TABLE_NAME + " " + e.getMessage();
		}
		return retorno;
	}

	/**
	 * The _ID comes from the bean and is not generated. A failed insert, such as a duplicate _ID,
	 * returns false.
	 */
	public boolean insert(ProdutoBean produto) {

		boolean retorno = true;
		erro = "";

		ContentValues values = new ContentValues();

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		values.put("_ID", produto.getId());
		values.put("RES_CODIGO_CARDAPIO", produto.getRES_CODIGO_CARDAPIO());
		values.put("DESCRICAO", produto.getDescricao());
		values.put("PRECO_VENDA", produto.getPreco_venda());
		values.put("PIZZA", produto.getPizza());
		values.put("CLASS_GRUPO", produto.getClass_grupo());
		values.put("PRECO_STRING", produto.getxPreco());
		values.put("FAVORITO", produto.getFavorito());
		
		// Null or empty notes are left out of the insert, so the column takes the table's default
		// instead of an empty string.
		if (produto.getObservacao() != null && !"".equals(produto.getObservacao()))
			values.put("OBSERVACAO", produto.getObservacao());

		try {

			// insertOrThrow, unlike insert, throws on a constraint conflict, which is what lets
			// the catch below report a duplicate.
			dbSQLite.insertOrThrow(TABLE_NAME, null, values);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao inserir produto " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * Rewrites every field except _ID and RES_CODIGO_CARDAPIO for the row whose _id matches the
	 * bean; a null observation is written as NULL.
	 */
	public boolean update(ProdutoBean produto) {

		boolean retorno = true;
		erro = "";

		ContentValues values = new ContentValues();

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		values.put("DESCRICAO", produto.getDescricao());
		values.put("PRECO_VENDA", produto.getPreco_venda());
		values.put("PIZZA", produto.getPizza());
		values.put("CLASS_GRUPO", produto.getClass_grupo());
		values.put("PRECO_STRING", produto.getxPreco());
		values.put("FAVORITO", produto.getFavorito());
		values.put("qtd_selecionado", produto.getQtd_selecionado());
		values.put("observacao", produto.getObservacao());

		try {

			// The id is concatenated into the WHERE clause; when no row matches, update changes
			// nothing and the method still returns true, so true means only that no exception was
			// thrown.
			dbSQLite.update(TABLE_NAME, values,
					"_id = " + String.valueOf(produto.getId()), null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao atualizar dados do produto " + e.getMessage();
		}

		return retorno;
	}

	public boolean delete(ProdutoBean produto) {

		boolean retorno = true;
		erro = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try {

			// As with update, a missing id deletes zero rows and still returns true.
			dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(produto.getId()), null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir dados do produto " + e.getMessage();
		}

		return retorno;
	}

	public boolean deleteAll() {

		boolean retorno = true;
		erro = "";

		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

		try {

			// A null WHERE clause removes every row but keeps the table.
			dbSQLite.delete(TABLE_NAME, null, null);

		} catch (Exception e) {
			retorno = false;
			erro = "Erro ao excluir todos os produto " + e.getMessage();
		}

		return retorno;
	}

	/**
	 * When no row matches, the returned bean is the freshly constructed one with no setter called,
	 * so callers must check its fields rather than test for null.
	 */
	public ProdutoBean getById(int codProduto) {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		ProdutoBean produto = new ProdutoBean();
		String sql = "from Produtos p where _id = " + String.valueOf(codProduto);
		erro = "";

		// favorito is computed as 'S' when at least one favoritos row references the product and
		// 'N' otherwise, ignoring the stored FAVORITO column. rawQuery runs outside the try, so a
		// query error propagates instead of landing in erro.
		Cursor dados = dbSQLite.rawQuery(
				"select p._ID, p.DESCRICAO, p.PRECO_VENDA, p.PIZZA, p.CLASS_GRUPO, p.PRECO_STRING, "
						+ "      case when (select count(f.id_produto) from favoritos f where f.id_produto = p._id) > 0 then 'S' "
						+ " else 'N' end as favorito, "
						+ " p.QTD_SELECIONADO, p.OBSERVACAO "
						+ sql,
				null);

		try {
			// Only the first matching row is mapped.
			if (dados.moveToFirst()) {
				produto.setId(dados.getInt(0));
				produto.setDescricao(dados.getString(1));
				produto.setPreco_venda(dados.getDouble(2));
				produto.setPizza(dados.getString(3));
				produto.setClass_grupo(dados.getString(4));
				produto.setxPreco(dados.getString(5));
				produto.setFavorito(dados.getString(6));
				produto.setQtd_selecionado(dados.getInt(7));
				produto.setObservacao(dados.getString(8));
			}

		} catch (Exception e) {
			erro = "Erro ao selecionar dados dos produtos " + e.getMessage();
		} finally {
			dados.close();
		}

		return produto;
	}

	/**
	 * A null tipo throws NullPointerException at the first trim. The filter branches use the
	 * trimmed value, so " 5 " still lists favorites, while the ordering test below uses it
	 * untrimmed.
	 */
	public List<ProdutoBean> getListaProdutos(String tipo) {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		List<ProdutoBean> lista = new ArrayList<ProdutoBean>();
		StringBuilder sql = new StringBuilder();
		sql.append("select p._ID, p.DESCRICAO, p.PRECO_VENDA, p.PIZZA, p.CLASS_GRUPO, p.PRECO_STRING, ");
		sql.append("case when (select count(f.id_produto) from favoritos f where f.id_produto = p._id) > 0 then ");
		sql.append(" 'S' else 'N' end as favorito, ");
		sql.append("p.OBSERVACAO, ");
		sql.append("(Select image_base64 from imagens where imagens.id = p._id) as image_base64 ");
		sql.append("from PRODUTOS p where 1=1 ");
		
		String[] args = null;
		// tipo "5" lista os favoritos e "3" as pizzas
	    if(!tipo.trim().isEmpty()){
      	  if(!tipo.trim().equals("5")){
      		  if(tipo.trim().equals("3")){
      			 sql.append(" and pizza = 'S' ");
      		  }
      		  else {
      			  // Any other non-empty code filters by group through a bound parameter, e.g. "2"
      			  // yields class_grupo = '2'.
      			  sql.append(" and class_grupo = ?");
      			  args = new String[] { tipo.trim() };
      		  }
      	  }
            else 
          	  sql.append(" and _id in (select id_produto from favoritos) ");
        }
      
        // When the untrimmed tipo equals the pizza group's code the list follows
        // RES_CODIGO_CARDAPIO, otherwise it is alphabetical by DESCRICAO.
        if (tipo.equals(String.valueOf(GrupoProdutos.PIZZAS.grupo)))
        	sql.append(" order by RES_CODIGO_CARDAPIO ");
        else
        	sql.append(" order by DESCRICAO ");
        
        erro = "";
		
		Cursor dados = dbSQLite.rawQuery(sql.toString(), args);
		
		try {
			while (dados.moveToNext()) {
				ProdutoBean produto = new ProdutoBean();
				produto.setId(dados.getInt(0));
				produto.setDescricao(dados.getString(1));
				produto.setPreco_venda(dados.getDouble(2));
				produto.setPizza(dados.getString(3));
				produto.setClass_grupo(dados.getString(4));
				produto.setxPreco(dados.getString(5));
				produto.setFavorito(dados.getString(6));
				produto.setObservacao(dados.getString(7));
				

				// A product without an imagens row gives a null string; Base64.decode then throws
				// and the catch leaves the bitmap null. Malformed Base64 is handled the same way,
				// and bytes BitmapFactory cannot decode yield null directly.
				try{
				byte[] decodedString = Base64.decode(dados.getString(8), Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                produto.setBitmap(decodedByte);}
	           catch(Exception e){
	        	   produto.setBitmap(null);  
	           }
				
				// Quantity is forced to 0 regardless of the stored qtd_selecionado, which this
				// query does not read.
				produto.setQtd_selecionado(0);
				lista.add(produto);
			}
		} catch (Exception e) {
			erro = "Erro ao selecionar dados dos produtos " + e.getMessage();
		} finally {
			dados.close();
		}

		return lista;

	}

	/**
	 * Same projection and row mapping as getListaProdutos, fixed to rows with pizza = 'S' and
	 * always ordered by DESCRICAO.
	 */
	public List<ProdutoBean> getPizzas() {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		List<ProdutoBean> lista = new ArrayList<ProdutoBean>();
		StringBuilder sql = new StringBuilder();
		sql.append("select p._ID, p.DESCRICAO, p.PRECO_VENDA, p.PIZZA, p.CLASS_GRUPO, p.PRECO_STRING, ");
		sql.append("case when (select count(f.id_produto) from favoritos f where f.id_produto = p._id) > 0 then ");
		sql.append(" 'S' else 'N' end as favorito, ");
		sql.append("p.OBSERVACAO, ");
		sql.append("(Select image_base64 from imagens where imagens.id = p._id) as image_base64 ");
		sql.append("from PRODUTOS p where 1=1 ");
		sql.append(" and pizza = 'S' order by DESCRICAO ");
		erro = "";
		
		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
		
		try {
			while (dados.moveToNext()) {
				ProdutoBean produto = new ProdutoBean();
				produto.setId(dados.getInt(0));
				produto.setDescricao(dados.getString(1));
				produto.setPreco_venda(dados.getDouble(2));
				produto.setPizza(dados.getString(3));
				produto.setClass_grupo(dados.getString(4));
				produto.setxPreco(dados.getString(5));
				produto.setFavorito(dados.getString(6));
				produto.setObservacao(dados.getString(7));
				

				try{
				byte[] decodedString = Base64.decode(dados.getString(8), Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                produto.setBitmap(decodedByte);}
	           catch(Exception e){
	        	   produto.setBitmap(null);  
	           }
				
				produto.setQtd_selecionado(0);
				lista.add(produto);
			}
		} catch (Exception e) {
			erro = "Erro ao selecionar dados dos produtos " + e.getMessage();
		} finally {
			dados.close();
		}

		return lista;

	}
	
	public String getErro() {
		return this.erro;
	}

	/**
	 * Unlike the readers above, this one reads the stored favorito column and keeps the stored
	 * quantity and total_item. excluir_pizza drops rows whose pizza is 'S', and rows with a NULL
	 * pizza too, since NULL <> 'S' is not true in SQL.
	 */
	public List<ProdutoBean> getAll(boolean excluir_pizza) {

		List<ProdutoBean> lista = new ArrayList<ProdutoBean>();
		StringBuilder sql = new StringBuilder();

		sql.append("select _ID, DESCRICAO, PRECO_VENDA, qtd_selecionado, total_item, pizza, class_grupo, ");
		sql.append("preco_string, favorito, observacao, ");
		sql.append("(Select image_base64 from imagens where imagens.id = produtos._id) as image_base64 ");
		sql.append("from PRODUTOS ");
		
		if (excluir_pizza)
			sql.append(" where pizza <> 'S' ");
		
		sql.append(" order by DESCRICAO");

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);

		// There is no catch, so a read error propagates after the cursor is closed, and erro is
		// never touched.
		try {
			while (dados.moveToNext()) {
				ProdutoBean produto = new ProdutoBean();
				produto.setId(dados.getInt(0));
				produto.setDescricao(dados.getString(1));
				produto.setPreco_venda(dados.getDouble(2));
				produto.setQtd_selecionado(dados.getDouble(3));
				produto.setTotal_item(dados.getDouble(4));
				produto.setPizza(dados.getString(5));
				produto.setClass_grupo(dados.getString(6));
				produto.setxPreco(dados.getString(7));
				produto.setFavorito(dados.getString(8));
				produto.setObservacao(dados.getString(9));
				
				try{
					byte[] decodedString = Base64.decode(dados.getString(10), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	                produto.setBitmap(decodedByte);}
		           catch(Exception e){
		        	   produto.setBitmap(null);  
		           }
				
				lista.add(produto);
			}
		} finally {
			dados.close();
		}

		return lista;
	}

	/**
	 * Returns an open cursor the caller must close. Pizzas are always excluded; tipo "5" selects
	 * favorites and any other non-empty value filters by class_grupo, so "3" here means group '3'
	 * rather than pizzas. FAVORITO is the stored column.
	 */
	public Cursor getbyCursorTipo(String tipo) {
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("select _ID as _ID, DESCRICAO AS DESCRICAO, PRECO_VENDA AS PRECO_VENDA, PIZZA AS PIZZA, ");
		sql.append("CLASS_GRUPO AS CLASS_GRUPO, PRECO_STRING AS PRECO_STRING, FAVORITO AS FAVORITO, QTD_SELECIONADO, OBSERVACAO from PRODUTOS ");
		sql.append(" where pizza <> 'S' ");
		
		String[] args = null;
	    if(!tipo.trim().isEmpty()){
     	  if(!tipo.trim().equals("5")){
     			 sql.append(" and class_grupo = ?");
     			 args = new String[] { tipo.trim() };
     	  }
           else 
         	  sql.append(" and _id in (select id_produto from favoritos) ");
       }
     
		sql.append(" order by DESCRICAO");
		Cursor dados = dbSQLite.rawQuery(sql.toString(), args);
		return dados;

	}
    
	/**
	 * Same filter as getbyCursorTipo, but the favorite flag comes from a Prod_FavoritosDAO lookup:
	 * an id_produto above 0 in its result marks the product 'S', anything else 'N'.
	 */
	public List<ProdutoBean> getbyTipo(String tipo) {

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		List<ProdutoBean> lista = new ArrayList<ProdutoBean>();
		StringBuilder sql = new StringBuilder();
		sql.append("select _ID, DESCRICAO, PRECO_VENDA, qtd_selecionado, total_item, pizza, class_grupo, preco_string, observacao from PRODUTOS ");
		sql.append(" where pizza <> 'S' ");
		
		String[] args = null;
	    if(!tipo.trim().isEmpty()){
      	  if(!tipo.trim().equals("5")){
      			 sql.append(" and class_grupo = ?");
      			 args = new String[] { tipo.trim() };
      	  }
            else 
          	  sql.append(" and _id in (select id_produto from favoritos) ");
        }
      
		sql.append(" order by DESCRICAO");
		Cursor dados = dbSQLite.rawQuery(sql.toString(), args);
		try {
			while (dados.moveToNext()) {
				ProdutoBean produto = new ProdutoBean();
				produto.setId(dados.getInt(0));
				// A new Prod_FavoritosDAO and one lookup are created for every row, each built
				// from this DAO's context.
				Prod_FavoritosDAO favoritosDAO = new Prod_FavoritosDAO(contexto);
				if(favoritosDAO.getByIdProd(produto.getId()).getId_produto() > 0)
				  produto.setFavorito("S");
				else
				  produto.setFavorito("N");
				produto.setDescricao(dados.getString(1));
				produto.setPreco_venda(dados.getDouble(2));
				produto.setQtd_selecionado(dados.getDouble(3));
				produto.setTotal_item(dados.getDouble(4));
				produto.setPizza(dados.getString(5));
				produto.setClass_grupo(dados.getString(6));
				produto.setxPreco(dados.getString(7));
				produto.setObservacao(dados.getString(8));
				lista.add(produto);
			}
		} finally {
			dados.close();
		}

		return lista;
	}
	
	/**
	 * Open cursor, closed by the caller. Unlike getbyCursorTipo, "5" gets no favorites branch:
	 * every non-empty tipo filters by class_grupo. The lowercase _id alias names the key column.
	 */
	public Cursor getbyTipoCursor(String tipo) {
		StringBuilder sql = new StringBuilder();
		sql.append("select _ID as _id, DESCRICAO as descricao, PRECO_VENDA as preco_venda, PRECO_STRING as preco_string, observacao from PRODUTOS ");
		sql.append(" where pizza <> 'S' ");
		
		String[] args = null;
	    if(!tipo.trim().isEmpty()){
      			 sql.append(" and class_grupo = ?");
      			 args = new String[] { tipo.trim() };
        }
      
		sql.append(" order by DESCRICAO");
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		Cursor dados = dbSQLite.rawQuery(sql.toString(), args);
		return dados;

	}
	
	/**
	 * Runs caller-supplied SQL as is and maps by position: 0 id, 1 description, 2 price, 4 total,
	 * 5 pizza, 6 group, 7 price string. Column 3 is skipped, so a projection laid out like
	 * getbyTipo's fits, and fewer than eight columns makes the getters throw.
	 */
	public List<ProdutoBean> getProdutoBySQL(String sql) {

		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		List<ProdutoBean> lista = new ArrayList<ProdutoBean>();
		Cursor dados = dbSQLite.rawQuery(sql, null);

		try {
			while (dados.moveToNext()) {
				ProdutoBean produto = new ProdutoBean();

				produto.setId(dados.getInt(0));
				
				Prod_FavoritosDAO favoritosDAO = new Prod_FavoritosDAO(contexto);
				if(favoritosDAO.getByIdProd(produto.getId()).getId_produto() > 0)
				  produto.setFavorito("S");
				else
				  produto.setFavorito("N");
				
				produto.setDescricao(dados.getString(1));
				// Quantity is set to 1 rather than read; favorites come from a per-row lookup as
				// in getbyTipo.
				produto.setQtd_selecionado(1);
				produto.setPreco_venda(dados.getDouble(2));
				produto.setTotal_item(dados.getDouble(4));
				produto.setPizza(dados.getString(5));
				produto.setClass_grupo(dados.getString(6));
				produto.setxPreco(dados.getString(7));
				
				lista.add(produto);
			}
		} finally {
			dados.close();
		}

		return lista;
	}
	
	/**
	 * Sets every row's quantity to 0 with no try, so unlike ZerarCamposAddItem a failure
	 * propagates to the caller.
	 */
	public void ZerarQtdSelecionado() {
		SQLiteDatabase db = conexaoSQLite.getWritableDatabase();
			db.execSQL("Update PRODUTOS set qtd_selecionado = 0");

	}
}
