/*
 * Plain holder for the values of one report: a link type plus string fields, all null until set.
 */
package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;

public class LPReportParams {

    public LPConstants.LPLinkType linkType;
    public String errorCode;
    public String errorMsg;
    public String failureInfo;
    public String netStatus;
    public String interfaceName;
    public String playIndex;
    public String fastapiConnStatus;
    public String rsConnStatus;
    public String rsAddress;
    public String rsIndex;
    public String ip;
    public String ls;
    public String videoCodecType;
    public String roomEngineType;

}
