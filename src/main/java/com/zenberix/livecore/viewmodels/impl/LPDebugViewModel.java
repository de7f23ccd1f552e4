/*
 * Keeps a debug stream of strings. notifyHubbleDataAdded pushes into a ReplaySubject,
 * getObservableOfHubbleData hands it out, and destory completes it; the all-notify subject comes
 * from the room server via the SDK context.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.viewmodels.DebugVM;

import io.reactivex.subjects.ReplaySubject;

public class LPDebugViewModel extends LPBaseViewModel implements DebugVM {

    private ReplaySubject<String> publishHubbleData;

    public LPDebugViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        // Runs in the constructor so the subject exists before any getter or notify call.
        initObservables();
    }

    public void initObservables() {
        // Caps the replay buffer: after 150 pushes, a new subscriber receives only items 51 to
        // 150.
        publishHubbleData = ReplaySubject.createWithSize(100);
    }

    public void unSubscribeObservers() {
        // After completion, further onNext calls are ignored by Rx.
        publishHubbleData.onComplete();
    }

    @Override
    public ReplaySubject<String> getObservableOfHubbleData() {
        return publishHubbleData;
    }

    @Override
    public void destory() {
        unSubscribeObservers();
    }


    @Override
    public synchronized void notifyHubbleDataAdded(String data) {
        publishHubbleData.onNext(data);
    }

    @Override
    public ReplaySubject<String> getReplaySubjectOfAllNotify() {
        return getLPSDKContext().getRoomServer().getObservableOfAllNotify();
    }
}
