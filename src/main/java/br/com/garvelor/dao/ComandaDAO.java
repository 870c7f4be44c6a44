/*
 * Stores orders (COMANDA rows) in the SQLite connection that the Application object shares. The
 * constructor takes that connection, so the context passed in must be an Activity. Writes split
 * each opening or closing Date into separate yyyy-MM-dd and HH:mm:ss text columns. The two readers
 * parse each pair back into one Calendar, so the date and hour fields of a bean carry the same
 * Date. A failure records a message in erro and shows up as a false return or a shorter or
 * unfilled result, which callers read through getErro.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ComandaDAO {
	private static final int DB_VERSION = 1;
	private final String TABLE_NAME = "COMANDA";
	/**
	 * Shared helper owned by the application object. Every method asks it for a writable database
	 * instead of keeping one in a field.
	 */
	private ConexaoSQLite conexaoSQLite;
	/**
	 * Holds the last failure message. Most methods reset it to empty on entry. insert only sets it
	 * on failure and never clears it. excluirTabela, getValorComanda and getMesa never touch it.
	 */
	private String erro;
	private Context contexto;
	
	public ComandaDAO(Context contexto){
		this.contexto = contexto;
		// Throws ClassCastException unless contexto is an Activity whose Application is a
		// GlobalUtil.
		GlobalUtil globalUtil = (GlobalUtil) ((Activity) contexto).getApplication();
		conexaoSQLite = globalUtil.getConexaoSQLite();
	}

	/**
	 * Drops COMANDA if it exists. Any exception from execSQL reaches the caller, and erro is left
	 * alone.
	 */
	public void excluirTabela()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS " + TABLE_NAME);
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		dbSQLite.execSQL(sql.toString());
	}
	
	/**
	 * Returns false and sets erro only if an exception escapes the insert. On success the
	 * generated row id is written back into the bean with setId. Closing columns are never written
	 * here.
	 */
	public boolean insert(ComandaBean comanda) {
		boolean retorno = true;
		
		ContentValues values = new ContentValues();
		// SimpleDateFormat with only a pattern uses the device's default zone and locale. The
		// readers rebuild the value with Calendar.getInstance in that same zone.
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatoHoras = new SimpleDateFormat("HH:mm:ss");
		

		// A null opening date or hour makes format throw before the try block, so that exception
		// reaches the caller instead of being stored in erro.
		values.put("DATA_ABERTURA", formatoData.format(comanda.getData_abertura()));
		values.put("HORA_ABERTURA", formatoHoras.format(comanda.getHora_abertura()));
		values.put("ID_GARCOM", comanda.getId_garcom());
		values.put("NUMERO_COMANDA", comanda.getNumero_comanda());
		values.put("TOTAL_BRUTO", comanda.getTotal_bruto());
		values.put("DESCONTO", comanda.getDesconto());
		values.put("VALOR_COMISSAO", comanda.getValor_comissao());
		values.put("PERCENTUAL_COMISSAO", comanda.getPercentual_comissao());
		values.put("VALOR_PAGAR", comanda.getValor_pagar());
		values.put("ID_MESA", comanda.getId_mesa());
		// Defaults to 'N'. The put in the next statement replaces the same key with 'S' when the
		// bean is pending.
		values.put("PENDENTE", "N");
		if(comanda.isPendente())
			values.put("PENDENTE", "S");

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		int codigo = 0;
		
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected. That
			// value is cast to int and stored as the bean id either way.
			codigo = (int) dbSQLite.insert(TABLE_NAME, "", values);
			comanda.setId(codigo);
			
		}catch (Exception e) {
			retorno = false;
			this.erro = "Erro ao inserir dados da comanda  " + e.getMessage();
		}
		
		return retorno;
	}
	
	/**
	 * Returns each COMANDA row with PENDENTE 'S' that has a matching Mesas row. The inner join
	 * leaves out any comanda whose id_mesa has no table. A NULL PENDENTE counts as 'N' through
	 * coalesce.
	 */
	public List<ComandaBean> getPendentesSincronizacao(){
		List<ComandaBean> lista = new ArrayList<ComandaBean>();
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		this.erro = "";
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("select COMANDA._id, data_abertura, hora_abertura, data_fechamento, hora_fechamento, id_garcom, ");
		sql.append("numero_comanda, total_bruto, desconto, valor_comissao, percentual_comissao, valor_pagar, id_mesa, pendente ");
		// This is the fifteenth column, index 14, read by setIdComandaFirebird.
		sql.append(", Mesas.ID_COMANDA ");
		sql.append("from COMANDA, Mesas ");
		sql.append("where Mesas._id = COMANDA.id_mesa ");
		sql.append("and coalesce(pendente, 'N') = 'S' ");
		
		// The try-with-resources closes the cursor. Any exception stops the loop and sets erro,
		// and the list keeps the rows built before it.
		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
			
			while(dados.moveToNext()) {
				ComandaBean comanda = new ComandaBean();

				comanda.setId(dados.getInt(0));
				String xData = dados.getString(1);
				String xHora = dados.getString(2);
				
				// The stored text is split by hand. A month part of '03' becomes 3 and is set as
				// Calendar.MONTH 2, because Calendar counts months from 0.
				String[] arData = xData.split("-");
				String[] arHora = xHora.split(":");

				// A null or malformed opening value throws here, which ends the whole read in the
				// outer catch.
				int hora = new Integer(arHora[0]);
				int minutos = new Integer(arHora[1]);
				int segundos = new Integer(arHora[2]);

				int ano = new Integer(arData[0]);
				int mes = new Integer(arData[1]);
				int dia = new Integer(arData[2]);

				// getInstance starts from the current moment and only year through second are
				// replaced, so the millisecond field keeps the current millis.
				Calendar calendario = Calendar.getInstance();
				calendario.set(Calendar.YEAR, ano);
				calendario.set(Calendar.MONTH, mes - 1);
				calendario.set(Calendar.DAY_OF_MONTH, dia);
				calendario.set(Calendar.HOUR_OF_DAY, hora);
				calendario.set(Calendar.MINUTE, minutos);
				calendario.set(Calendar.SECOND, segundos);

				// The same instant goes into both fields, so either one carries the full opening
				// timestamp.
				comanda.setData_abertura(calendario.getTime());
				comanda.setHora_abertura(calendario.getTime());

				// The closing value is parsed in its own try. A bad value is logged under
				// ERROR_TI, and the row is still added with no closing fields, because the setters
				// run only at the end of the block.
				try {
					
					xData = dados.getString(3);
					// A NULL DATA_FECHAMENTO means no closing time is stored, and HORA_FECHAMENTO
					// is then not read.
					if(xData != null) {//DATA_FECHAMENTO
						arData = xData.split("-");

						ano = new Integer(arData[0]);
						mes = new Integer(arData[1]);
						dia = new Integer(arData[2]);

						calendario = Calendar.getInstance();
						calendario.set(Calendar.YEAR, ano);
						calendario.set(Calendar.MONTH, mes - 1);
						calendario.set(Calendar.DAY_OF_MONTH, dia);
						
						// A closing date with a NULL closing hour throws on split, and the inner
						// catch handles it.
						xHora = dados.getString(4);
						arHora = xHora.split(":");

						hora = new Integer(arHora[0]);
						minutos = new Integer(arHora[1]);
						segundos = new Integer(arHora[2]);
						
						calendario.set(Calendar.HOUR_OF_DAY, hora);
						calendario.set(Calendar.MINUTE, minutos);
						calendario.set(Calendar.SECOND, segundos);

						comanda.setData_fechamento(calendario.getTime());
						comanda.setHora_fechamento(calendario.getTime());
					}
				} catch (Exception e) {
					Log.e("ERROR_TI", e.getMessage());
				}
				comanda.setId_garcom(dados.getInt(5));
				comanda.setNumero_comanda(dados.getInt(6));
				comanda.setTotal_bruto(dados.getDouble(7));
				comanda.setDesconto(dados.getDouble(8));
				comanda.setValor_comissao(dados.getDouble(9));
				comanda.setPercentual_comissao(dados.getDouble(10));
				comanda.setValor_pagar(dados.getDouble(11));
				comanda.setId_mesa(dados.getInt(12));
				// Any value other than 'S', including NULL, leaves pendente false.
				comanda.setPendente(false);
				if("S".equals(dados.getString(13))) {
					comanda.setPendente(true);
				}

				comanda.setIdComandaFirebird(dados.getInt(14));

				lista.add(comanda);
				
			}
		}
		catch (Exception e) {
			this.erro = "Erro ao selecionar dados da comanda " + e.getMessage();
		}
		
		return lista;
	}
	
	/**
	 * Sums ITENS_COMANDA rows whose _id equals the argument. SUM over no rows gives SQL NULL,
	 * which getDouble reads as 0.
	 */
	public double getValorComanda(int idComanda) {
		StringBuffer sql = new StringBuffer();

		sql.append("Select sum(total) as total from ITENS_COMANDA where _id = " + String.valueOf(idComanda));

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		// The cursor is opened before the try, so an exception from rawQuery propagates. The
		// finally block closes the cursor on both return paths.
		Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
		
		try {
			if(dados.moveToFirst()) {
				return dados.getDouble(0);
			}
			else{
				return 0;
			}
		} finally {
			dados.close();
		}
		
	}
		
	
	/**
	 * Rewrites the row whose _id equals the bean id. The affected-row count from update is
	 * discarded, so the method returns true even when no row matches.
	 */
	public boolean update(ComandaBean comanda) {
		boolean retorno = true;
		
		ContentValues values = new ContentValues();
		this.erro = "";

		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatoHoras = new SimpleDateFormat("HH:mm:ss");

		Date dataAtual = new Date ();
		
		// Closing columns are sent only when set, so null closing fields leave the stored values
		// unchanged. Opening date and hour are never updated.
		if (comanda.getData_fechamento() != null) {
			values.put("DATA_FECHAMENTO", formatoData.format(comanda.getData_fechamento()));
		}
		
		if (comanda.getHora_fechamento() != null) {
			values.put("HORA_FECHAMENTO", formatoHoras.format(comanda.getHora_fechamento()));
		}
		
		values.put("ID_GARCOM", comanda.getId_garcom());
		values.put("NUMERO_COMANDA", comanda.getNumero_comanda());
		values.put("TOTAL_BRUTO", comanda.getTotal_bruto());
		values.put("DESCONTO", comanda.getDesconto());
		values.put("VALOR_COMISSAO", comanda.getValor_comissao());
		values.put("PERCENTUAL_COMISSAO", comanda.getPercentual_comissao());
		values.put("VALOR_PAGAR", comanda.getValor_pagar());
		values.put("ID_MESA", comanda.getId_mesa());
		if(comanda.isPendente()) {
			values.put("PENDENTE", "S");
		}
		else {
			values.put("PENDENTE", "N");
		}

		try {
				
			dbSQLite.update(TABLE_NAME, values, "_id = " + String.valueOf(comanda.getId()), null);
		}catch (Exception e) {
			retorno = false;
			this.erro = "Erro ao atualizar dados da comanda  " + e.getMessage();
		}
			
		return retorno;
	}
	
	/**
	 * Removes the row with the bean's _id. A missing row still returns true.
	 */
	public boolean delete(ComandaBean comanda) {
		this.erro = "";
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();

		try{
			dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(comanda.getId()), null);
		}catch (Exception e) {
			retorno = false;
			this.erro = "Erro ao excluir dados da comanda  " + e.getMessage();
		}
		return retorno;
	}
	
	/**
	 * An empty where clause makes SQLiteDatabase.delete remove every row.
	 */
	public boolean deleteAll() {
		this.erro = "";
		boolean retorno = true;
		
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		try {
			dbSQLite.delete(TABLE_NAME, "", null);
		}catch (Exception e) {
			retorno = false;
			this.erro = "Erro ao excluir todas as comandas  " + e.getMessage();
		}
		
		return retorno;
	}

	/**
	 * Returns the _id of the Mesas row whose num_comanda_sqlite equals the argument, or 0 when
	 * none matches. If several rows match, the first one the cursor yields wins.
	 */
	public int getMesa(int numComanda) {
		String where = "where num_comanda_sqlite = " + String.valueOf(numComanda);
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		Cursor dados = dbSQLite.rawQuery("Select _id from mesas " + where, null);
		
		try {
			if (dados.moveToFirst()){
				return dados.getInt(0);
			}
			else {
				return 0;
			}
		} finally {
			dados.close();
		}
	}
	
	/**
	 * Always returns a new bean. A missing id gives an unfilled bean with erro empty. A query or
	 * parse failure gives a possibly partly filled bean, for example with only the id set, and
	 * erro set.
	 */
	public ComandaBean getById(int id) {
		ComandaBean comanda = new ComandaBean();
		SQLiteDatabase dbSQLite = this.conexaoSQLite.getWritableDatabase();
		
		this.erro = "";
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("select _id, data_abertura, hora_abertura, data_fechamento, hora_fechamento, id_garcom, ");
		sql.append("numero_comanda, total_bruto, desconto, valor_comissao, percentual_comissao, valor_pagar, id_mesa, pendente ");
		sql.append("from COMANDA where _id = " + String.valueOf(id));
		try (Cursor dados = dbSQLite.rawQuery(sql.toString(), null)) {
		
			// Read back in the device's zone, the zone insert wrote the opening time in.
			Calendar calendario = Calendar.getInstance();
			if(dados.moveToFirst()){
				comanda.setId(dados.getInt(0));
				String xData = dados.getString(1);
				String xHora = dados.getString(2);
				
				String[] arData = xData.split("-");
				String[] arHora = xHora.split(":");
				
				int hora = new Integer(arHora[0]);
				int minutos = new Integer(arHora[1]);
				int segundos = new Integer(arHora[2]);
				
				int ano = new Integer(arData[0]);
				int mes = new Integer(arData[1]);
				int dia = new Integer(arData[2]);
				
				calendario.set(Calendar.YEAR, ano);
				calendario.set(Calendar.MONTH, mes - 1);//0-11
				calendario.set(Calendar.DAY_OF_MONTH, dia);

				calendario.set(Calendar.HOUR_OF_DAY, hora);
				calendario.set(Calendar.MINUTE, minutos);
				calendario.set(Calendar.SECOND, segundos);
				
				comanda.setData_abertura(calendario.getTime());
				comanda.setHora_abertura(calendario.getTime());
				
				// Unlike getPendentesSincronizacao, a malformed closing value here has no inner
				// catch, so it aborts the read into the outer catch.
				String xDataFechamento = dados.getString(3);
				if(xDataFechamento != null) {//DATA_FECHAMENTO
					arData = xDataFechamento.split("-");
					
					ano = new Integer(arData[0]);
					mes = new Integer(arData[1]);
					dia = new Integer(arData[2]);
					
					String xHoraFechamento = dados.getString(4);
					arHora = xHoraFechamento.split(":");
					
					hora = new Integer(arHora[0]);
					minutos = new Integer(arHora[1]);
					segundos = new Integer(arHora[2]);
					
					calendario = Calendar.getInstance();
					calendario.set(Calendar.YEAR, ano);
					calendario.set(Calendar.MONTH, mes - 1);//0-11
					calendario.set(Calendar.DAY_OF_MONTH, dia);

					calendario.set(Calendar.HOUR_OF_DAY, hora);
					calendario.set(Calendar.MINUTE, minutos);
					calendario.set(Calendar.SECOND, segundos);
					
					comanda.setData_fechamento(calendario.getTime());
					comanda.setHora_fechamento(calendario.getTime());
				}
						
				
				comanda.setId_garcom(dados.getInt(5));
				comanda.setNumero_comanda(dados.getInt(6));
				comanda.setTotal_bruto(dados.getDouble(7));
				comanda.setDesconto(dados.getDouble(8));
				comanda.setValor_comissao(dados.getDouble(9));
				comanda.setPercentual_comissao(dados.getDouble(10));
				comanda.setValor_pagar(dados.getDouble(11));
				comanda.setId_mesa(dados.getInt(12));
				comanda.setPendente(false);
				if("S".equals(dados.getString(13))) {
					comanda.setPendente(true);
				}
			}
		}
		catch (Exception e) {
			this.erro = "Erro ao selecionar dados da comanda " + e.getMessage();
		}
		
		return comanda;
	}

	/**
	 * Returns null before any call has set erro.
	 */
	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}
}
