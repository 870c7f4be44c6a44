/*
 * Plain holder of the app settings: server host, port and protocol, the waiter id and a Wi-Fi
 * network name. The order screen reads id_garcom from it for each batch and for each single item
 * it sends.
 */
package br.com.garvelor.bean;

/**
 * App settings (table CONFIG); id 0 means no settings saved.
 */
public class ConfigBean {
    private int id;
    private String host;
    /**
     * Stored as a plain int, with no range check here.
     */
    private int porta;
    private String protocolo;
    private int id_garcom;
    private String SSIDWiFi;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public int getId_garcom() {
        return id_garcom;
    }

    public void setId_garcom(int id_garcom) {
        this.id_garcom = id_garcom;
    }

    public String getSSIDWiFi() {
        return SSIDWiFi;
    }

    public void setSSIDWiFi(String SSIDWiFi) {
        this.SSIDWiFi = SSIDWiFi;
    }
}
