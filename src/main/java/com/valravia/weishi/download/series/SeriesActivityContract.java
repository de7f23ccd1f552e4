/*
 * Pairs the series screen's view and presenter interfaces: the view only accepts a presenter,
 * while the presenter reads one series record by id and rewrites its stored lesson list.
 */
package com.valravia.weishi.download.series;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;

import java.util.List;

public class SeriesActivityContract {
  public interface View extends BaseView<Presenter> {

  }

  public interface Presenter extends BasePresenter {
    VideoDownLoadModel getSeriesCourse(String id);

    void deleteCourseItemFromDao(List<VideoDownloadItemModel.CourseItem> list, String id);
  }

}
