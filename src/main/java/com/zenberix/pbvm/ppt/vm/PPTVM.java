package com.zenberix.pbvm.ppt.vm;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;

import java.util.List;

/**
 * Drives the PPT view from the doc list: pages, page index and page count.
 */
public interface PPTVM {
    void start();

    void stop();

    void destroy();

    void updatePageInfo(String info);

    int getCurrentPage();

    int getPPTIndex();

    int getMaxPage();

    /**
     * The view side that the PPT view model updates.
     */
    interface LPPPTFragmentInterface {
        void setDocList(List<LPDocListViewModel.DocModel> docList);

        void updatePage(int currentPage, boolean forcedUpdate);

        void setMaxPage(int maxPage);

        void setPPTShowWay(LPConstants.LPPPTShowWay pptShowWay);
    }
}
