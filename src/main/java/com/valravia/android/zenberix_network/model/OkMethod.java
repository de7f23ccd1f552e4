/*
 * Two request methods are defined here: GET and POST.
 */
package com.valravia.android.zenberix_network.model;

public enum OkMethod {
    GET,
    POST
}
