/*
 * Mutable state for one panel row: who the user is, what the row shows, and the row's active
 * volume subscription.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import io.reactivex.disposables.Disposable;

class AudioSpeakerItem {
    public String name;
    public String avatar;
    public String userId;
    public String userNumber;
    public boolean isOpenDrawBoard;
    public boolean isAudioOn;
    public boolean isStageOn = false;
    public int volume;
    public Disposable disposableOfVolumeChange;
}
