/*
 * Groups the MVP interfaces for the playback screen. The presenter keeps an ordered list of video
 * info params and a current entry. It moves that entry with next, previous and select calls, and
 * it answers position and session queries. The view supplies the chat view model and the player
 * status getter, and it receives its presenter through BaseView.
 */
package com.zenberix.playback.playback;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.ui.activity.mvp.BasePresenter;
import com.zenberix.playback.ui.activity.mvp.BaseView;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;

import java.util.List;

public class PlayBackViewContract {

  /**
   * Package-private, so only code in this package can implement or call it.
   */
  interface Presenter extends BasePresenter {

    String getEntityNumber();

    IVideoInfoParams getCurrentParams();

    IVideoInfoParams getDefParams();

    boolean isHavePre();

    boolean isHaveNext();

    List<PBSession> getSessions();

    void notifyData(List<IVideoInfoParams> paramsList);

    String getNextSession();

    void initVideoInfoParams(List<IVideoInfoParams> paramsList);

    void startLoad();

    void doPlayNext();

    /**
     * Matches on entity number only.
     */
    void doPlaySelect(String entityNumber);

    /**
     * Also requires the entry's session id, turned into a string, to equal courseId.
     */
    void doPlayGTSelect(String entityNumber,String courseId);

    void doPlayPrevious();

    void doPlaySession(String entityNumber);

  }

  /**
   * Package-private as well; the presenter hands itself to the view through setPresenter.
   */
  interface View extends BaseView<Presenter> {

    ChatVM getChatVM();

    PlayerStatusGetter getPlayerStatusGetter();

  }

}
