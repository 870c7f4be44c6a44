/*
 * Holds one change text and the id of its version, both set through setters and never read here.
 */
package br.com.garvelor.objetos;

/**
 * One schema change of a version.
 */
public class DetalheVersao {
    private int id_versao;
    private String atualizacao;

    public void setId_versao(int id_versao) {
        this.id_versao = id_versao;
    }

    public void setAtualizacao(String atualizacao) {
        this.atualizacao = atualizacao;
    }
}
