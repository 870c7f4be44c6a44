/*
 * Holds one double with its own null flag. The constructor sets the type code to 7 on the base
 * value. setNull raises the flag and zeroes the number, so GetAsDouble then returns 0.0.
 * SetAsDouble stores the value and clears the flag.
 */
package br.com.garvelor.datasnap;

public class TDBXDoubleValue extends DBXValue {
    private double DBXDoubleValue;
    protected boolean ValueNull = false;

    public TDBXDoubleValue() {
        setDBXType(7);
    }

    @Override
    public boolean isNull() {
        return this.ValueNull;
    }

    @Override
    public void setNull() {
        this.ValueNull = true;
        this.DBXDoubleValue = 0.0d;
    }

    @Override
    public void SetAsDouble(double Value) throws DBXException {
        this.DBXDoubleValue = Value;
        this.ValueNull = false;
    }

    @Override
    public double GetAsDouble() throws DBXException {
        return this.DBXDoubleValue;
    }
}
