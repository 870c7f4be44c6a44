/*
 * Subclass of DBXValue that adds no fields or methods of its own.
 */
package br.com.garvelor.datasnap;

public class TDBXUInt16Value extends DBXValue {
}
