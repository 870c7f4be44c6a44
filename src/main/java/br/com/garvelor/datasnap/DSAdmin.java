package br.com.garvelor.datasnap;

/**
 * Base of the generated proxy (DSProxy.TSM); it only hands the connection on.
 */
public class DSAdmin extends DSAdminRestClient {

    public DSAdmin(DSRESTConnection Connection) {
        // Passes the connection unchanged to DSAdminRestClient.
        super(Connection);
    }
}
