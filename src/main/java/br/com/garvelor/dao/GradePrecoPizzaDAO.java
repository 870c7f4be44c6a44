package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.GradePrecoPizzaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class GradePrecoPizzaDAO {

	private Context contexto;
	private ConexaoSQLite conexaoSQLite;
	
	private static final String TABLE_NAME = "GRADE_PRECO_PIZZA";
	/**
	 * Holds the message of the last failed operation; each write or getById resets it to empty
	 * first.
	 */
	private String xErro;
	
	public GradePrecoPizzaDAO(Context contexto){
		this.contexto = contexto;
		conexaoSQLite = ((GlobalUtil)((Activity) contexto).getApplication()).getConexaoSQLite();
	}

	/**
	 * @return Retorna a msg de erro
	 */
	public String getErro() {
		return xErro;
	}
	
	/**
	 * Inseri um registro na tabela com os dados do objeto
	 * @param grade - objeto do tipo GradePrecoPizzaBean
	 * @return true | false
	 */
	public boolean insert(GradePrecoPizzaBean grade){
		// False, with the message in getErro(), when the insert fails.
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		ContentValues initialValues = new ContentValues();

		initialValues.put("ID_TAMANHO", grade.getId_tamanho());
		initialValues.put("ID_PRODUTO", grade.getIdProduto());
		initialValues.put("PRECO", grade.getPreco());
		initialValues.put("DESC_TAMANHO", grade.getDescTamanho());
		
		xErro = "";
		try {
			// insertOrThrow makes a constraint failure (e.g. a duplicate ID_TAMANHO/ID_PRODUTO
			// pair) throw, so it lands in xErro.
			dbSQLite.insertOrThrow(TABLE_NAME, "", initialValues);
		} catch (Exception e) {
			retorno = false;
			xErro = "Erro ao inserir registro ["+e.getMessage()+"]";
		}
		
		return retorno;
	}
	
	/**
	 * Altera um registro na tabela com os dados do objeto
	 * @param grade - objeto do tipo GradePrecoPizzaBean
	 * @return true|false
	 */
	public boolean update(GradePrecoPizzaBean grade){
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("PRECO", grade.getPreco());
		
		xErro = "";
		// Key values are ints concatenated into the WHERE, e.g. tamanho 2 and produto 15 gives
		// "id_tamanho = 2 and id_produto = 15".
		String xWhere = "id_tamanho = "+ String.valueOf(grade.getId_tamanho()) + " and id_produto = "+ String.valueOf(grade.getIdProduto());
		try {
			// Only PRECO changes; an update matching no row does nothing and sets no error.
			dbSQLite.update(TABLE_NAME, initialValues,xWhere, null);
		} catch (Exception e) {
			retorno = false;
			xErro = "Erro ao atualizar registro ["+e.getMessage()+"]";
		}
		return retorno;
	}

	/**
	 * Remove o registro da tabela
	 * @param grade - objeto do tipo GradePrecoPizzaBean com o tamanho e o codigo do produto
	 * @return - true|false
	 */	
	public boolean delete(GradePrecoPizzaBean grade){
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		xErro = "";
		String xWhere = "id_tamanho = "+ String.valueOf(grade.getId_tamanho()) + " and id_produto = "+ String.valueOf(grade.getIdProduto());
		try {
			dbSQLite.delete(TABLE_NAME, xWhere, null);
		} catch (Exception e) {
			retorno = false;
			xErro = "Erro ao excluir registro ["+e.getMessage()+"]";
		}		
		return retorno;
	}
	
	/**
	 * Efetua a exclusao de TODOS Os registros da tabela
	 * @return - true|false
	 */	
	public boolean deleteAll(){
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		xErro = "";
		try{
			dbSQLite.delete(TABLE_NAME, null, null);
		}catch(Exception e){
			retorno = false;
			xErro = "Erro ao excluir todos os registros ["+e.getMessage()+"]";
		}
		
		return retorno;
	}

	/**
	 * Carrega todos os registros da tabela no objeto GradePrecoPizzaBean
	 * @return - List<GradePrecoPizzaBean> 
	 */		
	public List<GradePrecoPizzaBean> getAll(){
		List<GradePrecoPizzaBean> gradeList = new ArrayList<GradePrecoPizzaBean>();
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		String xSql = "select id_tamanho, id_produto, preco, desc_tamanho from GRADE_PRECO_PIZZA";

		try{

			// Exceptions here are not caught, unlike the write methods; they propagate after the
			// database is closed.
			Cursor dados = dbSQLite.rawQuery(xSql,null);
			while (dados.moveToNext()) {
				GradePrecoPizzaBean grade = new GradePrecoPizzaBean();
				
				grade.setId_tamanho(dados.getInt(0));
				grade.setIdProduto(dados.getInt(1));
				grade.setPreco(dados.getDouble(2));
				grade.setDescTamanho(dados.getString(3));
				gradeList.add(grade);
			}
			dados.close();
			
		}finally{
			dbSQLite.close();
		}
		
		return gradeList;
		
	}
	
	/**
	 * Retorna o objeto GradePrecoPizzaBean com os dados do registro da tabela
	 * @param id_tamanho - Id do tamanho no qual pretende-se realizar a selecao do registro 
	 * @param id_produto - Id Produto no qual pretende-se realizar a selecao do registro
	 * @return - GradePrecoPizzaBean com os dados da tabela| objeto vazio
	 */	
	public GradePrecoPizzaBean getById(int id_tamanho, int id_produto){
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		GradePrecoPizzaBean grade = new GradePrecoPizzaBean();
		xErro = "";
		String xSql =  "select id_tamanho, id_produto, preco, desc_tamanho from GRADE_PRECO_PIZZA where id_tamanho = "+String.valueOf(id_tamanho) + " and id_produto = "+String.valueOf(id_produto);
		
		try{
			Cursor dados = dbSQLite.rawQuery(xSql,null);
			if (dados.moveToFirst()) {
				grade.setId_tamanho(dados.getInt(0));
				grade.setIdProduto(dados.getInt(1));
				grade.setPreco(dados.getDouble(2));
				grade.setDescTamanho(dados.getString(3));
			}
			dados.close();
		}catch (Exception e) {
			xErro = "Erro ao selecionar registros ["+e.getMessage()+"]";
		}finally{
			dbSQLite.close();
		}
		return grade;
	}	
	
	/**
	 * Efetua o "drop" (delecao da tabela)
	 */
	public void dropTable(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		String xSql = "drop table if exists " + TABLE_NAME;
		try{
			// Errors are swallowed, so the caller cannot tell whether the drop happened.
			dbSQLite.execSQL(xSql);
		}catch(Exception e){
		}finally{
			dbSQLite.close();
		}
	}
	

	/**
	 * Efetua a criação da tabela
	 */
	public void criarTabela(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(");
		sql.append("[ID_TAMANHO] INTEGER NOT NULL,");
		sql.append("[ID_PRODUTO] INTEGER NOT NULL,");
		sql.append("[PRECO] NUMERIC(15,2) NOT NULL,");
		sql.append("[DESC_TAMANHO] VARCHAR(155) NOT NULL,");
		sql.append("PRIMARY KEY (ID_TAMANHO, ID_PRODUTO)");
		sql.append(")");
		
		try{
			dbSQLite.execSQL(sql.toString());
		}catch(Exception e){
		}finally{
			dbSQLite.close();
		}
	}
}
