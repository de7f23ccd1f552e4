/*
 * Loads, numbers and publishes the playback timeline dots for a view: student dots come from the
 * dot service, teacher dots from one of two teacher flows, and student marks can be added, deleted
 * or uploaded locally. Four lists are shared across these paths: teaDotList, stuDotList,
 * tutorsDotList and allDotList, the combined list the view draws. Network results arrive in
 * callbacks that modify these lists and then push them to the view through the notify helpers. In
 * the GT teacher flow a second request for red envelope status must finish, successfully or not,
 * before the teacher dots are published. destroy drops the view and disposes pending requests, so
 * late callbacks skip the view.
 */
package com.zenberix.playback.ui.component.controller;

import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.convert.StringConvert;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.controller.model.RedEnvelopeStatusModel;
import com.zenberix.playback.model.PBDotListModel;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.model.TeaDotModel;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter side of the controller contract; it holds no threading guard, so its lists are only as
 * consistent as the order in which callbacks and UI calls reach it.
 */
public class ControllerComponentPresenter implements ControllerComponentContract.Presenter {

    /**
     * Null after destroy or when built without a view; every view call is guarded for that.
     */
    private ControllerComponentContract.View view;

    /**
     * Teacher dots, replaced by each teacher request and shrunk when red envelopes are found
     * opened.
     */
    private List<PBDotModel> teaDotList;
    /**
     * Student dots, kept sorted by second with pointIndex numbered 1..n in list order.
     */
    private List<PBDotModel> stuDotList;
    /**
     * Filled only by the HK teacher flow with dots typed "1.0"; those dots never enter allDotList.
     */
    private List<PBDotModel> tutorsDotList;
    /**
     * Combined list handed to the view; the fetch callbacks append to it, while
     * notifyOpenedRedEnvelope rebuilds it from the teacher and student lists.
     */
    private List<PBDotModel> allDotList;

    /**
     * Set through setEntityNumber and sent as roomNumber in the red envelope status request.
     */
    private String entityNumber;

    private String snapShotPrefix = "";

    /**
     * Snapshot prefixes stored by getDotList under the session id it was called with.
     */
    private HashMap<String, String> snapFixMap;

    /**
     * Kept so destroy can dispose in-flight requests; each new request of the same kind overwrites
     * the handle.
     */
    private Disposable disposableOfGetTeaDotList;
    private Disposable disposableOfGetStuDotList;
    private Disposable disposableOfGetRedEnvelopeStatus;

    /**
     * Registers itself as the view's presenter before the lists exist, so the view must not read
     * lists from inside setPresenter.
     */
    ControllerComponentPresenter(ControllerComponentContract.View view) {
        this.view = view;
        if (this.view != null) {
            this.view.setPresenter(this);
        }
        teaDotList = new ArrayList<>();
        stuDotList = new ArrayList<>();
        tutorsDotList = new ArrayList<>();
        allDotList = new ArrayList<>();
        snapFixMap = new HashMap<>();
    }

    @Override
    public String getSnapShotPrefix(String entityNumber) {
        // Returns null when getDotList has not yet succeeded for this key.
        return snapFixMap.get(entityNumber);
    }

    //同步请求，返回结果无所谓，仅做留档
    @Override
    public void asyncUploadDot(String entityNumber, String userNumber, String entityType, String sessionId) {
        // Uploads the current student dots as a JSON string in dotLog; entityType "2" is sent as
        // "2" and any other value as "1". Both callbacks are empty, so failures are ignored and
        // the caller never learns the result.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("entityNumber", entityNumber);
        paramMap.put("userNumber", userNumber);
        paramMap.put("entityType", entityType.equals("2") ? "2" : "1");
        String stuArray = LPJsonUtils.toString(stuDotList);
        paramMap.put("dotLog", stuArray);
        paramMap.put("sessionId",sessionId);
        OkCore.<String>post(PBConstants.HOSTS_DOT[PlayerConstants.PLAYER_ENV.getType()] + "/dot/setDotInfo")
                .upJson(LPJsonUtils.toString(paramMap))
                .converter(new StringConvert())
                .execute(new OkResSubscribe<String>() {
                    @Override
                    public void onFailed(long errorCode, String message) {

                    }

                    @Override
                    public void onSuccess(String result) {

                    }
                });
    }

