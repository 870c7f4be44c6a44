/*
 * Stores waiters in the GARCONS table and reads them back through the application's shared SQLite
 * connection. GetAll builds a list for selection that always starts with a placeholder entry.
 * GetById looks up a single waiter by a bound id. insert and deleteAll write to the same table.
 * Every read closes its cursor in a finally block.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class GarcomDAO {

    private Context contexto;
    private ConexaoSQLite conexaoSQLite;


    /**
     * Same requirement as the other DAOs: the context must be an Activity whose Application is
     * GlobalUtil, or the casts fail.
     */
    public GarcomDAO(Context contexto){
        this.contexto = contexto;
        conexaoSQLite = ((GlobalUtil)((Activity) contexto).getApplication()).getConexaoSQLite();
    }

    public void insert(GarcomBean garcom){
        ContentValues initialValues = new ContentValues();

        // id and comissao are put as text, so how they are stored depends on the declared type of
        // each column (SQLite type affinity).
        initialValues.put("_id", String.valueOf(garcom.getId()));
        initialValues.put("nome", garcom.getNome());
        initialValues.put("comissao", String.valueOf(garcom.getComissao()));
        initialValues.put("status", garcom.getStatus());

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        // A failed insert returns -1 without throwing, and the result is not checked.
        dbSQLite.insert("GARCONS", null, initialValues);
    }

    public void deleteAll(){
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        // A null where clause empties the whole table.
        dbSQLite.delete("GARCONS", null, null);
    }

    public List<GarcomBean> GetAll() {

        final SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        final List<GarcomBean> retornoList = new ArrayList<GarcomBean>();

        StringBuffer sql = new StringBuffer();
        sql.append("Select _id, nome, comissao, status from GARCONS order by nome");

        final Cursor dados = dbSQLite.rawQuery(sql.toString(), null);
        try {

            // Primeiro item da lista serve como opcao "nenhum garcom selecionado"
            final GarcomBean garcomBean = new GarcomBean();
            garcomBean.setId(9999);
            garcomBean.setNome("Selecione um Garçom");
            retornoList.add(garcomBean);

            // Rows arrive ordered by nome because of the query, and each becomes a new bean
            // appended after the placeholder. Values are looked up by column name rather than
            // position.
            while (dados.moveToNext()) {
                final GarcomBean g = new GarcomBean();
                g.setId(dados.getInt(dados.getColumnIndex("_ID")));
                g.setNome(dados.getString(dados.getColumnIndex("NOME")));
                g.setComissao(dados.getDouble(dados.getColumnIndex("COMISSAO")));
                g.setStatus(dados.getString(dados.getColumnIndex("STATUS")));

                retornoList.add(g);
            }
        } finally {
            // The finally block closes the cursor even if a getter throws partway through the
            // loop.
            dados.close();
        }

        return retornoList;
    }

    public GarcomBean GetById(int idGarcom) {

        final SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        final GarcomBean garcom = new GarcomBean();

        final StringBuffer sql = new StringBuffer();
        sql.append("Select _id, nome, comissao, status from GARCONS where _id = ?");

        // The id is passed as a bound selection argument rather than joined into the SQL text.
        final Cursor dados = dbSQLite.rawQuery(sql.toString(), new String[] {String.valueOf(idGarcom)});

        try {
            // Only the first matching row is read. If there is no match, a blank GarcomBean is
            // returned instead of null, so callers cannot tell "not found" from a row with default
            // values.
            if (dados.moveToFirst()) {
                garcom.setId(dados.getInt(dados.getColumnIndex("_ID")));
                garcom.setNome(dados.getString(dados.getColumnIndex("NOME")));
                garcom.setComissao(dados.getDouble(dados.getColumnIndex("COMISSAO")));
                garcom.setStatus(dados.getString(dados.getColumnIndex("STATUS")));
            }
        } finally {
            dados.close();
        }

        return garcom;
    }

}
