package br.com.garvelor.datasnap;

/**
 * Any failure of a DataSnap call: no connection, a non-200 reply, an "error" reply or a value
 * that can't be read as asked.
 */
public class DBXException extends Exception {

    public DBXException(String message) {
        super(message);
    }

    /**
     * Keeps the I/O or runtime error as the cause.
     */
    public DBXException(String message, Throwable cause) {
        super(message, cause);
    }
}
