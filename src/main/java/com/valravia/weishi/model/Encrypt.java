/*
 * Holds two independent flags, isOldEncrypted and isNewEncrypted.
 */
package com.valravia.weishi.model;

public class Encrypt{
    public boolean isOldEncrypted;
    public boolean isNewEncrypted;
}
