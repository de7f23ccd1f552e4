/*
 * Holds a single room number string.
 */
package com.valravia.weishi.model;

public class EnterPBDataModel {
    public String roomNo;
}
