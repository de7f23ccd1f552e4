/*
 * Shows the in-progress download list for a view by reading every task from a VideoDownloadControl
 * and turning each task's stored JSON into a DownloadCourseItemModel that carries the task's
 * current id, sizes, state and message. The constructor registers the presenter with its view.
 * Toggling one task and deleting a selection run on a new background thread that matches tasks by
 * taskId. Bulk start, pause and delete-all go straight to the control. destroy releases the
 * control and drops the view.
 */
package com.valravia.weishi.download.nowdownload;

import com.valravia.plugins.download.DownloadTask;
import com.valravia.weishi.download.manager.VideoDownloadControl;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;
import java.util.List;

class NowDownloadPresenter implements NowDownloadContract.Presenter {
  private static final String Tag = NowDownloadPresenter.class.getSimpleName();
  private NowDownloadContract.View view;
  private VideoDownloadControl videoDownloadControl;

  NowDownloadPresenter(NowDownloadContract.View view,
      VideoDownloadControl videoDownloadControl) {
    this.view = view;
    this.videoDownloadControl = videoDownloadControl;
    // The view gets its presenter here, so building the presenter is enough to wire both sides.
    view.setPresenter(this);
  }

  @Override
  public void destroy() {
    if (videoDownloadControl != null) {
      videoDownloadControl.release();
    }
    view = null;
  }


  @Override
  public List<DownloadCourseItemModel> getAllDownloadModel() {
    List<DownloadCourseItemModel> dlCourseList = new ArrayList<>();
    if (videoDownloadControl != null) {
      // Each task's object field holds the course item as JSON and is parsed once per task.
      List<DownloadTask> dbList = videoDownloadControl.getAllTask();
      for (DownloadTask model : dbList) {
        DownloadCourseItemModel itemModel =
            LPJsonUtils.parseString(model.object, DownloadCourseItemModel.class);
        // Live download fields from the task overwrite whatever the JSON held, so the list shows
        // current progress; completeSize is copied into compileSize.
        itemModel.taskId = model.taskId;
        itemModel.totalSize = model.totalSize;
        itemModel.compileSize = model.completeSize;
        itemModel.state = model.state;
        itemModel.stateMsg = model.message;
        dlCourseList.add(itemModel);
      }
    }
    return dlCourseList;
  }

  @Override
  public void startOrPauseTask(final String taskId) {
    // This runs off the calling thread and toggles every task whose id matches, not just the
    // first.
    new Thread(new Runnable() {
      @Override
      public void run() {

        for (DownloadTask model : videoDownloadControl.getAllTask()) {
          if (model.taskId.equals(taskId)) {
            videoDownloadControl.startOrPause(model);
          }
        }
      }
    }).start();

  }


  @Override
  public void startAllTask() {
    if (videoDownloadControl != null) {
      videoDownloadControl.startAll();
    }
  }

  @Override
  public void pauseAllTask() {
    if (videoDownloadControl != null) {
      videoDownloadControl.pauseAll();
    }
  }

  @Override
  public boolean startOrPauseAllTask() {
    if (videoDownloadControl != null) {
      // Returns true only when this call started all tasks. It returns false both after pausing
      // and when there is no control, so callers cannot tell those two cases apart.
      if (videoDownloadControl.isAllPause()) {
        videoDownloadControl.startAll();
        return true;
      } else {
        videoDownloadControl.pauseAll();
      }
    }
    return false;
  }

  @Override
  public boolean isAllTaskPause() {
    return videoDownloadControl != null && videoDownloadControl.isAllPause();
  }

  @Override
  public void delete(final List<DownloadCourseItemModel> list) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        final List<DownloadTask> listDelete = new ArrayList<>();
        // For each stored task, the inner loop checks whether any selected item has the same
        // taskId. The break adds a task at most once, even if the selection repeats an id.
        for (int i = 0; videoDownloadControl != null && i < videoDownloadControl.getAllTask().size();
             i++) {
          for (int z = 0; z < list.size(); z++) {
            if (list.get(z).taskId.equals(videoDownloadControl.getAllTask().get(i).taskId)) {
              listDelete.add(videoDownloadControl.getAllTask().get(i));
              break;
            }
          }
        }
        if (videoDownloadControl != null){
          videoDownloadControl.delete(listDelete);
        }
      }
    }).start();

  }

  @Override
  public void deleteAll() {
    if (videoDownloadControl != null) {
      videoDownloadControl.deleteAll();
    }
  }

  /**
   * Does nothing; the content is ignored.
   */
  @Override
  public void saveDownloadHistory(String content) {
  }

}
