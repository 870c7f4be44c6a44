/*
 * Provides access to the company record in the Empresas table through the SQLite connection held
 * by the application object. It can wipe the table, add a row, and read it back into an Empresa.
 * Reads and writes share that single connection.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.Empresa;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

public class EmpresaDAO {

	private Context contexto;
	private ConexaoSQLite conexaoSQLite;
	
	
	/**
	 * The context must be an Activity whose Application is a GlobalUtil, or the casts throw
	 * ClassCastException; the connection comes from there, not from a new helper.
	 */
	public EmpresaDAO(Context contexto){
			this.contexto = contexto;
			conexaoSQLite = ((GlobalUtil)((Activity) contexto).getApplication()).getConexaoSQLite();
	}
	
	public void deleteAll(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		// A null where clause deletes every row in the table.
		dbSQLite.delete("Empresas", null, null);
	}

	public void insert(Empresa e){
		ContentValues initialValues = new ContentValues();
		initialValues.put("ID", e.getCodigo());
		initialValues.put("NOME_FANTASIA", e.getNomeFantasia());
		initialValues.put("ENDERECO", e.getEndereco());
		initialValues.put("CIDADE", e.getCidade());
		initialValues.put("CEP", e.getCep());
		initialValues.put("BAIRRO", e.getBairro());
		initialValues.put("UF", e.getUf());
		initialValues.put("FONE", e.getFone());
		initialValues.put("CNPJ", e.getCnpj());
		initialValues.put("NUMERO", e.getNumero());
								 
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 instead of throwing on a failed insert, and that result
		// is ignored here, so a failure (for example a repeated ID) goes unnoticed.
		dbSQLite.insert("Empresas", null, initialValues);							

	}

	public Empresa getEmpresa() {
		
		Empresa retornoEmp = new Empresa();
		StringBuffer sql = new StringBuffer();
		sql.append("Select ID, NOME_FANTASIA, ENDERECO, CIDADE, CEP, BAIRRO, ");
		sql.append("UF, FONE, CNPJ, NUMERO ");
		sql.append("from empresas ");
		
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

		// SQLite matches table names without regard to case, so "empresas" reaches the same table
		// that insert writes as "Empresas".
		Cursor dados = dbSQLite.rawQuery(sql.toString(),null);			

		// Each row overwrites the same object, so with several rows the last one read is returned.
		// With no rows, the new Empresa comes back with its default values.
		while (dados.moveToNext()) {
			// The indexes 0 to 9 follow the order of the select list, so both must change
			// together.
			retornoEmp.setCodigo(dados.getInt(0));
			retornoEmp.setNomeFantasia(dados.getString(1));
			retornoEmp.setEndereco(dados.getString(2));
			retornoEmp.setCidade(dados.getString(3));
			retornoEmp.setCep(dados.getString(4));
			retornoEmp.setBairro(dados.getString(5));
			retornoEmp.setUf(dados.getString(6));
			retornoEmp.setFone(dados.getString(7));
			retornoEmp.setCnpj(dados.getString(8));
			retornoEmp.setNumero(dados.getString(9));
		}
		dados.close();
		
		
		return retornoEmp;

	}	

}
