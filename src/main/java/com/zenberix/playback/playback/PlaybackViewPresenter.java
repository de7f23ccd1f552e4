/*
 * Keeps the playlist of video info params and a pointer, currentParams, to the selected entry. The
 * navigation and selection methods only move that pointer; the shown code does not start playback
 * or call the view. The list must first be supplied by initVideoInfoParams or notifyData. After
 * that, startLoad picks the default entry. Most other methods dereference currentParams, so they
 * need it set. Construction binds the view and sets a network monitor that reports web API errors
 * to PBActionStatistics.
 */
package com.zenberix.playback.playback;

import android.text.TextUtils;

import com.valravia.android.zenberix_network.OkCore;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PlaybackViewPresenter implements PlayBackViewContract.Presenter {

  private Disposable disposableOfLoadVideoInfo;
  /**
   * Must be an element of paramsList for the indexOf-based checks and for next and previous to
   * work; notifyData re-points it after the list is replaced.
   */
  private IVideoInfoParams currentParams;
  private PlayBackViewContract.View view;
  /**
   * Null until initVideoInfoParams or notifyData is called; the list order defines next and
   * previous.
   */
  private List<IVideoInfoParams> paramsList;
  PlaybackViewPresenter(PlayBackViewContract.View view) {
    this.view = view;
    if (view != null) {
      view.setPresenter(this);
    }
    // Sets the listener on the shared OkCore instance, so it applies to network calls beyond this
    // presenter.
    initNetMonitor();
  }

  private void initNetMonitor() {
    OkCore.getInstance().setNetMonitorListener(params ->{
      PBActionStatistics.getInstance().onWebApiErrorReport(params);//埋点
    });
  }

  @Override
  public String getEntityNumber() {
    // Throws if no current entry is selected yet; call it after startLoad or a select.
    return currentParams.getVideoInfoParams().getEntityNumber();
  }

  @Override
  public IVideoInfoParams getCurrentParams() {

    if (paramsList == null) {
      return null;
    }
    // Lazy selection has no break and no fallback: the last default-flagged entry wins, and if
    // none is flagged the result stays null.
    if (currentParams == null) {
      for (IVideoInfoParams param : paramsList) {
        if (param.getVideoInfoParams().isDefPlay()) {
          currentParams = param;
        }
      }
    }
    return currentParams;
  }

  @Override
  public IVideoInfoParams getDefParams() {
    // paramsList must be non-null here. Unlike getCurrentParams, it takes the first
    // default-flagged entry.
    if (paramsList.size() == 0) {
      return null;
    }
    for (IVideoInfoParams param : paramsList) {
      if (param.getVideoInfoParams().isDefPlay()) {
        currentParams = param;
        break;
      }
    }
    // The fallback to index 0 applies only when nothing was selected before; an earlier current
    // entry is kept if no entry is flagged.
    if (currentParams == null) {
      currentParams = paramsList.get(0);
    }
    return currentParams;
  }

  @Override
  public boolean isHavePre() {
    // True exactly when the current entry sits at index 0; an entry missing from the list gives -1
    // and so false.
    return paramsList.indexOf(currentParams) ==0;
  }

  @Override
  public boolean isHaveNext() {
    // True when the current entry is last. A one-element list makes both checks true, and an empty
    // list with a null current gives -1 == -1, also true.
    return paramsList.indexOf(currentParams) == paramsList.size() - 1;
  }

  @Override
  public List<PBSession> getSessions() {
    List<PBSession> sessionList = new ArrayList<>();

    // Builds at most three sessions in the order pre, in, post. A session is marked selected when
    // its id string equals targetSessionId as a string. Params that are not HKDirectInfoParams
    // yield an empty list.
    if (currentParams.getVideoInfoParams() instanceof HKDirectInfoParams) {
        if(((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass != null){
            PBSession pbSession = new PBSession();
            pbSession.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass.sessionId);
            if(pbSession.sessionId.equals((String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) ){
                pbSession.isSelected = true;
            }
            sessionList.add(pbSession);
        }
        if(((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass != null){
            PBSession pbSession = new PBSession();
            pbSession.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass.sessionId);
            if(pbSession.sessionId.equals((String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) ){
                pbSession.isSelected = true;
            }
            sessionList.add(pbSession);
        }
        if(((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass != null){
            PBSession pbSession = new PBSession();
            pbSession.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass.sessionId);
            if(pbSession.sessionId.equals((String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) ){
                pbSession.isSelected = true;
            }
            sessionList.add(pbSession);
        }
    }
    return sessionList;
  }

  @Override
  public void notifyData(List<IVideoInfoParams> paramsList) {
    if (paramsList == null) {
      return;
    }
    // An existing list is refilled in place, so any holder of that list object sees the new
    // contents; otherwise the caller's list itself is adopted.
    if (this.paramsList != null) {
      this.paramsList.clear();
      this.paramsList.addAll(paramsList);
    } else {
      this.paramsList = paramsList;
    }
    // Moves currentParams to the new object with the same entity number so indexOf keeps finding
    // it. currentParams must be non-null if any entry has an entity number, and the last match
    // wins.
    for (IVideoInfoParams param : this.paramsList) {
      if (!TextUtils.isEmpty(param.getVideoInfoParams().getEntityNumber())
          && param.getVideoInfoParams().getEntityNumber().equals(currentParams.getVideoInfoParams().getEntityNumber())
      ) {
        currentParams = param;
      }
    }
  }

  @Override
  public String getNextSession() {
    if (currentParams.getVideoInfoParams() instanceof HKDirectInfoParams) {
      int tempSessionId = currentParams.getVideoInfoParams().getNextSession();
      // A value of -1 means there is no next session and becomes ""; for example 57 becomes "57".
      // Any other params type also returns "".
      return tempSessionId == -1 ? "" : String.valueOf(tempSessionId);
    }else if (currentParams.getVideoInfoParams() instanceof CacheParams) {

    }
    return "";
  }

  @Override
  public void initVideoInfoParams(List<IVideoInfoParams> paramsList) {
    // Stores the reference as given and leaves currentParams unchanged.
    this.paramsList = paramsList;
  }

  @Override
  public void startLoad() {
    if (!validateParams()) {
      return;
    }
    doPlayDef();
  }


  @Override
  public void doPlayNext() {
    if (paramsList.size() == 0) {
      return;
    }
    if (currentParams != null) {
      // Wraps around: in a list of three, index 2 goes to 0, and an entry not found (-1) also goes
      // to 0. A null current entry leaves the selection unchanged.
      int indexNow = paramsList.indexOf(currentParams);
      if (indexNow != -1 && indexNow != paramsList.size() - 1) {
        currentParams = paramsList.get(indexNow + 1);
      } else {
        currentParams = paramsList.get(0);
      }
    }
  }

  @Override
  public void doPlaySelect(String entityNumber) {
    for (IVideoInfoParams param : paramsList) {
      // Takes the first match. Every entry checked must have a non-null entity number, and if
      // nothing matches the selection stays unchanged.
      if (param.getVideoInfoParams().getEntityNumber().equals(entityNumber)) {
        currentParams = param;
        break;
      }
    }
  }

  @Override
  public void doPlayGTSelect(String entityNumber,String courseId) {
    for (IVideoInfoParams param : paramsList) {
      // Entries with a null entity number are skipped. Session id 12 matches courseId "12".
      if (param.getVideoInfoParams().getEntityNumber()!=null&&param.getVideoInfoParams().getEntityNumber().equals(entityNumber)
        && String.valueOf(param.getVideoInfoParams().getSessionId()).equals(courseId)
      ) {
        currentParams = param;
        break;
      }
    }
  }

  @Override
  public void doPlayPrevious() {
    if (paramsList.size() == 0) {
      return;
    }
    if (currentParams != null) {
      int indexNow = paramsList.indexOf(currentParams);
      // Does not wrap: at index 0, or when the entry is not found, the selection stays where it
      // is.
      if (indexNow != -1 && indexNow != 0) {
        currentParams = paramsList.get(indexNow - 1);
      }
    }
  }

  @Override
  public void doPlaySession(String entityNumber) {
    // Changes the session inside the current entry rather than switching entries.
    currentParams.getVideoInfoParams().resetSession(entityNumber);
  }

  private void doPlayDef() {
    if (paramsList.size() == 0) {
      return;
    }
    for (IVideoInfoParams param : paramsList) {
      if (param.getVideoInfoParams().isDefPlay()) {
        currentParams = param;
        break;
      }
    }
    // Same rule as getDefParams: index 0 is used only when no entry is flagged and nothing was
    // selected earlier.
    if (currentParams == null) {
      currentParams = paramsList.get(0);
    }
  }

  private boolean validateParams() {
    return paramsList != null;
  }

  @Override
  public void destroy() {
    // Drops the view reference, then disposes disposableOfLoadVideoInfo through LPRxUtils.
    view = null;
    LPRxUtils.dispose(disposableOfLoadVideoInfo);
  }

}
