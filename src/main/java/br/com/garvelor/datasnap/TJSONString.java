/*
 * JSON string value that wraps a Java String, which may be null. toString returns the text itself,
 * or the word null when nothing is wrapped. getValue and getInternalObject return the raw
 * reference, null included.
 */
package br.com.garvelor.datasnap;

public class TJSONString extends TJSONValue {
    protected String value;

    public TJSONString() {
        super();
        this.value = null;
    }

    public TJSONString(String value) {
        super();
        this.value = value;
    }

    public Object getInternalObject() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value != null ? this.value : NullString;
    }

    public JSONValueType getJsonValueType() {
        return JSONValueType.JSONString;
    }

    public String getValue() {
        return this.value;
    }
}
