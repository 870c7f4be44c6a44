package br.com.garvelor.datasnap;

/**
 * One slot of a server method: its direction (DSRESTParamDirection) and DBX type
 * (4 Boolean, 6 Int32, 7 Double, 23 Table, 26 String, 27 Single, 37 JSON value).
 */
public class DSRESTParameterMetaData {
    /**
     * One of the DSRESTParamDirection values, kept as given without range checks.
     */
    private int direction;
    /**
     * DSRESTParameter reads this to type the value it creates for the slot.
     */
    private int dbxType;

    public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
        this.direction = direction;
        this.dbxType = dbxType;
    }

    public int getDirection() {
        return direction;
    }

    public int getDBXType() {
        return dbxType;
    }
}
