package com.zenberix.livecore.viewmodels;

import io.reactivex.subjects.ReplaySubject;

/**
 * Debug data of the room: hubble reports and all signals.
 */
public interface DebugVM {
    ReplaySubject<String> getObservableOfHubbleData();

    ReplaySubject<String> getReplaySubjectOfAllNotify();

    void notifyHubbleDataAdded(String data);

    void destory();
}
