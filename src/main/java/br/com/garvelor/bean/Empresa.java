/*
 * Plain holder of company data: code, trade name, address parts, phone and CNPJ, each with a
 * getter and a setter and no validation. Text fields start null and codigo starts at 0, so a fresh
 * instance fails the above-zero check until a code is set.
 */
package br.com.garvelor.bean;

/**
 * Company data (table Empresas); a codigo above zero marks a valid record.
 */
public class Empresa {
    private int codigo;
    private String nomeFantasia;
    private String endereco;
    private String cidade;
    /**
     * Kept as text, so leading zeros and any hyphen are preserved.
     */
    private String cep;
    private String bairro;
    private String uf;
    private String fone;
    /**
     * Kept as text in whatever format the caller supplies; no check digits are verified.
     */
    private String cnpj;
    /**
     * The street number is text, so values such as "12A" or "S/N" fit.
     */
    private String numero;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
