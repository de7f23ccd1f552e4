/*
 * Holds a permission flag with an effective time and a room number.
 */
package com.valravia.weishi.model;

public class ExpirationModel {
    public boolean havePermission;
    public String effectiveTime;
    public String roomNumber;
}
