package com.zenberix.pbvm.ppt.whiteboard.animppt;

/**
 * Page and step moves that the whiteboard asks of the animated PPT.
 */
public interface LPAnimPPTRouterListener {
    void gotoPage(int page);

    void nextPage();

    void prevPage();

    void nextStep();

    void prevStep();
}
