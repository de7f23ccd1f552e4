/*
 * Maps iframe operation tags to the event IDs used for reporting, and keeps one shared report map
 * that callers clear and then fill.
 */
package com.baijiahulian.live.ui;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 各业务 使用到的常量
 */
public class BusinessConstants {
    public static final String BUSINESS_ADD_VIEW_KEY_PK = "pk";
    private static final String IFRAME_PRE_CLASS_QUIZ_TAG = "iframe_operation_preClassQuiz";
    private static final String IFRAME_INTERACTIVE_QUIZ_TAG = "iframe_operation_interactiveQuiz";
    private static final String IFRAME_SURVEY_TAG = "iframe_operation_survey";

    public static final String IFRAME_INTERACTIVE_QUIZ_EVENT_ID = "4716596062283776";
    //问卷调查的上报ID复用课前测试的
    public static final String IFRAME_SURVEY_EVENT_ID = "4716586784352256";
    public static final String IFRAME_NO_ID = "noJoin";


    /**
     * Null, empty or unknown tags yield IFRAME_NO_ID; the pre-class quiz and survey tags both fall
     * through to the same survey event ID.
     */
    public static String getIFrameEventId(String tag){
        if (TextUtils.isEmpty(tag)){
            return IFRAME_NO_ID;
        }
        switch (tag){
            case IFRAME_PRE_CLASS_QUIZ_TAG:
            case IFRAME_SURVEY_TAG:
                return IFRAME_SURVEY_EVENT_ID;

            case IFRAME_INTERACTIVE_QUIZ_TAG:
                return IFRAME_INTERACTIVE_QUIZ_EVENT_ID;

            default:
                return IFRAME_NO_ID;
        }
    }



    /**
     * Static, so every caller of resetReportMap gets the same instance; clearing it also empties
     * any map that an earlier caller still holds.
     */
    private static HashMap<String, String> reportMap = new HashMap<>();

    public static HashMap<String, String> resetReportMap() {
        reportMap.clear();
        return reportMap;
    }
}
