/*
 * Tags the seven kinds of JSON value, with true and false as separate kinds.
 */
package br.com.garvelor.datasnap;

public enum JSONValueType {
    JSONObject,
    JSONArray,
    JSONString,
    JSONNumber,
    JSONTrue,
    JSONFalse,
    JSONNull;
}
