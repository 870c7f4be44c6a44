/*
 * Result holder with a message, an error flag and a RetornoImpressora that is created up front, so
 * getImpressora returns null only after setImpressora is given null.
 */
package br.com.garvelor.bean;

public class RetornoCadItemMassa {
    private String msg;
    private boolean error;
    private RetornoImpressora impressora = new RetornoImpressora();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Shows only the flag and the message; for example, error true with no message gives
        // "Error [true] Msg [null]", and the impressora part is never printed.
        return "Error ["
                + String.valueOf(error)
                +"] Msg ["
                + msg
                +"]";
    }

    public RetornoImpressora getImpressora() {
        return impressora;
    }

    public void setImpressora(RetornoImpressora impressora) {
        this.impressora = impressora;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
