/*
 * Backs the series screen by reading one series record from VideoDownloadControl and rewriting its
 * lesson list. The record's content field holds VideoDownloadItemModel JSON.
 * deleteCourseItemFromDao puts the kept list into that JSON and saves the record, or removes the
 * record when nothing is kept. destroy only drops the two references.
 */
package com.valravia.weishi.download.series;

import com.valravia.weishi.download.manager.VideoDownloadControl;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.List;

public class DownloadSeriesPresenter implements SeriesActivityContract.Presenter {
  private SeriesActivityContract.View view;
  private VideoDownloadControl videoDownloadControl;

  public DownloadSeriesPresenter(SeriesActivityContract.View view,
      VideoDownloadControl videoDownloadControl) {
    this.view = view;
    this.videoDownloadControl = videoDownloadControl;
    view.setPresenter(this);
  }

  @Override
  public void destroy() {
    videoDownloadControl = null;
    view = null;
  }

  @Override
  public VideoDownLoadModel getSeriesCourse(String id) {
    if (null != videoDownloadControl) {
      return videoDownloadControl.getSeriesCourse(id);
    }
    return null;
  }

  @Override
  public void deleteCourseItemFromDao(List<VideoDownloadItemModel.CourseItem> list, String id) {
    if (null != videoDownloadControl) {
      // Expects a stored record for this id, since its content is parsed right away.
      VideoDownLoadModel dbModel = videoDownloadControl.getSeriesCourse(id);
      VideoDownloadItemModel model =
          LPJsonUtils.parseString(dbModel.content, VideoDownloadItemModel.class);
      model.courseItems = list;
      // With no lessons left, the record is removed through a copy of its identifying fields and
      // original content instead of being saved.
      if (list == null || list.size() == 0) {
        VideoDownLoadModel deleteModel = new VideoDownLoadModel();
        deleteModel.content = dbModel.content;
        deleteModel.courseType = dbModel.courseType;
        deleteModel.id = dbModel.id;
        deleteModel.userNumber = dbModel.userNumber;
        deleteModel.courseId = dbModel.courseId;
        deleteModel.seriesId = dbModel.seriesId;

        videoDownloadControl.deleteCourseFormVideoDownloadDao(deleteModel);
      } else {
        // The parsed model now holds the new list; re-serializing it writes that list back into
        // the record.
        dbModel.content = LPJsonUtils.toString(model);

        videoDownloadControl.save(dbModel);
      }
    }
  }
}
