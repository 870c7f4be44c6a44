package br.com.garvelor.datasnap;

/**
 * A prepared slot of a command: its metadata and the value sent or received.
 */
public class DSRESTParameter {
    /**
     * Never null after construction: the constructor requires metadata, and getDBXType would fail
     * on null.
     */
    private DSRESTParameterMetaData metaData;
    private DBXValue value;

    DSRESTParameter(DSRESTParameterMetaData metaData) {
        this.metaData = metaData;
        // The value starts typed with the slot's DBX type, before any content is set.
        this.value = new DBXValue();
        this.value.setDBXType(metaData.getDBXType());
    }

    public DBXValue getValue() {
        return value;
    }

    DSRESTParameterMetaData getMetaData() {
        return metaData;
    }
}
