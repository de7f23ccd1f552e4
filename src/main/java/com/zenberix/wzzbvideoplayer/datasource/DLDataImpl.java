/*
 * Builds the list of download tasks for a playback session by posting a request and blocking until
 * the answer arrives. getDLData clears a flag and calls the subclass hook getReqParams, which is
 * expected to call setReqParams. That sends the request, and the success or failure callback
 * stores the DownloadInfo, sets the flag and signals the condition getDLData waits on, all under
 * one ReentrantLock. The answer's pre, in and post class sections then become SessionInfo records
 * on the Progress, plus a media task and a signal-package task per section, with the default
 * session first. Tasks already held in Progress.items are merged in so their download state is
 * kept unless the file changed.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import android.text.TextUtils;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.download.DLConstants;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.listener.FetchDataListener;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.model.DownloadInfo;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DLDataImpl implements IDLData {
    private static final long serialVersionUID = 7605564355056501616L;

    /**
     * Most recent answer, written by the request callbacks under the lock and read by getDLData
     * after the wait ends.
     */
    private DownloadInfo downloadInfo;
    /**
     * Set false before each request and true by either callback; transient, so it is not part of
     * the serialized state.
     */
    private transient boolean answered;
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();

    @Override
    public List<TaskItem> getDLData(Progress progress, boolean cancelDLAll, FetchDataListener fetchDataListener) {
        // Recreates the lock and its condition when the field is null, so the lock call below has
        // a lock to take.
        if (lock == null) {
            lock = new ReentrantLock();
            condition = lock.newCondition();
        }
        lock.lock();
        try {
            // Reset before the request so an earlier answer is not taken as this call's answer.
            // getReqParams runs while the lock is held; the lock is reentrant, so setReqParams can
            // take it again on this thread, and await releases it so a callback on another thread
            // can signal. If the callback runs before await, the flag is already true and the loop
            // never waits.
            answered = false;
            getReqParams();
            // Blocks until onSuccess or onFailed has answered and signalled. An interrupt is only
            // logged, and processing continues with whatever downloadInfo holds.
            while (!answered) condition.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        List<DownloadInfo.VideoInfo> videoInfoList = new ArrayList<>();
        List<TaskItem> taskItemList = new ArrayList<>();
        // On a non-success code the saved task list is reused, with the default session's items
        // moved to the front; only when there is no saved list is the listener told and null
        // returned.
        if (downloadInfo.code != OkCore.getInstance().getSussCode()) {
            if (progress.items != null) {
                disposeItemsPriority(progress);
                taskItemList.addAll(progress.items);
                return taskItemList;
            } else {
                fetchDataListener.fetchDataFailed(downloadInfo.msg);
                return null;
            }
        }
        // Session records are rebuilt from scratch on each successful answer, one per present
        // section, in the order pre, in, post.
        if (progress.sessionInfos == null) {
            progress.sessionInfos = new ArrayList<>();
        } else {
            progress.sessionInfos.clear();
        }

        if (downloadInfo.preClass != null) {
            // Keeps only the widest videos; the first of these supplies the session's CDN, size,
            // suffix, type flag and URL.
            downloadInfo.preClass.playbackVideos = sortVideoByWidth(downloadInfo.preClass.playbackVideos);
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.sessionId = String.valueOf(downloadInfo.preClass.sessionId);
            sessionInfo.classId = downloadInfo.preClass.roomId;
            sessionInfo.videoId = downloadInfo.preClass.videoId;
            sessionInfo.partnerId = downloadInfo.preClass.partnerId;
            sessionInfo.tag = progress.tag;
            sessionInfo.userId = progress.userId;
            sessionInfo.videoSignalUrl = downloadInfo.preClass.videoSignalUrl;
            sessionInfo.fileFolder = progress.filePath;
            // A missing or empty video list leaves the session's media fields unset.
            if (downloadInfo.preClass.playbackVideos != null && downloadInfo.preClass.playbackVideos.length > 0) {
                sessionInfo.cdn = downloadInfo.preClass.playbackVideos[0].cdn;
                sessionInfo.videoSize = downloadInfo.preClass.playbackVideos[0].size;
                sessionInfo.suffix = getPathSuffix(downloadInfo.preClass.playbackVideos[0].url);
                sessionInfo.videoTypeSign = getVideoType(downloadInfo.preClass.playbackVideos[0].url);
                sessionInfo.url = downloadInfo.preClass.playbackVideos[0].url;   //默认设置第一个视频原始地址
            }
            progress.sessionInfos.add(sessionInfo);
            videoInfoList.add(downloadInfo.preClass);
        }

        if (downloadInfo.inClass != null) {
            downloadInfo.inClass.playbackVideos = sortVideoByWidth(downloadInfo.inClass.playbackVideos);
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.sessionId = String.valueOf(downloadInfo.inClass.sessionId);
            sessionInfo.classId = downloadInfo.inClass.roomId;
            sessionInfo.videoId = downloadInfo.inClass.videoId;
            sessionInfo.partnerId = downloadInfo.inClass.partnerId;
            sessionInfo.tag = progress.tag;
            sessionInfo.userId = progress.userId;
            sessionInfo.fileFolder = progress.filePath;
            sessionInfo.videoSignalUrl = downloadInfo.inClass.videoSignalUrl;
            if (downloadInfo.inClass.playbackVideos != null && downloadInfo.inClass.playbackVideos.length > 0) {
                sessionInfo.cdn = downloadInfo.inClass.playbackVideos[0].cdn;
                sessionInfo.videoSize = downloadInfo.inClass.playbackVideos[0].size;
                sessionInfo.suffix = getPathSuffix(downloadInfo.inClass.playbackVideos[0].url);
                sessionInfo.videoTypeSign = getVideoType(downloadInfo.inClass.playbackVideos[0].url);
                sessionInfo.url = downloadInfo.inClass.playbackVideos[0].url;
            }
            progress.sessionInfos.add(sessionInfo);
            videoInfoList.add(downloadInfo.inClass);
        }

        if (downloadInfo.postClass != null) {
            downloadInfo.postClass.playbackVideos = sortVideoByWidth(downloadInfo.postClass.playbackVideos);
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.sessionId = String.valueOf(downloadInfo.postClass.sessionId);
            sessionInfo.classId = downloadInfo.postClass.roomId;
            sessionInfo.videoId = downloadInfo.postClass.videoId;
            sessionInfo.partnerId = downloadInfo.postClass.partnerId;
            sessionInfo.tag = progress.tag;
            sessionInfo.userId = progress.userId;
            sessionInfo.fileFolder = progress.filePath;
            sessionInfo.videoSignalUrl = downloadInfo.postClass.videoSignalUrl;
            if (downloadInfo.postClass.playbackVideos != null && downloadInfo.postClass.playbackVideos.length > 0) {
                sessionInfo.cdn = downloadInfo.postClass.playbackVideos[0].cdn;
                sessionInfo.videoSize = downloadInfo.postClass.playbackVideos[0].size;
                sessionInfo.suffix = getPathSuffix(downloadInfo.postClass.playbackVideos[0].url);
                sessionInfo.videoTypeSign = getVideoType(downloadInfo.postClass.playbackVideos[0].url);
                sessionInfo.url = downloadInfo.postClass.playbackVideos[0].url;
            }
            progress.sessionInfos.add(sessionInfo);
            videoInfoList.add(downloadInfo.postClass);
        }

        // When no section is present, null is returned without notifying the listener.
        if (videoInfoList.size() == 0) return null;

        // Puts the requested default session first, or falls back to the first section when none
        // is requested or it is not found. Example: sessions 11, 22, 33 with default "33": index 2
        // is inserted at 0, giving 33, 11, 22, 33, then the duplicate at index 3 is removed,
        // leaving 33, 11, 22.
        if (!TextUtils.isEmpty(progress.defSession)) {
            boolean isExistDef = false;
            for (int i = 0; i < videoInfoList.size(); i++) {
                if (videoInfoList.get(i) != null && String.valueOf(videoInfoList.get(i).sessionId).equals(progress.defSession)) {
                    isExistDef = true;
                    if (i == 0) continue;
                    progress.defSession = String.valueOf(videoInfoList.get(i).sessionId);
                    //向前移动此视频
                    videoInfoList.add(0, videoInfoList.get(i));
                    //移除原始视频
                    videoInfoList.remove(i + 1);
                    break;
                }
            }
            if (!isExistDef) progress.defSession = String.valueOf(videoInfoList.get(0).sessionId);
        } else {
            progress.defSession = String.valueOf(videoInfoList.get(0).sessionId);
        }
        try {
            // Each section yields up to two tasks in the folder tag+sessionId: the video, whose
            // tag ends in "0", and the signal package, whose tag ends in "1". Any exception while
            // building them, such as an empty video array read at index 0, is reported to the
            // listener and null is returned.
            for (DownloadInfo.VideoInfo videoInfo : videoInfoList) {
                if (videoInfo == null) continue;
                if (videoInfo.playbackVideos != null) {
                    TaskItem taskItem = new TaskItem();
                    taskItem.url = videoInfo.playbackVideos[0].url;
                    taskItem.totalSize = videoInfo.playbackVideos[0].size;
                    taskItem.isChunk = true;
                    taskItem.folder = progress.tag + videoInfo.sessionId;
                    taskItem.fileName = "media";
                    taskItem.tag = progress.tag + videoInfo.sessionId + "0";
                    // One page per 262144 bytes, rounded up: a totalSize of 600000 gives 2 full
                    // pages plus a remainder of 75712, so 3 pages.
                    taskItem.dlPage = new int[(int) (taskItem.totalSize % 262144L == 0 ? taskItem.totalSize / 262144L : (taskItem.totalSize / 262144L + 1))];
                    taskItem.isCompress = false;
                    taskItem.currentSize = 0;
                    taskItem.currentPage = 0;
                    // A CDN chosen for a saved task with the same tag is carried over; see
                    // findSelectCdn.
                    taskItem.cdnLists = convertToCDNInfos(taskItem.tag, videoInfo.playbackVideos, progress);
                    taskItemList.add(taskItem);
                }
                if (videoInfo.playbackPackage != null) {
                    TaskItem taskItem = new TaskItem();
                    taskItem.cdnLists = convertToCDNInfos(videoInfo.playbackPackage);
                    taskItem.url = videoInfo.playbackPackage.url;
                    taskItem.totalSize = videoInfo.playbackPackage.size;
                    taskItem.isChunk = false;
                    taskItem.isCompress = true;
                    taskItem.folder = progress.tag + videoInfo.sessionId;
                    taskItem.fileName = "signal";
                    taskItem.tag = progress.tag + videoInfo.sessionId + "1";
                    // The package is fetched as a single page.
                    taskItem.dlPage = new int[1];
                    taskItem.currentSize = 0;
                    taskItem.currentPage = 0;
                    taskItemList.add(taskItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fetchDataListener != null) fetchDataListener.fetchDataFailed(e.getMessage());
            return null;
        }
        // Saved tasks with matching tags take the place of the new ones so their progress is kept.
        return disposeTaskItem(progress, taskItemList);
    }

    /**
     * 将默认下载session排在第一位
     *
     * @param progress
     */
    private void disposeItemsPriority(Progress progress) {
        // Walks from the end and moves every item whose tag contains tag+defSession to the front.
        // After a move the index is not decremented, because the unchecked neighbour has shifted
        // into it, and moved stops the walk before the items already moved. Example: a, b, c, d
        // with c and d matching: d moves, giving d, a, b, c; c is then at index 3 and moves,
        // giving c, d, a, b, so their relative order is kept.
        if (!TextUtils.isEmpty(progress.defSession)) {
            for (int i = progress.items.size() - 1, moved = 0; i >= moved; ) {
                if (progress.items.get(i) != null && String.valueOf(progress.items.get(i).tag).contains(progress.tag + progress.defSession)) {
                    //向前移动此视频
                    progress.items.add(0, progress.items.get(i));
                    //移除原始视频
                    progress.items.remove(i + 1);
                    moved++;
                } else i--;
            }
        }
    }

    /**
     * Builds one CDN entry per video. If a saved selection exists, every entry with that CDN name
     * is selected; otherwise only the first entry is.
     */
    private TaskItem.CDNInfo[] convertToCDNInfos(String tag, DownloadInfo.DLPlaybackVideos[] infos, Progress progress) {
        String selectCdn = findSelectCdn(tag, progress);
        TaskItem.CDNInfo[] cdnInfos = new TaskItem.CDNInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            TaskItem.CDNInfo cdnInfo = new TaskItem.CDNInfo();
            cdnInfo.cdn = infos[i].cdn;
            cdnInfo.url = infos[i].url;
            cdnInfo.size = infos[i].size;
            if (i == 0 && TextUtils.isEmpty(selectCdn)) {    //默认选中第一个
                cdnInfo.isSelect = true;
            } else {
                if (selectCdn.equals(cdnInfo.cdn)) cdnInfo.isSelect = true;
            }
            cdnInfos[i] = cdnInfo;
        }
        return cdnInfos;
    }

    /**
     * 找到下载此tag视频文件选中的cdn
     *
     * @param tag
     * @param progress
     * @return
     */
    private String findSelectCdn(String tag, Progress progress) {
        // Returns the selected CDN of the first saved task with this tag, or an empty string when
        // there is none; the scan also returns an empty string at the first saved task that has no
        // CDN list, even if a later task matches.
        for (int i = 0; progress.items != null && i < progress.items.size(); i++) {
            TaskItem taskItem = progress.items.get(i);
            if (taskItem.cdnLists == null) return "";
            if (tag.equals(taskItem.tag)) {
                for (int index = 0; index < taskItem.cdnLists.length; index++) {
                    TaskItem.CDNInfo cdnInfo = taskItem.cdnLists[index];
                    if (cdnInfo.isSelect) return cdnInfo.cdn;
                }
            }
        }
        return "";
    }

    /**
     * A package has a single source with an empty CDN name, and that source is always selected.
     */
    private TaskItem.CDNInfo[] convertToCDNInfos(DownloadInfo.DLPlaybackPackage infos) {
        TaskItem.CDNInfo[] cdnInfos = new TaskItem.CDNInfo[1];
        TaskItem.CDNInfo cdnInfo = new TaskItem.CDNInfo();
        cdnInfo.cdn = "";
        cdnInfo.url = infos.url;
        cdnInfo.size = infos.size;
        cdnInfo.isSelect = true;    //默认选中
        cdnInfos[0] = cdnInfo;
        return cdnInfos;
    }

    /**
     * For each saved task whose tag matches a new one, the saved object takes the new URL and CDN
     * list and is put in the new one's place, so its pages, sizes and completion carry over. If
     * the URL's base name or the total size changed, the local file is deleted, the amount
     * deleteLocalFile returns is taken off totalCurrentSize, and the page and size counters are
     * reset from the new task.
     */
    private List<TaskItem> disposeTaskItem(Progress progress, List<TaskItem> currentItem) {
        if (progress.items == null) return currentItem;
        for (TaskItem oldItem : progress.items) {
            for (int i = 0; currentItem != null && i < currentItem.size(); i++) {
                if (currentItem.get(i).tag.equals(oldItem.tag)) {
                    String oldUrl = oldItem.url;
                    oldItem.url = currentItem.get(i).url;
                    oldItem.cdnLists = currentItem.get(i).cdnLists;
                    //新旧url或文件大小不同时删除已下载文件并重置下载进度
                    if (isDiffUrlSuffix(oldUrl, oldItem.url) || oldItem.totalSize != currentItem.get(i).totalSize) {
                        progress.totalCurrentSize = progress.totalCurrentSize - OkDLCore.getInstance().deleteLocalFile(oldItem);
                        oldItem.dlPage = currentItem.get(i).dlPage;
                        oldItem.currentPage = currentItem.get(i).currentPage;
                        oldItem.currentSize = currentItem.get(i).currentSize;
                        oldItem.totalSize = currentItem.get(i).totalSize;
                        oldItem.isComplete = false;
                    }
                    // Replacing at index i keeps the order built in getDLData.
                    currentItem.remove(i);
                    currentItem.add(i, oldItem);
                }
            }
        }
        return currentItem;
    }

    /**
     * 判断url结尾url是否相同
     *
     * @param oldUrl
     * @param url
     * @return
     */
    private boolean isDiffUrlSuffix(String oldUrl, String url) {
        // True only when the old base name and the new URL are non-empty and the base names
        // differ; for example, v1.mp4 replaced by v2.mp4?t=1 compares v1 with v2, so true.
        String oldSuffix = cutUrl(oldUrl);
        String suffix = cutUrl(url);
        return !TextUtils.isEmpty(oldSuffix) && !TextUtils.isEmpty(url) && !oldSuffix.equals(suffix);
    }

    /**
     * 剪切url地址
     *
     * @param url
     * @return
     */
    private String cutUrl(String url) {
        // Takes the last path segment and returns the part before its first dot, so
        // .../a/v1.mp4?x=1 gives v1; with no non-empty last segment it returns an empty string.
        String[] urlArray = url.split("/");
        if (urlArray.length > 0 && !TextUtils.isEmpty(urlArray[urlArray.length - 1]))
            return urlArray[urlArray.length - 1].split("\\.")[0];
        return "";
    }

    /**
     * 只保留分辨率宽最大的视频（宽相同的都保留）
     *
     * @param infos
     * @return
     */
    private DownloadInfo.DLPlaybackVideos[] sortVideoByWidth(DownloadInfo.DLPlaybackVideos[] infos) {
        // Index 0 is first compared with itself, so it starts the list. Example widths 720, 1080,
        // 1080, 480: 720 is added, the first 1080 clears it and becomes the maximum, the second
        // 1080 is kept and 480 is skipped, giving the two 1080 entries in input order. An empty
        // array gives an empty array, and null gives null.
        if (infos == null) return null;
        List<DownloadInfo.DLPlaybackVideos> videosList = new ArrayList<>();
        int maxIndex = 0;
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].width > infos[maxIndex].width) {
                videosList.clear();
                videosList.add(infos[i]);
                maxIndex = i;
            } else if (infos[i].width == infos[maxIndex].width) {
                videosList.add(infos[i]);
            }
        }
        return videosList.toArray(new DownloadInfo.DLPlaybackVideos[videosList.size()]);
    }

    /**
     * 获取url后缀名（m3u8,mp4）
     *
     * @param url
     * @return
     */
    private static String getPathSuffix(String url) {
        // Looks for the last dot before any query string: v.m3u8?t=1 gives m3u8, v.mp4 gives mp4,
        // and a URL with no dot gives null.
        int par = url.indexOf("?");
        int index = par == -1 ? url.lastIndexOf(".") : url.lastIndexOf(".", par);
        if (index == -1) return null;
        return par == -1 ? url.substring(index + 1) : url.substring(index + 1, par);
    }

    /**
     * 视频类型区分：去掉后缀的url以_f结尾为1，否则为0
     *
     * @param url
     * @return
     */
    private String getVideoType(String url) {
        // Example: .../clip_f.mp4 gives 1, .../clip.mp4 gives 0, and a URL without a dot gives 0.
        int index = url.lastIndexOf(".");
        if (index == -1) return "0";
        String prePureUrl = url.substring(0, index);
        if (TextUtils.isEmpty(prePureUrl)) return "0";
        return prePureUrl.endsWith("_f") ? "1" : "0";
    }

    private void requestData(HashMap<String, String> params) {
        // Posts the parameters and converts the JSON answer into DownloadInfo; both callbacks take
        // the lock, mark the call answered and wake the thread waiting in getDLData.
        OkCore.<DownloadInfo>post(DLConstants.getBaseUrl() + "/web/playback/getDownloadInfoV2")
                .param(params)
                .converter(new JsonConvert<>(DownloadInfo.class))
                .execute(new OkResSubscribe<DownloadInfo>() {
                    @Override
                    public void onSuccess(DownloadInfo downloadInfo) {
                        lock.lock();
                        try {
                            DLDataImpl.this.downloadInfo = downloadInfo;
                            answered = true;
                            condition.signal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }

                    @Override
                    public void onFailed(long errNo, String errMsg) {
                        lock.lock();
                        // A failure only builds an error DownloadInfo when none is held; otherwise
                        // the previously stored answer stays in place.
                        if (downloadInfo == null) {
                            downloadInfo = new DownloadInfo();
                            downloadInfo.code = errNo;
                            downloadInfo.msg = errMsg;
                        }
                        answered = true;
                        condition.signal();
                        lock.unlock();
                    }
                });
    }

    /**
     * Subclasses call this from getReqParams; taking the lock succeeds at once on the thread
     * already inside getDLData because the lock is reentrant.
     */
    protected void setReqParams(HashMap<String, String> params) {
        try {
            lock.lock();
            requestData(params);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Must gather the parameters and call setReqParams; only the request callbacks set the
     * answered flag, so without that call getDLData keeps waiting.
     */
    protected abstract void getReqParams();
}
