/*
 * Keeps the REST connection passed to its constructor and exposes it to subclasses only through a
 * protected getter.
 */
package br.com.garvelor.datasnap;

public class DSAdminRestClient {
    private DSRESTConnection Connection = null;

    public DSAdminRestClient(DSRESTConnection conn) {
        this.Connection = conn;
    }

    protected DSRESTConnection getConnection() {
        return this.Connection;
    }
}