    @Override
    public void getDotList(final String entityNumber, String userNumber, final String sessionId) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("entityNumber", entityNumber);
        paramMap.put("userNumber", userNumber);
        paramMap.put("sessionId",sessionId);
        // Host is chosen by the player environment's type index into the dot host table.
        disposableOfGetStuDotList = OkCore.<PBDotListModel>get(PBConstants.HOSTS_DOT[PlayerConstants.PLAYER_ENV.getType()] + "/dot/getDotInfo")
                .param(paramMap)
                .converter(new JsonConvert<>(PBDotListModel.class))
                .execute(new OkResSubscribe<PBDotListModel>() {
                    @Override
                    public void onSuccess(PBDotListModel result) {
                        // The student list is replaced by the server result, but allDotList is
                        // only appended to below.
                        stuDotList.clear();
                        if (result.dotLog != null) {
                            for (int i = 0; i < result.dotLog.length; i++) {
                                // Dots from this service are tagged "0", the same tag markDot uses
                                // for local student marks.
                                result.dotLog[i].dotType = "0";
                                //添加index
                                result.dotLog[i].pointIndex = i + 1;
                            }
                            // pointIndex follows server order: with three dots returned they
                            // become 1, 2 and 3.
                            Collections.addAll(stuDotList, result.dotLog);
                        }
                        allDotList.addAll(stuDotList);
                        notifyAllDotList();
                        notifyStuDotList();

                        // The prefix is also stored per session so getSnapShotPrefix can find it
                        // later.
                        snapShotPrefix = result.snapshotPrefix;
                        snapFixMap.put(sessionId,snapShotPrefix);
                    }

                    @Override
                    public void onFailed(long errorCode, String message) {

                    }
                });
    }

    @Override
    public void getHKTeaDotList(final HashMap<String, String> paramMap) {
        // The lists are emptied before the request, so the view shows no teacher dots until the
        // response arrives.
        if (teaDotList != null) {
            teaDotList.clear();
        }
        if (tutorsDotList != null) {
            tutorsDotList.clear();
        }
        disposableOfGetTeaDotList = OkCore.<TeaDotModel>get(PBConstants.HOSTS[PlayerConstants.PLAYER_ENV.getType()] + "/openapi/dot/getDot")
                .param(paramMap)
                .converter(new JsonConvert<>(TeaDotModel.class))
                .execute(new OkResSubscribe<TeaDotModel>() {
                    @Override
                    public void onSuccess(TeaDotModel result) {
                        if (result.dotLog != null) {
                            for (PBDotModel model : result.dotLog) {
                                model.dotType = "1";
                                // Dots typed "1.0" go only to tutorsDotList and skip the title,
                                // second and numbering rules below.
                                if (model.type != null && model.type.equals("1.0")) {  //教务端标记的点
                                    tutorsDotList.add(model);
                                } else {
                                    //104和107都按课堂测试处理
                                    if (!TextUtils.isEmpty(model.type) && (model.type.equals("104") || model.type.equals("107"))) {
                                        model.title = "课堂测试";
                                        // Both 104 and 107 become 107 with the class-test title,
                                        // so convertTeaList numbers them as one group.
                                        model.type = "107"; //统一改为107
                                    }

                                    if (model.second >= 0) {  //秒数小于0的小标记不显示
                                        teaDotList.add(model);
                                    }
                                }
                            }
                            //整理同类型点，增加序号
                            convertTeaList(teaDotList, false);

                            allDotList.addAll(teaDotList);
                            notifyAllDotList();
                            notifyTeaDotList();

                            snapShotPrefix = result.snapshotPrefix;

                        }
                    }

                    @Override
                    public void onFailed(long errorCode, String message) {
                        // Only this teacher request reports failure to the view; the student dot
                        // request ignores failures.
                        if (view != null) {
                            view.getDotListFailed(message);
                        }
                    }
                });
    }

    @Override
    public void getGTTeaDotList(final HashMap<String, String> paramMap) {
        // Same clearing as the HK flow, although this flow never refills tutorsDotList.
        if (teaDotList != null) {
            teaDotList.clear();
        }
        if (tutorsDotList != null) {
            tutorsDotList.clear();
        }
        disposableOfGetTeaDotList = OkCore.<TeaDotModel>get(PBConstants.HOSTS[PlayerConstants.PLAYER_ENV.getType()] + "/openapi/dot/getDot")
                .param(paramMap)
                .converter(new JsonConvert<>(TeaDotModel.class))
                .execute(new OkResSubscribe<TeaDotModel>() {
                    @Override
                    public void onSuccess(TeaDotModel result) {
                        if (result.dotLog != null) {
                            for (PBDotModel model : result.dotLog) {
                                model.dotType = "1";

                                // Unlike the HK flow there is no tutor split or 104/107 merging;
                                // hidden dots and negative seconds are dropped.
                                if (model.second >= 0
                                        && !model.isHide  //隐藏的点不显示
                                ) {  //秒数小于0的小标记不显示
                                    teaDotList.add(model);
                                }
                            }
                            //按类型给点编号
                            getPointArray(teaDotList);

                            //编号之后再获取红包状态
                            getGTRedEnveopeStatus(paramMap.get("user_number"));
                            snapShotPrefix = result.snapshotPrefix;
                        }
                    }

                    @Override
                    public void onFailed(long errorCode, String message) {
                        if (view != null) {
                            view.getDotListFailed(message);
                        }
                    }
                });
    }

    /**
     * Both callbacks end by numbering titles and publishing, so a failed status request still
     * shows every teacher dot.
     */
    private void getGTRedEnveopeStatus(String userNumber) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomNumber", entityNumber);
        paramMap.put("userNumber", userNumber);
        disposableOfGetRedEnvelopeStatus = OkCore.<RedEnvelopeStatusModel>post(PBConstants.HOST_ILIVE[PlayerConstants.PLAYER_ENV.getType()] + "/live/api/live/dot/v2/getRedEnvelopeStatus")
                .upRequestBody(OkRequestBody.createWithJson(LPJsonUtils.toString(paramMap)))
                .converter(new JsonConvert<>(RedEnvelopeStatusModel.class))
                .execute(new OkResSubscribe<RedEnvelopeStatusModel>() {
                    @Override
                    protected void onSuccess(RedEnvelopeStatusModel model) {
                        // For each returned id, removes the first teacher dot whose red envelope
                        // id matches; the break right after remove keeps the for-each loop from
                        // continuing over the changed list.
                        if (model != null && model.redEvelopeIdList != null && model.redEvelopeIdList.length > 0) {
                            for (int i = 0; i < model.redEvelopeIdList.length; i++) {
                                for (PBDotModel dotModel : teaDotList) {
                                    if (getRedEnvelopeId(dotModel).equals(String.valueOf(model.redEvelopeIdList[i]))) {
                                        teaDotList.remove(dotModel);
                                        break;
                                    }
                                }
                            }
                        }
                        // With true, dots of types "1", "2" and "3" get no number suffix.
                        convertTeaList(teaDotList, true);
                        allDotList.addAll(teaDotList);
                        notifyAllDotList();
                        notifyTeaDotList();
                    }

                    @Override
                    protected void onFailed(long errorCode, String message) {
                        convertTeaList(teaDotList, true);
                        allDotList.addAll(teaDotList);
                        notifyAllDotList();
                        notifyTeaDotList();
                    }
                });
    }

    /**
     * Appends a running number to titles of dots sharing a type, scanning all earlier dots for
     * matches. For titles "Q","Q","Q" of one type: at i=1 the count is 2, so the first becomes
     * "Q1" and the second "Q2"; at i=2 the count is 3, so the third becomes "Q3". A single dot of
     * a type keeps its title unchanged. Null or empty types never match anything, so they get no
     * suffix.
     */
    private void convertTeaList(List<PBDotModel> list, boolean remuveOpenedRedEnvelope) {
        if (list == null) {
            return;
        }
        //index从0开始
        for (int i = 0; i < list.size(); i++) {
            String currentType = list.get(i).type;
            if (remuveOpenedRedEnvelope) {
                // With the flag set, dots of these three types are skipped here; they can still be
                // counted as earlier matches, but only by dots of the same type, which are skipped
                // too.
                if ("1".equals(currentType) || "2".equals(currentType) || "3".equals(currentType)) {
                    continue;
                }
            }

            int typeCount = 1;
            int oldIndex = 0;
            for (int j = 0; j < i; j++) {
                if (!TextUtils.isEmpty(currentType) && currentType.equals(list.get(j).type)) {
                    typeCount++;
                    // When typeCount reaches 2 there is only one earlier match, so oldIndex points
                    // at it.
                    oldIndex = j;
                }
            }
            if (typeCount == 1) {
                continue;
            }
            if (typeCount == 2) {
                PBDotModel oldModel = list.get(oldIndex);
                // The first dot of a type is renamed only when the second one appears, so a type
                // with one dot stays unnumbered.
                oldModel.title += "1";
                PBDotModel newModel = list.get(i);
                newModel.title += typeCount;
            } else {
                PBDotModel model = list.get(i);
                model.title += typeCount;
            }

        }
    }

    @Override
    public void markDot(String title, int second, String type, String titleType) {
        //一分钟内不能打两个点
        if (checkOneMinuteDot(second)) {
            if (view != null) {
                view.markPointFailed("频繁标记不利于复习哦~");
            }
            return;
        }
        PBDotModel model = new PBDotModel();
        model.title = title;
        model.second = second;
        model.type = type;
        model.titleType = titleType;
        model.dotType = "0";
        insertStuDotList(model);
        allDotList.add(model);

        notifyStuDotList();
        notifyAllDotList();

        if (view != null) {
            view.markPointSuss();
        }
    }

    //按时间插入点
    private void insertStuDotList(PBDotModel model) {
        boolean isAdd = false;
        for (int i = 0; i < stuDotList.size(); i++) {
            if (model.second <= stuDotList.get(i).second) {
                stuDotList.add(i, model);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            // Reached when the list is empty or every dot is earlier, so the mark is appended at
            // the end.
            stuDotList.add(stuDotList.size(), model);
        }
        //点的序号
        for (int i = 0; i < stuDotList.size(); i++) {
            stuDotList.get(i).pointIndex = i + 1;
        }
    }

    //一分钟内不能打两个点
    private boolean checkOneMinuteDot(int markSecond) {
        // Blocks a mark less than 60 seconds from any existing student dot, in either direction: a
        // mark at 100 is rejected next to a dot at 41 but allowed next to one at 40, because the
        // gap is exactly 60.
        for (PBDotModel stuDot : stuDotList) {
            if (Math.abs(markSecond - stuDot.second) < 60) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void deleteDot(PBDotModel model, PBDotDeleteListener listener) {
        // indexOf relies on PBDotModel's equals to find the dot.
        int position = stuDotList.indexOf(model);
        if (position != -1) {
            // Dots are removed only when a listener is given, while the view's success callback
            // runs whenever the dot is found.
            if (listener != null) {
                stuDotList.remove(model);
                allDotList.remove(model);
                //刷新被删点之后的点的序号
                for (int i = position; i < stuDotList.size(); i++) {
                    stuDotList.get(i).pointIndex = i + 1;
                }
                // Only the combined list is pushed to the view; the student list is not re-sent
                // here.
                notifyAllDotList();
                listener.deleteSuccess();
            }
            if (view != null) {
                view.deleteDotSuccess();
            }
        } else if (listener != null) {
            listener.deleteFailed();
        }
    }

    @Override
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public List<PBDotModel> getStuDotList() {
        return stuDotList;
    }

    @Override
    public List<PBDotModel> getTutorsDotList() {
        return tutorsDotList;
    }

    @Override
    public void releaseData() {
        if (stuDotList != null) {
            stuDotList.clear();
        }
        if (teaDotList != null) {
            teaDotList.clear();
        }
    }

    @Override
    public PBDotModel checkIFrame(int second) {
        // Returns the first teacher dot at exactly this second, or null when none matches; student
        // dots are not searched.
        for (PBDotModel dotModel : teaDotList) {
            if (dotModel.second == second) {
                return dotModel;
            }
        }
        return null;
    }

    @Override
    public List<PBDotModel> getAllDotList() {
        return allDotList;
    }

    private void notifyTeaDotList() {
        if (view != null) {
            if (teaDotList != null) {
                view.notifyTeaDotList(teaDotList);
            }
        }
    }

    private void notifyStuDotList() {
        if (view != null) {
            view.notifyStuDotList(stuDotList);
        }
    }

    private void notifyAllDotList() {
        if (view != null) {
            view.notifyAllDotList(allDotList);
        }
    }

    @Override
    public void destroy() {
        // Clearing the view first makes any callback that still runs skip its view updates.
        view = null;
        LPRxUtils.unSubscribe(disposableOfGetTeaDotList);
        LPRxUtils.unSubscribe(disposableOfGetStuDotList);
        LPRxUtils.unSubscribe(disposableOfGetRedEnvelopeStatus);
        if (teaDotList != null) {
            teaDotList.clear();
        }
        if (allDotList != null) {
            allDotList.clear();
        }
        if (stuDotList != null) {
            stuDotList.clear();
        }
        if (tutorsDotList != null) {
            tutorsDotList.clear();
        }
    }

    @Override
    public void clear() {
        if (teaDotList != null) {
            teaDotList.clear();
        }
        if (allDotList != null) {
            allDotList.clear();
        }
        if (stuDotList != null) {
            stuDotList.clear();
        }
        if (tutorsDotList != null) {
            tutorsDotList.clear();
        }
    }

    @Override
    public void notifyOpenedRedEnvelope(String redEnvelopeId) {
        // Removes at most one teacher dot, the first with a matching id; a null id removes nothing
        // but still rebuilds and republishes.
        for (int i = 0; i < teaDotList.size(); i++) {
            String currentRedEnvelopeId = getRedEnvelopeId(teaDotList.get(i));
            if (redEnvelopeId != null && redEnvelopeId.equals(currentRedEnvelopeId)) {
                teaDotList.remove(i);
                break;
            }
        }
        // Rebuilt as teacher dots followed by student dots, so tutor dots and any earlier
        // duplicate entries drop out of the combined list.
        allDotList.clear();
        allDotList.addAll(teaDotList);
        if (stuDotList != null) {
            allDotList.addAll(stuDotList);
        }
        notifyTeaDotList();
        notifyAllDotList();
    }

    /**
     * Returns "" unless the dot is type "105" and its message holds value.data.redEvelopeId. A
     * missing or non-object value makes a call throw, which the catch turns into "" as well.
     */
    public String getRedEnvelopeId(PBDotModel model) {
        String redEnvelopeId = "";
        if (model == null) return redEnvelopeId;
        String type = model.type;
        if (!"105".equals(type)) return redEnvelopeId;

        try {
            JsonObject messageObj = model.message;
            if (messageObj != null) {
                JsonElement dataElm = messageObj.get("value");
                JsonObject dataObj = dataElm.getAsJsonObject();
                if (dataObj != null && dataObj.has("data")) {
                    JsonObject valueObj = dataObj.get("data").getAsJsonObject();
                    if (valueObj.has("redEvelopeId")) {
                        JsonElement msgElm = valueObj.get("redEvelopeId");
                        redEnvelopeId = msgElm.getAsString();
                    }
                }
            }
        } catch (Exception e) {
            return redEnvelopeId;
        }

        return redEnvelopeId;
    }


    /**
     * Numbers dots 1, 2, 3… in list order, separately for each known type. For types 105, 107, 105
     * the indexes become 1, 1, 2. Dots of any other type, or with a null type, keep the pointIndex
     * they already had.
     */
    private void getPointArray(List<PBDotModel> models) {
        if (models != null) {
                int redCount = 0;
                int testCount = 0;
                int type104Count = 0;
                int type101Count = 0;
                int type109Count = 0;
                int type110Count = 0;
                int type111Count = 0;
                for (int i = 0; i < models.size(); i++) {
                    String type = models.get(i).type;
                    switch (type == null ? "" : type) {
                        case "105":
                            //红包标记
                            redCount += 1;
                            models.get(i).pointIndex = redCount;
                            break;
                        case "107":
                            //课堂测试
                            testCount += 1;
                            models.get(i).pointIndex = testCount;
                            break;
                        case "104":
                            type104Count += 1;
                            models.get(i).pointIndex = type104Count;
                            break;
                        case "101":
                            type101Count += 1;
                            models.get(i).pointIndex = type101Count;
                            break;
                        case "109":
                            type109Count += 1;
                            models.get(i).pointIndex = type109Count;
                            break;
                        case "110":
                            type110Count += 1;
                            models.get(i).pointIndex = type110Count;
                            break;
                        case "111":
                            type111Count += 1;
                            models.get(i).pointIndex = type111Count;
                            break;
                        default:
                            break;
                    }
                }
        }
    }
}
