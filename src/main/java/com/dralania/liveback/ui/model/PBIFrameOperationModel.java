package com.dralania.liveback.ui.model;

import java.io.Serializable;

/**
 * An interactive page the teacher opened (iframe_operation_*): its kind, its url and the JSON data
 * appended to the url.
 */
public class PBIFrameOperationModel implements Serializable {
    public String type;
    public String iframeUrl;
    public String data;
}
