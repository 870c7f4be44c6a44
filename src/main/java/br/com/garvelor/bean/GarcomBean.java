/*
 * Plain holder of a waiter's id, name, commission and status, with getters and setters and no
 * logic. Commission is a double with no range check, and status is free text.
 */
package br.com.garvelor.bean;

/**
 * Waiter (table GARCONS); id 9999 is the "no waiter" placeholder.
 */
public class GarcomBean {
    private int id;
    private String nome;
    private double comissao;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getComissao() {
        return comissao;
    }

    public void setComissao(double comissao) {
        this.comissao = comissao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
