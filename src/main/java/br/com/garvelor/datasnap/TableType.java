/*
 * Empty marker interface that declares no methods.
 */
package br.com.garvelor.datasnap;

public interface TableType {
}
