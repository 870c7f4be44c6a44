/*
 * Final class of integer constants for a parameter's direction, running from 0 for unknown to 4
 * for a return value.
 */
package br.com.garvelor.datasnap;

public final class DSRESTParamDirection {
    public static final int Unknown = 0;
    public static final int Input = 1;
    public static final int Output = 2;
    public static final int InputOutput = 3;
    public static final int ReturnValue = 4;
}
