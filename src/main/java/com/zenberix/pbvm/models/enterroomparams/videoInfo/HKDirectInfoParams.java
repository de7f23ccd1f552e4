/*
 * Describes a direct-play video made of up to three segments, pre-class, in-class and post-class,
 * each a DirectVideoItem with its own session id. targetSessionId chooses the segment:
 * resetSession sets it, and getCurrentItem resolves it and caches the result in currentItem.
 * getVideoPath, getRoomId and getHostName all read through that choice. getNextSession walks the
 * present segments in that fixed order, and createVideoParams builds player parameters from the
 * entity fields with session "0".
 */
package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.WzzbVideoParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class HKDirectInfoParams extends VideoInfoParams{
    @SerializedName("pre_class")
    public DirectVideoItem preClass;
    @SerializedName("in_class")
    public DirectVideoItem inClass;
    @SerializedName("post_class")
    public DirectVideoItem postClass;

    public String entityType;
    public String roomNumber;
    public String subRoomNumber;
    public String entityNumber;
    public String partnerId;
    public String sign;
    public long vid;
    public int targetSessionId;//当前选中的 session 标识
    public String isEncrypted;
    /**
     * The last resolved segment. It persists between calls and changes only when a segment matches
     * targetSessionId, or when none has been chosen yet.
     */
    protected DirectVideoItem currentItem;
    public boolean isOffline;

    @Override
    public int getSessionId() {
        return targetSessionId;
    }

    @Override
    public WzzbVideoParams createVideoParams(){
        WzzbVideoParams params = new WzzbVideoParams();
        // A new object is returned on every call, and its session is always "0" whatever
        // targetSessionId holds.
        params.isEncrypted = isEncrypted;
        params.sign = sign;
        params.entityNumber = entityNumber;
        params.entityType = entityType;
        params.partnerId = partnerId;
        params.sessionId = "0";
        return params;
    }

    @Override
    public void resetSession(String session) {
        // Null or empty text resets to 0. Other text must parse as an int, or parseInt throws
        // NumberFormatException.
        if(TextUtils.isEmpty(session)){
            targetSessionId = 0;
        }else{
            targetSessionId = Integer.parseInt(session);
        }
    }

    public DirectVideoItem getCurrentItem(){
        // Picks the first segment, in pre, in, post order, whose session id equals
        // targetSessionId. For example, with pre 10 and in 20 and a target of 20, inClass is
        // chosen. If nothing matches, the earlier currentItem stays.
        if(preClass != null && targetSessionId == preClass.sessionId){
            currentItem = preClass;
        }else if(inClass != null && targetSessionId == inClass.sessionId){
            currentItem = inClass;
        }else if(postClass != null && targetSessionId == postClass.sessionId){
            currentItem = postClass;
        }
        // Only when no segment was ever chosen does it fall back to the first present segment and
        // move targetSessionId to that segment's id. For example, a target of 99 with pre 10
        // yields preClass and a target of 10.
        if(currentItem==null){
            if(preClass!=null){
                currentItem = preClass;
                targetSessionId = preClass.sessionId;
            }else if(inClass!=null){
                currentItem = inClass;
                targetSessionId = inClass.sessionId;
            }else if(postClass!=null){
                currentItem = postClass;
                targetSessionId = postClass.sessionId;
            }
        }
        return currentItem;
    }

    public boolean needReq(){
        // With no segments at all the list must be requested; otherwise a request is needed only
        // if a present segment reports needReq.
        if(preClass == null && inClass == null && postClass ==null){
            return true;
        }
        boolean needReq = (preClass!=null && preClass.needReq()) ||(inClass!=null && inClass.needReq())
                || (postClass!=null && postClass.needReq());
        return needReq;
    }

    @Override
    public int getDuration() {
        // Reads currentItem without resolving it, so it stays 0 until getCurrentItem, getVideoPath
        // or getRoomId has run.
        if(currentItem==null){
            return 0;
        }
        return currentItem.duration;
    }

    @Override
    public String getVideoPath() {
        // Resolves the segment first and plays its first URL, so urls must hold at least one
        // entry. Returns empty when no segment exists.
        return getCurrentItem()!=null?currentItem.urls[0]:"";
    }

    @Override
    public String getHostName() {
        String url = getVideoPath();
        if(!TextUtils.isEmpty(url)){
            // OkHttp's HttpUrl.get throws IllegalArgumentException for text that is not an http or
            // https URL.
            return HttpUrl.get(url).host();
        }
        return "";
    }

    @Override
    public int getNextSession() {
        // Only present segments are listed, in pre, in, post order, so the indices skip absent
        // ones.
        List<DirectVideoItem> items = new ArrayList<>();
        if(preClass!=null){
            items.add(preClass);
        }
        if(inClass!=null){
            items.add(inClass);
        }
        if(postClass!=null){
            items.add(postClass);
        }
        // Returns the id of the segment after the one matching targetSessionId; with all three
        // present and a target equal to inClass's id, it returns postClass's id. If the match is
        // the last segment, targetSessionId is moved to the first segment's id and the loop ends.
        // Reaching the end, or finding no match, returns -1.
        for (int i=0;i< items.size() && items.get(i)!=null;i++) {
            if(items.get(i).getSessionId() == targetSessionId){
                if(i == items.size()-1){
                    targetSessionId = items.get(0).getSessionId();
                }else{
                    return items.get(i+1).getSessionId();
                }
            }
        }

        return -1;
    }

    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public String getRoomId() {
        return getCurrentItem()!=null?currentItem.getRoomId():"";
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    @Override
    public String getEntityType() {
        // String.valueOf turns a null entityType into the text "null" rather than returning null.
        return String.valueOf(entityType);
    }

    @Override
    public String getSubRoomNumber() {
        return subRoomNumber;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public String isEncrypted() {
        return isEncrypted;
    }

    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public boolean isDefPlay() {
        return isDefPlay;
    }
}
