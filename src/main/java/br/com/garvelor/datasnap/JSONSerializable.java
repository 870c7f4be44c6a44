/*
 * Contract for objects that can render themselves as a JSON object, which may fail with
 * DBXException.
 */
package br.com.garvelor.datasnap;

public interface JSONSerializable {
    TJSONObject asJSONObject() throws DBXException;
}
