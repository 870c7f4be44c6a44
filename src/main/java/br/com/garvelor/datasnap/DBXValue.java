package br.com.garvelor.datasnap;

/**
 * A value of a DataSnap slot or table cell. It keeps what was set (String, Integer, Double,
 * Boolean, TJSONValue or a table) and each getter returns it as held.
 */
public class DBXValue {
    /**
     * Only stored; no getter looks at it.
     */
    private int dbxType;
    private Object valor;

    public DBXValue() {
    }

    public void setDBXType(int dbxType) {
        this.dbxType = dbxType;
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
        return (String) valor;
    }

    public void SetAsInt32(int value) throws DBXException {
        valor = value;
    }

    public int GetAsInt32() throws DBXException {
        // A number read into a slot whose DBX type isn't 6 is held as a Double, so this cast
        // throws ClassCastException; a null value throws NullPointerException on unboxing. Neither
        // is a DBXException.
        return (Integer) valor;
    }

    public void SetAsBoolean(boolean value) throws DBXException {
        valor = value;
    }

    public boolean GetAsBoolean() throws DBXException {
        return (Boolean) valor;
    }

    public void SetAsDouble(double value) throws DBXException {
        valor = value;
    }

    public double GetAsDouble() throws DBXException {
        return (Double) valor;
    }

    public void SetAsSingle(float value) throws DBXException {
        valor = value;
    }

    public float GetAsSingle() throws DBXException {
        // Only a value set with SetAsSingle is a Float; a number from a reply is an Integer or a
        // Double, and this cast fails on either.
        return (Float) valor;
    }

    public void SetAsJSONValue(TJSONValue value) throws DBXException {
        valor = value;
    }

    /**
     * The table a reply brought in this slot (a TDBXReader).
     */
    public TableType GetAsTable() throws DBXException {
        return (TableType) valor;
    }

    /**
     * Sets the raw value read from a reply (String, Integer, Double, Boolean or TDBXReader).
     */
    void setValor(Object valor) {
        this.valor = valor;
    }

    Object getValor() {
        return valor;
    }
}
