/*
 * Signal for shape_add, shape_del and shape_update messages, carrying the parsed doc id and page,
 * plus the shape id for shape_add only. ShapeSignalSelector fills these through the setters and
 * filters on doc id and page.
 */
package com.zenberix.sae.signal;

public class ShapeSignal extends Signal {

    private String mDocId;
    private String mShapeId;
    private int mPage;

    public ShapeSignal(String signalText, int offsetTimeStamp, String messageType) {
        super(signalText, offsetTimeStamp, messageType);
    }

    public void setDocId(String docId) {
        this.mDocId = docId;
    }

    public void setShapeId(String shapeId) {
        this.mShapeId = shapeId;
    }

    public String getDocId() {
        return mDocId;
    }

    public String getShapeId() {
        return mShapeId;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getPage() {
        return mPage;
    }
}
