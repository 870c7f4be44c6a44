package br.com.garvelor.bean;

/**
 * Printer feedback inside RetornoCadItemMassa; it carries no data.
 */
public class RetornoImpressora {
}
