/*
 * Abstract base for JSON values: each subclass reports its raw object, its kind and its text, and
 * can reuse the shared "null" text.
 */
package br.com.garvelor.datasnap;

public abstract class TJSONValue {
    protected final String NullString = "null";

    public abstract Object getInternalObject();

    public abstract JSONValueType getJsonValueType();

    public abstract String toString();

    public TJSONValue() {
    }
}
