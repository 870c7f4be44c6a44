/*
 * Plain holder of an int id, a String description and a double valor, read and written only
 * through getters and setters, with no checks or derived values.
 */
package br.com.garvelor.bean;

public class ComplementoAux {

    private int idCompl;
    private String descCompl;
    private double valor;

    public int getIdCompl() {
        return idCompl;
    }

    public void setIdCompl(int idCompl) {
        this.idCompl = idCompl;
    }

    public String getDescCompl() {
        return descCompl;
    }

    public void setDescCompl(String descCompl) {
        this.descCompl = descCompl;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
}
