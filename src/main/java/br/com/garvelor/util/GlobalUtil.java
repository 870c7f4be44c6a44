/*
 * Holds state shared by the whole app process. As the Android Application subclass, it lives as
 * long as the process, so activities reach one instance through getApplication(). Through it they
 * read or replace the database connection, configuration, company, product lists and ordering
 * options set elsewhere. Every field stays null or false until a setter runs, and nothing here
 * loads or checks values. The printer is the one object this class creates itself, lazily, on
 * first request.
 */
package br.com.garvelor.util;

import android.app.Application;
import android.content.Context;

import br.com.garvelor.bean.Complemento;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.Empresa;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.database.ConexaoSQLite;
import br.com.garvelor.enuns.CalculoValorPizza;
import br.com.garvelor.enuns.TipoControle;

import java.util.List;

public class GlobalUtil extends Application {
    private ConexaoSQLite conexaoSQLite;
    private ConfigBean configBean;
    private Empresa empresa;
    /**
     * Only a flag stored for callers; nothing in this class reads it or ties it to impressoraM10.
     */
    private boolean connectImpM10;
    private ImpressoraM10 impressoraM10;
    private List<ProdutoBean> produtosList;
    private List<Complemento> complementoList;
    private  List<ProdutoBean> produtosSelecionados;
    private CalculoValorPizza metodoApuraValorPizza;
    private TipoControle tipoControle;
    private boolean couvert;

    public GlobalUtil() {
        super();
    }

    public ConexaoSQLite getConexaoSQLite() {
        return conexaoSQLite;
    }

    public void setConexaoSQLite(ConexaoSQLite conexaoSQLite) {
        this.conexaoSQLite = conexaoSQLite;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    /**
     * Creates the printer on the first call and returns that same object afterwards, ignoring the
     * context of later calls. ImprimirConsumoComanda casts the stored context to Activity, so the
     * first caller should pass an Activity.
     */
    public ImpressoraM10 getImpressoraM10(Context context) {
        if (impressoraM10 == null)
            impressoraM10 = new ImpressoraM10(context);
        return impressoraM10;
    }

    public boolean isConnectImpM10() {
        return connectImpM10;
    }

    public void setConnectImpM10(boolean connectImpM10) {
        this.connectImpM10 = connectImpM10;
    }

    public List<ProdutoBean> getProdutosList() {
        return produtosList;
    }

    /**
     * The setters keep the list reference passed in. Later changes the caller makes to that list
     * show through the getters, and changes made through the getters show to the caller.
     */
    public void setProdutosList(List<ProdutoBean> produtosList) {
        this.produtosList = produtosList;
    }

    public List<ProdutoBean> getProdutosSelecionados() {
        return produtosSelecionados;
    }

    public void setProdutosSelecionados(List<ProdutoBean> produtosSelecionados) {
        this.produtosSelecionados = produtosSelecionados;
    }

    public List<Complemento> getComplementoList() {
        return complementoList;
    }

    public void setComplementoList(List<Complemento> complementoList) {
        this.complementoList = complementoList;
    }

    public CalculoValorPizza getMetodoApuraValorPizza() {
        return metodoApuraValorPizza;
    }

    public void setMetodoApuraValorPizza(CalculoValorPizza metodoApuraValorPizza) {
        this.metodoApuraValorPizza = metodoApuraValorPizza;
    }

    public TipoControle getTipoControle() {
        return tipoControle;
    }

    public void setTipoControle(TipoControle tipoControle) {
        this.tipoControle = tipoControle;
    }

    public boolean isCouvert() {
        return couvert;
    }

    public void setCouvert(boolean couvert) {
        this.couvert = couvert;
    }
}
