package br.com.garvelor.datasnap;

import com.google.gson.JsonObject;

/**
 * A JSON object built pair by pair; toString gives its JSON text (sent as a POST body).
 */
public class TJSONObject extends TJSONValue {
    private final JsonObject json = new JsonObject();

    public TJSONObject() {
        super();
    }

    /**
     * A name added twice keeps only the last value. A null string is written as JSON null.
     */
    public void addPairs(String name, String value) {
        json.addProperty(name, value);
    }

    public void addPairs(String name, int value) {
        json.addProperty(name, value);
    }

    public void addPairs(String name, double value) {
        json.addProperty(name, value);
    }

    @Override
    public Object getInternalObject() {
        return json;
    }

    @Override
    public JSONValueType getJsonValueType() {
        return JSONValueType.JSONObject;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
