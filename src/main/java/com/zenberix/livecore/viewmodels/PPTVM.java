/*
 * Declares a courseware page controller with a start, stop and destroy lifecycle, page input from
 * an info string or an explicit docId and page, and queries for the current page, document index
 * and page count. The nested interface is the view side, which receives the document list, page
 * moves, page count and show mode.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.List;

/**
 * Page state of the room's courseware.
 */
public interface PPTVM {
    void updatePageInfo(String pptInfoString);

    void changePage(String docId, int page);

    int getCurrentPage();

    int getPPTIndex();

    int getMaxPage();

    void start();

    void stop();

    void destroy();

    /**
     * The view that shows the pages.
     */
    interface LPPPTFragmentInterface {
        void setDocList(List<LPDocListViewModel.DocModel> docList);

        /**
         * needSmooth tells the view whether the move to index should be animated.
         */
        void updatePage(int index, boolean needSmooth);

        void setMaxPage(int maxPage);

        void setPPTShowWay(LPConstants.LPPPTShowWay state);
    }
}
