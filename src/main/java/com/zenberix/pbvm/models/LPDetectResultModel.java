/*
 * Carries an error code and an error message, both as strings.
 */
package com.zenberix.pbvm.models;

public class LPDetectResultModel {
    public String errorCode;
    public String errorMsg;
}
