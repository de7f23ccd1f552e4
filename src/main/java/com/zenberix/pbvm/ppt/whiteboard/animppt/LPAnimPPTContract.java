/*
 * Splits the animated PPT into a View that runs script in the web page and reports page changes,
 * and a Presenter that receives the page's callbacks as strings.
 */
package com.zenberix.pbvm.ppt.whiteboard.animppt;

/**
 * The animated PPT web page and what talks to it.
 */
public interface LPAnimPPTContract {
    interface View {
        void callJS(String json);

        void onPageChangeFinish(int page, int step, int totalstep, boolean isFirstPage, boolean isLastPage,
                                boolean hasNext, boolean hasPre, boolean needFakeSlideEffect);

        void onPageChangeStart(boolean needFakeSlideEffect);
    }

    interface Presenter {
        void start();

        void destroy();

        void onJSCallBack(String data);
    }
}
