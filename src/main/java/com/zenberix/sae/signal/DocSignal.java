/*
 * Signal for doc_add and page_change messages that also carries the parsed document id and page
 * number. DocSignalSelector fills both through the setters after construction, and page stays 0
 * when it is never set.
 */
package com.zenberix.sae.signal;

public class DocSignal extends Signal {

    private String docId;
    private int page;

    public DocSignal(String signalText, int offsetTimeStamp, String messageType) {
        super(signalText, offsetTimeStamp, messageType);
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getDocId() {
        return docId;
    }

    public int getPage() {
        return page;
    }
}
