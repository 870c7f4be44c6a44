/*
 * Lists four HTTP request methods: GET, POST, PUT and DELETE.
 */
package br.com.garvelor.datasnap;

public enum DSHTTPRequestType {
    GET,
    POST,
    PUT,
    DELETE;
}
