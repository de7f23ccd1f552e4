/*
 * Abstract base for recorders that keeps the SDK context and an integer operation code for
 * subclasses. sendSignal asks the media view model to send a publish message. The other LPRecorder
 * methods return fixed defaults (UDP link, HIGH definition, null uplink server, index 0, false,
 * empty observables), or do nothing, so a subclass overrides only the features its engine
 * supports.
 */
package com.zenberix.livecore.wrapper.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;

public abstract class LPRecorderBase implements LPRecorder {

    protected LPSDKContext sdkContext;
    /**
     * Starts at 0 and stores any value given to changeOperationCode without checking it.
     */
    private int operationCode;

    public LPRecorderBase(LPSDKContext lpSDKContext) {
        sdkContext = lpSDKContext;
    }

    @Override
    public void sendSignal() {
        // sdkContext must be non-null and must already provide a media view model when this is
        // called.
        sdkContext.getMediaVM().sendMediaPublish();
    }

    @Override
    public void changeOperationCode(int code) {
        operationCode = code;
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        // Callers must handle null, which is what a subclass without a known uplink server
        // returns.
        return null;
    }

    @Override
    public int getPublishIndex() {
        return 0;
    }

    @Override
    public void setCaptureVideoDefinition(LPConstants.LPResolutionType type) {

    }

    @Override
    public void openBeautyFilter() {

    }

    @Override
    public void closeBeautyFilter() {

    }

    @Override
    public boolean isBeautyFilterOn() {
        return false;
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return Observable.empty();
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        return Observable.empty();
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        // Reports HIGH even though setCaptureVideoDefinition ignores its argument, so subclasses
        // that support resolution changes must override both.
        return LPConstants.LPResolutionType.HIGH;
    }

    @Override
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return Observable.empty();
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public void openFlashLight() {

    }

    @Override
    public void closeFlashLight() {

    }

    @Override
    public void invalidVideo() {

    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Observable.empty();
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        return false;
    }

    @Override
    public Observable<Boolean> getObservableOfBeautyFilterChange() {
        return Observable.empty();
    }
}
