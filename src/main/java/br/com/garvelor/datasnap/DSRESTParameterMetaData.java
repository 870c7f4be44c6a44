package br.com.garvelor.datasnap;

/**
 * One slot of a server method: its name, direction (DSRESTParamDirection) and DBX type
 * (4 Boolean, 6 Int32, 7 Double, 23 Table, 26 String, 27 Single, 37 JSON value).
 */
public class DSRESTParameterMetaData {
    private String name;
    private int direction;
    private int dbxType;
    private String typeName;

    public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
        this.name = name;
        this.direction = direction;
        this.dbxType = dbxType;
        this.typeName = typeName;
    }

    public int getDirection() {
        return direction;
    }

    public int getDBXType() {
        return dbxType;
    }
}
