package br.com.garvelor.datasnap;

import com.google.gson.JsonArray;

/**
 * A JSON array (input of TSM.CadastrarItemEmMassa); toString gives its JSON text.
 */
public class TJSONArray extends TJSONValue {
    /**
     * Starts empty.
     */
    private final JsonArray json = new JsonArray();

    public TJSONArray() {
        super();
    }

    @Override
    public Object getInternalObject() {
        return json;
    }

    @Override
    public JSONValueType getJsonValueType() {
        return JSONValueType.JSONArray;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
