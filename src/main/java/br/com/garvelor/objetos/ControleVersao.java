package br.com.garvelor.objetos;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema version with its list of changes.
 */
public class ControleVersao {
    private int id;
    private String descricao;
    /**
     * Starts empty rather than null, so callers add to it directly.
     */
    private List<DetalheVersao> listaAtualizacoes = new ArrayList<DetalheVersao>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the live list, not a copy. Adding to it changes this version's changes directly.
     */
    public List<DetalheVersao> getListaAtualizacoes() {
        return listaAtualizacoes;
    }
}
