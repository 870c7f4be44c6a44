/*
 * Reads and writes rows of the Mesas SQLite table, turning each row into a MesaBean and back.
 * Every method gets its database from the shared ConexaoSQLite held by the application object, so
 * the constructor must be given an Activity whose Application is a GlobalUtil. The write methods
 * return true or false, and on failure they leave a message in erro that the caller reads through
 * getErro. getAll also asks the application for its TipoControle, which decides how descricao is
 * read and how the rows are sorted.
 */
package br.com.garvelor.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.enuns.TipoControle;
import br.com.garvelor.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class MesaDAO {

    private static final int DB_VERSION = 1;
    private final String TABLE_NAME = "Mesas";
    private Context contexto;
    /**
     * Message from the most recent failed call. A later successful call does not clear it, so read
     * it only right after a method has returned false.
     */
    private String erro;
    private ConexaoSQLite conexaoSQLite;
    private GlobalUtil repositorio;

    public MesaDAO(Context contexto) {
        this.contexto = contexto;
        // Both casts throw ClassCastException unless the context is an Activity whose Application
        // is a GlobalUtil.
        conexaoSQLite = ((GlobalUtil)((Activity)contexto).getApplication()).getConexaoSQLite();
        repositorio = (GlobalUtil)((Activity)contexto).getApplication();
    }

    public boolean insert(MesaBean mesa) {

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The caller supplies the primary key. Inserting an id that is already in the table makes
        // insertOrThrow throw, so insert returns false.
        values.put("_ID", mesa.getId());
        values.put("DESCRICAO", mesa.getDescricao());
        values.put("SITUACAO", mesa.getSituacao());
        values.put("STATUS", mesa.getStatus());
        values.put("ID_COMANDA",mesa.getId_comanda());
        values.put("VALOR_ADIANTAMENTO",mesa.getValorAdiantamento());
        values.put("VALOR_COMANDA",mesa.getValorComanda());
        values.put("NUM_COMANDA_SQLITE",mesa.getNumComandaSQLite());
        values.put("NOME_CLIENTE",mesa.getNomeCliente());
        boolean retorno = true;

        try{
            dbSQLite.insertOrThrow(TABLE_NAME, "", values);
        }catch (Exception e) {
            retorno = false;
            erro = "Erro ao inserir dados da mesa ["+e.getMessage()+"]";
        }

        return retorno;
    }

    public boolean update(MesaBean mesa) {
            ContentValues values = new ContentValues();
            SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

            // _ID is used only in the where clause and NOME_CLIENTE is not in the set, so an
            // update leaves both of those columns as they were.
            values.put("DESCRICAO", mesa.getDescricao());
            values.put("SITUACAO", mesa.getSituacao());
            values.put("STATUS", mesa.getStatus());
            values.put("ID_COMANDA",mesa.getId_comanda());
            values.put("VALOR_ADIANTAMENTO",mesa.getValorAdiantamento());
            values.put("VALOR_COMANDA",mesa.getValorComanda());
            values.put("NUM_COMANDA_SQLITE",mesa.getNumComandaSQLite());

        boolean retorno = true;

        try{
            // The id is joined into the where text. The count of changed rows is not checked, so
            // true is also returned when no row has that id.
            dbSQLite.update(TABLE_NAME, values, "_ID = " +  String.valueOf(mesa.getId()), null);
        }catch (Exception e) {
            retorno = false;
            erro = "Erro ao inserir dados da mesa ["+e.getMessage()+"]";
        }



        return retorno;
    }

    public boolean delete(MesaBean mesa) {

        boolean retorno = true;
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            // Only the bean's id is used to pick the row; the bean's other fields play no part.
            dbSQLite.delete(TABLE_NAME, "_ID = " + String.valueOf(mesa.getId()), null);
        } catch (Exception e) {
            retorno = false;
            erro = "Erro ao excluir mesa [" + e.getMessage() + "]";
        }

        return retorno;
    }

    public boolean deleteAll() {

        boolean retorno = true;
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            // A null where clause deletes every row of the table.
            dbSQLite.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            retorno = false;
            erro = "Erro ao excluir todas as mesas [" + e.getMessage() + "]";
        }

        return retorno;
    }

    /**
     * Returns a list holding either no rows or the one row whose _id matches. nome_cliente is not
     * selected, so that field of the bean keeps its default.
     */
    public List<MesaBean> getById(int id) {

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        List<MesaBean> lista = new ArrayList<MesaBean>();
        String sql = "Select _id, descricao, situacao, status, id_comanda, valor_adiantamento, valor_comanda, " +
                        "num_comanda_sqlite from " + TABLE_NAME +
                        " where _id = " + String.valueOf(id);

        Cursor dados = dbSQLite.rawQuery(sql, null);

        try {

            if (dados.moveToFirst()) {

                MesaBean mesa = new MesaBean();
                mesa.setId(dados.getInt(0));
                mesa.setDescricao(dados.getString(1));
                mesa.setSituacao(dados.getString(2));
                mesa.setStatus(dados.getString(3));
                mesa.setId_comanda(dados.getInt(4));
                mesa.setValorAdiantamento(dados.getDouble(5));
                mesa.setValorComanda(dados.getDouble(6));
                mesa.setNumComandaSQLite(dados.getInt(7));

                lista.add(mesa);
            }

        } finally {
            dados.close();
        }

        return lista;
    }


    /**
     * Works like getById but returns the bean itself. When no row matches, the fresh MesaBean is
     * returned with its default values instead of null, so a null check cannot detect a miss.
     */
    public MesaBean getMesa(int id){

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        MesaBean mesa = new MesaBean();
        String sql = "Select _id, descricao, situacao, status, id_comanda, valor_adiantamento, valor_comanda, " +
                "num_comanda_sqlite from " + TABLE_NAME +
                " where _id = " + String.valueOf(id);

        Cursor dados = dbSQLite.rawQuery(sql, null);

        try {

            if (dados.moveToFirst()) {

                mesa.setId(dados.getInt(0));
                mesa.setDescricao(dados.getString(1));
                mesa.setSituacao(dados.getString(2));
                mesa.setStatus(dados.getString(3));
                mesa.setId_comanda(dados.getInt(4));
                mesa.setValorAdiantamento(dados.getDouble(5));
                mesa.setValorComanda(dados.getDouble(6));
                mesa.setNumComandaSQLite(dados.getInt(7));
            }

        } finally {
            dados.close();
        }

        return mesa;
    }

    public List<MesaBean> getAll() {

        List<MesaBean> lista = new ArrayList<MesaBean>();

        // Any exception is swallowed here. The caller gets whatever rows were gathered before the
        // failure, possibly an empty list, and erro is not set.
        try {

            StringBuffer sql = new StringBuffer();
            sql.append("Select _id, ");

            // In COMANDA mode descricao is cast to integer so that sorting on it is numeric. For
            // example, 2, 10 and 9 come out as 2, 9, 10 instead of the text order 10, 2, 9;
            // getString then reads the number back as text.
            if (repositorio.getTipoControle() == TipoControle.COMANDA)
                sql.append("cast(descricao as integer) as descricao, ");
            else
                sql.append("descricao, ");

            sql.append("situacao, status, id_comanda, valor_adiantamento, valor_comanda, ");
            sql.append("num_comanda_sqlite, nome_cliente from " + TABLE_NAME);

            // Column 2 is descricao, cast in COMANDA mode, so that mode sorts by its number; the
            // other mode sorts by _id first and then by descricao.
            if (repositorio.getTipoControle() == TipoControle.COMANDA)
                sql.append(" order by 2            ");
            else
                sql.append(" order by _id, descricao            ");

            SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
            Cursor dados = dbSQLite.rawQuery(sql.toString(), null);

            try {

                // This is the only reader in this class that also fills nome_cliente, from column
                // 8.
                while (dados.moveToNext()) {

                    MesaBean mesa = new MesaBean();

                    mesa.setId(dados.getInt(0));
                    mesa.setDescricao(dados.getString(1));
                    mesa.setSituacao(dados.getString(2));
                    mesa.setStatus(dados.getString(3));
                    mesa.setId_comanda(dados.getInt(4));
                    mesa.setValorAdiantamento(dados.getDouble(5));
                    mesa.setValorComanda(dados.getDouble(6));
                    mesa.setNumComandaSQLite(dados.getInt(7));
                    mesa.setNomeCliente(dados.getString(8));

                    lista.add(mesa);
                }

            } finally {
                dbSQLite.close();
                dados.close();
            }

        }catch (Exception e){

        }

        return lista;
    }

    public List<MesaBean> getMesasAvulsas() {
        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();
        List<MesaBean> lista = new ArrayList<MesaBean>();
        StringBuffer sql = new StringBuffer();
        sql.append("Select _id, descricao, situacao, status, id_comanda, valor_adiantamento, valor_comanda,");
        sql.append("num_comanda_sqlite");
        // Only rows with _id above 999 are returned, grouped by status and then in _id order
        // within each status.
        sql.append("  from " + TABLE_NAME +
                " where _id > 999 "  +
                " order by status, _id");

        Cursor dados = dbSQLite.rawQuery(sql.toString(), null);

        try {
            while (dados.moveToNext()) {

                MesaBean mesa = new MesaBean();
                mesa.setId(dados.getInt(0));
                mesa.setDescricao(dados.getString(1));
                mesa.setSituacao(dados.getString(2));
                mesa.setStatus(dados.getString(3));
                mesa.setId_comanda(dados.getInt(4));
                mesa.setValorAdiantamento(dados.getDouble(5));
                mesa.setValorComanda(dados.getDouble(6));
                mesa.setNumComandaSQLite(dados.getInt(7));

                lista.add(mesa);
            }
        } finally {
            dados.close();
        }

        return lista;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }
}
