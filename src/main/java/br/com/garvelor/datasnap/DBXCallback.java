/*
 * Abstract callback: a subclass takes a JSON value and an integer tag and returns a JSON value.
 */
package br.com.garvelor.datasnap;

abstract public class DBXCallback {
    abstract public TJSONValue execute(TJSONValue arg, int tag);
}
