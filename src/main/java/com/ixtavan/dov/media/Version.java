/*
 * Constants giving the library version as a name and as a numeric code.
 */
package com.ixtavan.dov.media;

public class Version {
    static public final String VersionName  = "1.2.8";
    static public final int    VersionCode  = 12008;
}
