/*
 * Manages the FAVORITOS SQLite table, where each row pairs its own _id with a product id, and maps
 * its rows to Prod_FavoritosBean. The database comes from the ConexaoSQLite held by the
 * application object, so the context must be an Activity whose Application is a GlobalUtil. New
 * keys are made here by reading the current maximum _id and adding one, not taken from the caller.
 * Most methods catch exceptions and record a message in erro, which getErro exposes, and the write
 * methods also return false.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.garvelor.bean.Prod_FavoritosBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class Prod_FavoritosDAO {

    private final String TABLE_NAME = "FAVORITOS";
    private Context contexto;
    private String erro;
    private ConexaoSQLite conexaoSQLite;

    public Prod_FavoritosDAO(Context context) {
        contexto = context;
        conexaoSQLite = ((GlobalUtil)((Activity)context).getApplication()).getConexaoSQLite();
    }

    public String getErro() {
        return erro;
    }

    /**
     * Drops the whole table with nothing around it. Any exception from execSQL reaches the caller,
     * and every other method here fails until the table exists again.
     */
    public void excluiTabela() {

        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE " + TABLE_NAME);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        dbSQLite.execSQL(sql.toString());
    }

    /**
     * Returns the next key as max(_id) plus one. On an empty table max is NULL, which getInt reads
     * as 0, so the first key is 1. With ids 1, 2 and 5 present it returns 6, so ids freed by
     * deletes below the maximum are never reused.
     */
    private int getMaxId() {

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        int retorno = 0;

        Cursor dados = dbSQLite.rawQuery("Select max(_id) as id from " + TABLE_NAME, null);

        try {
            if (dados.moveToFirst()) {
                retorno = dados.getInt(0);
            }
        } finally {
            dados.close();
        }

        return retorno + 1;
    }

    public boolean insert(Prod_FavoritosBean prod) {

        boolean retorno = true;
        ContentValues values = new ContentValues();
        // The bean's own id is ignored; the key always comes from getMaxId.
        values.put("_id", getMaxId());
        values.put("id_produto", prod.getId_produto());

        SQLiteDatabase writableDatabase = conexaoSQLite.getWritableDatabase();

        try {
            writableDatabase.insertOrThrow(TABLE_NAME, null, values);
        } catch (Exception e) {
            erro = "Erro ao inserir Favoritos [" + e.getMessage() + "]";
            retorno = false;
        }

        return retorno;
    }

    public boolean update(Prod_FavoritosBean prod) {

        boolean retorno = true;
        ContentValues values = new ContentValues();
        values.put("id_produto", prod.getId_produto());

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            // Only id_produto changes. The row is found by the bean's _id, and the count of
            // changed rows is not checked.
            dbSQLite.update(TABLE_NAME, values, "_id = " + String.valueOf(prod.getId()), null);
        } catch (Exception e) {
            erro = "Erro ao atualizar Favoritos [" + e.getMessage() + "]";
            retorno = false;
        }

        return retorno;
    }

    public boolean delete(Prod_FavoritosBean prod) {

        boolean retorno = true;
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            dbSQLite.delete(TABLE_NAME, "_id = " + String.valueOf(prod.getId()), null);
        } catch (Exception e) {
            erro = "Erro ao excluir Favoritos [" + e.getMessage() + "]";
            retorno = false;
        }

        return retorno;
    }

    public boolean deletebyIdProd(int idProd) {

        boolean retorno = true;
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            // Removes every favorite row for that product, whatever its _id. On failure it also
            // writes the message to the debug log.
            dbSQLite.delete(TABLE_NAME, "id_produto = " + String.valueOf(idProd), null);
        } catch (Exception e) {
            Log.d("LOG_MESA", "Erro ao excluir favorito " + e.getMessage());
            erro = "Erro ao excluir Favoritos [" + e.getMessage() + "]";
            retorno = false;
        }

        return retorno;
    }

    public boolean deleteAll() {

        boolean retorno = true;

        SQLiteDatabase writableDatabase = conexaoSQLite.getWritableDatabase();

        try {
            writableDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            erro = "Erro ao excluir todos os Favoritos [" + e.getMessage() + "]";
            retorno = false;
        }

        return retorno;
    }

    /**
     * When no row has that _id, the returned bean keeps its default values instead of being null.
     */
    public Prod_FavoritosBean getById(int id) {

        Prod_FavoritosBean prod = new Prod_FavoritosBean();
        String s = " WHERE _ID = " + String.valueOf(id);
        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor dados = dbSQLite.rawQuery("SELECT _ID, ID_PRODUTO FROM " + TABLE_NAME + s, null);

        try {
            if (dados.moveToFirst()) {
                prod.setId(dados.getInt(0));
                prod.setId_produto(dados.getInt(1));
            }
        } catch (Exception e) {
            erro = "Erro ao selecionar favoritos [" + e.getMessage() + "]";
        } finally {
            dados.close();
        }

        return prod;
    }

    /**
     * If several rows carry the same product id, only the first one the cursor yields is returned.
     * With no match the bean keeps its defaults, so a caller checking whether a product is a
     * favorite must test a field, not null.
     */
    public Prod_FavoritosBean getByIdProd(int id_produto) {

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        Prod_FavoritosBean prod = new Prod_FavoritosBean();
        String s = " WHERE ID_PRODUTO = " + String.valueOf(id_produto);
        Cursor dados = dbSQLite.rawQuery("SELECT _ID, ID_PRODUTO FROM " + TABLE_NAME + s, null);

        try {
            if (dados.moveToFirst()) {
                prod.setId(dados.getInt(0));
                prod.setId_produto(dados.getInt(1));
            }
        } catch (Exception e) {
            erro = "Erro ao selecionar favoritos [" + e.getMessage() + "]";
        } finally {
            dados.close();
        }

        return prod;
    }

    /**
     * Returns all rows in the order SQLite gives them. On an error it returns the rows read so far
     * and sets erro.
     */
    public List<Prod_FavoritosBean> getByAll() {

        List<Prod_FavoritosBean> lista = new ArrayList<Prod_FavoritosBean>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT _ID, ID_PRODUTO FROM FAVORITOS");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        Cursor dados = dbSQLite.rawQuery(sql.toString(), null);

        try {
            while (dados.moveToNext()) {

                Prod_FavoritosBean prod = new Prod_FavoritosBean();
                prod.setId(dados.getInt(0));
                prod.setId_produto(dados.getInt(1));

                lista.add(prod);
            }
        } catch (Exception e) {
            erro = "Erro ao selecionar favoritos [" + e.getMessage() + "]";
        } finally {
            dados.close();
        }

        return lista;
    }
}
