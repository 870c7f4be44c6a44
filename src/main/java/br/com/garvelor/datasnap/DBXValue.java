package br.com.garvelor.datasnap;

import java.math.BigDecimal;

/**
 * A value of a DataSnap slot or table cell. It keeps what was set (String, Number, Boolean,
 * TJSONValue or a table) and converts leniently when read as another type: a number read as text
 * gives its decimal text, text read as a number is parsed (0 when it isn't a number), and a null
 * value reads as "", 0 or false. Only reading a non-table as a table raises DBXException.
 */
public class DBXValue {
    private int dbxType;
    private Object valor;

    public DBXValue() {
    }

    public void setDBXType(int dbxType) {
        this.dbxType = dbxType;
    }

    public int getDBXType() {
        return dbxType;
    }

    public boolean isNull() {
        return valor == null;
    }

    public void setNull() {
        valor = null;
    }

    public void SetAsString(String value) throws DBXException {
        valor = value;
    }

    public String GetAsString() throws DBXException {
        if (valor == null) {
            return "";
        }
        if ((valor instanceof Double || valor instanceof Float) && !Double.isInfinite(((Number) valor).doubleValue())
                && !Double.isNaN(((Number) valor).doubleValue())) {
            // Plain decimal text: 1.0E10 is sent as 10000000000.
            return new BigDecimal(valor.toString()).toPlainString();
        }
        return valor.toString();
    }

    public void SetAsInt32(int value) throws DBXException {
        valor = value;
    }

    public int GetAsInt32() throws DBXException {
        if (valor instanceof Number) {
            return ((Number) valor).intValue();
        }
        if (valor instanceof Boolean) {
            return ((Boolean) valor) ? 1 : 0;
        }
        return (int) textoParaNumero();
    }

    public void SetAsBoolean(boolean value) throws DBXException {
        valor = value;
    }

    public boolean GetAsBoolean() throws DBXException {
        if (valor instanceof Boolean) {
            return (Boolean) valor;
        }
        if (valor instanceof Number) {
            return ((Number) valor).doubleValue() != 0;
        }
        return valor != null && "true".equalsIgnoreCase(valor.toString().trim());
    }

    public void SetAsDouble(double value) throws DBXException {
        valor = value;
    }

    public double GetAsDouble() throws DBXException {
        if (valor instanceof Number) {
            return ((Number) valor).doubleValue();
        }
        if (valor instanceof Boolean) {
            return ((Boolean) valor) ? 1 : 0;
        }
        return textoParaNumero();
    }

    public void SetAsSingle(float value) throws DBXException {
        valor = value;
    }

    public float GetAsSingle() throws DBXException {
        return (float) GetAsDouble();
    }

    public void SetAsJSONValue(TJSONValue value) throws DBXException {
        valor = value;
    }

    /**
     * The table a reply brought in this slot (a TDBXReader).
     */
    public TableType GetAsTable() throws DBXException {
        if (valor instanceof TableType) {
            return (TableType) valor;
        }
        throw new DBXException("O valor não é uma tabela");
    }

    /**
     * Sets the raw value read from a reply (String, Number, Boolean, TJSONValue or TDBXReader).
     */
    void setValor(Object valor) {
        this.valor = valor;
    }

    Object getValor() {
        return valor;
    }

    private double textoParaNumero() {
        if (valor == null) {
            return 0;
        }
        try {
            return Double.parseDouble(valor.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
