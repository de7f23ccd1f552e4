/*
 * Pairs the downloading screen's view, which adds nothing to BaseView<Presenter>, with a presenter
 * that lists download models and starts, pauses, saves or deletes tasks one at a time or all
 * together.
 */
package com.valravia.weishi.download.nowdownload;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;
import com.valravia.weishi.model.DownloadCourseItemModel;

import java.util.List;

public class NowDownloadContract {
    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {
        List<DownloadCourseItemModel> getAllDownloadModel();
        void saveDownloadHistory(String url);
        void startOrPauseTask(String url);
        boolean isAllTaskPause();
        void pauseAllTask();
        void delete(List<DownloadCourseItemModel> courseItemModel);
        void deleteAll();
        void startAllTask();
        /**
         * NowDownloadFragment reads true as "tasks are now running" and switches its button to
         * pause-all.
         */
        boolean startOrPauseAllTask();
    }
}
