/*
 * Holds purchase and course ids, with isLowVersion kept as a string.
 */
package com.valravia.weishi.model;

public class JumpToSeriesModel {
    public String purchaseId;
    public String courseId;
    public String isLowVersion;
}
