/*
 * Holds one float with its own null flag and works like the double holder. The constructor sets
 * the type code to 27. setNull raises the flag and zeroes the float. GetAsSingle ignores the flag
 * and returns the stored float, which is 0.0f after setNull.
 */
package br.com.garvelor.datasnap;

public class TDBXSingleValue extends DBXValue {
    private float DBXSingleValue;
    protected boolean ValueNull = false;

    public TDBXSingleValue() {
        setDBXType(27);
    }

    @Override
    public boolean isNull() {
        return this.ValueNull;
    }

    @Override
    public void setNull() {
        this.ValueNull = true;
        this.DBXSingleValue = 0.0f;
    }

    @Override
    public void SetAsSingle(float Value) throws DBXException {
        // Storing a value always clears the null flag, as in the double holder.
        this.DBXSingleValue = Value;
        this.ValueNull = false;
    }

    @Override
    public float GetAsSingle() throws DBXException {
        return this.DBXSingleValue;
    }
}
