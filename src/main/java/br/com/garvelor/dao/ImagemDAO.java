/*
 * Stores product images as Base64 text in the IMAGENS table, keyed by product id. It returns them
 * either decoded into a Bitmap or as the raw string. The constructor makes sure an index on ID
 * exists before any lookup runs, and the lookups go through the application's shared SQLite
 * connection.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import br.com.garvelor.bean.Imagem;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

public class ImagemDAO {

	private Context contexto;
	private ConexaoSQLite conexaoSQLite;
	
	public ImagemDAO(Context contexto){		
			this.contexto = contexto;
			conexaoSQLite = ((GlobalUtil)((Activity) contexto).getApplication()).getConexaoSQLite();
			
			// criarIndice runs on every construction; IF NOT EXISTS makes the repeated calls
			// harmless.
			criarIndice();
	}
	
	public void deleteAll(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		dbSQLite.delete("IMAGENS", null, null);
	}
	
	public void criarIndice(){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		StringBuilder xSql =  new StringBuilder();
		xSql.append("CREATE INDEX IF NOT EXISTS INDEX_IMAGE_1 ON IMAGENS (ID)");
		dbSQLite.execSQL(xSql.toString());
	}

	/**
	 * Returns null when no row matches, when Base64 decoding throws (the exception is logged), or
	 * when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getImageProd(int idProd){
		Bitmap bitmap = null;
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		
		Cursor dados = dbSQLite.rawQuery("Select IMAGE_BASE64 from IMAGENS where id = ?", new String[] {String.valueOf(idProd)});			

		try{
			if (dados.moveToFirst()) {
				// The stored blob holds Base64 characters, not image bytes, so it has to be
				// decoded before BitmapFactory can read it.
				byte[]decodedString=Base64.decode(dados.getBlob(0),Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
				
			}
		}catch(Exception ex){
			Log.e("ERROR_IMAGEM", ex.getMessage());
		}finally{
			// The cursor is closed whether decoding succeeds or fails.
			dados.close();
		}
		return bitmap;
	}
	
	public String getImageProdBase64(int idProd){
		SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
		
		Cursor dados = dbSQLite.rawQuery("Select IMAGE_BASE64 from IMAGENS where id = ?", new String[] {String.valueOf(idProd)});			

		
		try{
			// Returning from inside the try still runs the finally block, so the cursor is closed
			// on this path too.
			if (dados.moveToFirst()) return dados.getString(0);
		}finally{
			dados.close();
		}
		
		// An empty string means no image exists for this id.
		return "";
	}	
	
	public void insert(Imagem imagem){
		SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
		ContentValues initialValues = new ContentValues();

		initialValues.put("ID", imagem.getId());
		initialValues.put("IMAGE_BASE64", imagem.getCodigoImagem());
		
		// The -1 result of a failed insert is ignored, so a failure is not reported.
		dbSQLite.insert("IMAGENS", null, initialValues);
	}

	
}
