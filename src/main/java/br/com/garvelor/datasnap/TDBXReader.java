/*
 * Reads a reply table: the constructor parses the "table" array once into parallel lists of column
 * names and DBX types and takes the row count from the first column's array; getValue goes back to
 * the JSON for the named column's array and converts the current row's element with
 * DSRESTConnection.valorDoJson and that column's type, turning Gson failures into DBXException.
 */
package br.com.garvelor.datasnap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A table from a reply, read row by row: {"table":[["COL",dbxType,...],...], "COL":[row0,row1,...]}.
 * next() moves to the following row (the first call to the first row) and returns false past the
 * last; getValue reads a column of the current row.
 */
public class TDBXReader implements TableType {
    private final List<String> colunas = new ArrayList<String>();
    private final List<Integer> tipos = new ArrayList<Integer>();
    private final JsonObject json;
    private int linhas;
    /**
     * -1 means no current row until the first next(), and getValue refuses it.
     */
    private int linha = -1;

    TDBXReader(JsonObject json) throws DBXException {
        this.json = json;
        try {
            JsonArray table = json.getAsJsonArray("table");
            for (JsonElement coluna : table) {
                JsonArray meta = coluna.getAsJsonArray();
                colunas.add(meta.get(0).getAsString());
                tipos.add(meta.get(1).getAsInt());
            }
            // Example: "ID":[1,2,3] as the first column gives 3 rows; a table with no columns
            // gives 0.
            linhas = colunas.isEmpty() ? 0 : json.getAsJsonArray(colunas.get(0)).size();
        } catch (RuntimeException e) {
            throw new DBXException("Tabela inválida na resposta do servidor", e);
        }
    }

    public boolean next() {
        // Stops at linhas, so with 2 rows next() moves to 0, then 1, then 2 and stays false from
        // there on.
        if (linha < linhas) {
            linha++;
        }
        return linha < linhas;
    }

    public DBXValue getValue(String column) throws DBXException {
        // Exact-case match; a duplicated name resolves to its first column.
        int indice = colunas.indexOf(column);
        if (indice < 0) {
            throw new DBXException("Coluna " + column + " não existe na tabela");
        }
        if (linha < 0 || linha >= linhas) {
            throw new DBXException("Nenhuma linha corrente na tabela");
        }
        DBXValue valor = new DBXValue();
        valor.setDBXType(tipos.get(indice));
        try {
            valor.setValor(DSRESTConnection.valorDoJson(json.getAsJsonArray(colunas.get(indice)).get(linha), tipos.get(indice)));
        } catch (RuntimeException e) {
            throw new DBXException("Coluna " + column + " sem valor na linha " + linha, e);
        }
        return valor;
    }
}
