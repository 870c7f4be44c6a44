package br.com.garvelor.bean;

/**
 * Product image (table IMAGENS): the product id and the image as Base64 text.
 */
public class Imagem {
    private int id;
    /**
     * Kept as Base64 text, not bytes.
     */
    private String codigoImagem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodigoImagem() {
        return codigoImagem;
    }

    public void setCodigoImagem(String codigoImagem) {
        this.codigoImagem = codigoImagem;
    }
}
