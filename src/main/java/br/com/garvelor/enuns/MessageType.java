/*
 * Message severities (error, info and warning), each paired with a one-letter code.
 */
package br.com.garvelor.enuns;

public enum MessageType {
    MESSAGE_ERROR("E"),
    MESSAGE_INFO("I"),
    MESSAGE_WARNING("W");

    private String descricao;

    private MessageType(String descricao) {
        this.descricao = descricao;
    }
}
