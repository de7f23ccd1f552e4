package com.zenberix.pbvm.ppt.whiteboard.animppt;

/**
 * The animated PPT tells the whiteboard that a page or step change starts or has finished.
 */
public interface LPAnimPPTRouterCallbackListener {
    void onAnimPageChangeStart(boolean isStepChange);

    void onAnimPageChangeFinish(int pageIndex, int width, int height, boolean hasPrevPage, boolean hasNextPage,
                                boolean hasPrevStep, boolean hasNextStep, boolean isStepChange);
}
