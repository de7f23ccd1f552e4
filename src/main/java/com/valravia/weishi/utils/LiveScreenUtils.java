/*
 * Computes the pixel layout of a 16:9 live classroom inside the activity's content view, treating
 * the content's long side as width and its short side as height. The private content getters feed
 * getLiveAreaWidth and getLiveAreaHeight, which fit the largest 16:9 box into the content. The
 * courseware, teacher and comment areas and the centring margins are all derived from that box.
 * The Activity methods throw IllegalStateException until the content view has been measured, so
 * they belong inside View#post or later. The Context overloads catch that exception and return 0
 * or the caller's default.
 */
package com.valravia.weishi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

/**
 * Description: 微时教室区域相关常量工具
 */
public final class LiveScreenUtils {

    /**
     * 教室 宽高比
     */
    private final static float LIVE_AREA_WIDTH_HEIGHT_RATIO = 16/9f;

    /**
     * 课件区 宽高比
     */
    private static final float LIVE_COURSEWARE_AREA_WIDTH_HEIGHT_RATIO = 4/3f;

    /**
     * 讲师区 高宽比
     */
    private static final float LIVE_TEACHER_AREA_HEIGHT_WIDTH_RATIO = 3/4f;

    private LiveScreenUtils() {

    }

    /**
     * 当前画面的宽
     *
     * @param activity activity 必传
     * @return 当前画面的宽
     */
    private static int getContentWidth(Activity activity) {
        // Android's root content view; if it is null the method returns 0 without throwing.
        View androidContent = activity.findViewById(Window.ID_ANDROID_CONTENT);
        if (androidContent != null) {
            int width = androidContent.getWidth();
            // In portrait the sides are swapped, so this returns the view's height and
            // getContentHeight returns its width, describing the view as if turned to landscape.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = androidContent.getHeight();
            }
            // A zero side means the view has not been measured yet.
            if (width == 0) {
                throw new IllegalStateException("please call this method in View#post method");
            }
            return width;
        }
        return 0;
    }

    /**
     * 当前画面的高
     *
     * @param activity activity 必传
     * @return 当前画面的高
     */
    private static int getContentHeight(Activity activity) {
        View androidContent = activity.findViewById(Window.ID_ANDROID_CONTENT);
        if (androidContent != null) {
            int height = androidContent.getHeight();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = androidContent.getWidth();
            }
            if (height == 0) {
                throw new IllegalStateException("please call this method in View#post method");
            }
            return height;
        } else {
            return 0;
        }
    }

    /**
     * 教室宽度（目前是16比9）
     *
     * @param activity activity 必传
     */
    public static int getLiveAreaWidth(Activity activity) {

        int contentHeight = getContentHeight(activity);

        int contentWidth = getContentWidth(activity);

        // Content wider than 16:9 is limited by its height: 2400x1080 gives 2.22 > 1.78, so the
        // width becomes 1080*16/9 = 1920. Otherwise the full content width is used. The zero check
        // avoids dividing by the 0 returned when there is no content view.
        if (contentHeight!=0&&(float) contentWidth/contentHeight>LIVE_AREA_WIDTH_HEIGHT_RATIO) {
            return (int) (contentHeight * LIVE_AREA_WIDTH_HEIGHT_RATIO);
        }
        return contentWidth;
    }

    /**
     * 教室高度（目前是16比9）
     *
     * @param activity activity 必传
     */
    public static int getLiveAreaHeight(Activity activity) {

        int contentHeight = getContentHeight(activity);

        int contentWidth = getContentWidth(activity);

        // Uses the same test as getLiveAreaWidth, so both describe one box: 2400x1080 keeps height
        // 1080, while 1920x1200 (1.6) gives 1920/(16/9) = 1080.
        if (contentHeight!=0&&(float) contentWidth/contentHeight>LIVE_AREA_WIDTH_HEIGHT_RATIO) {
            return contentHeight;
        }
        return (int) (contentWidth / LIVE_AREA_WIDTH_HEIGHT_RATIO);
    }

    /**
     * 课件区宽度
     *
     * @param activity activity 必传
     */
    public static int getCoursewareAreaWidth(Activity activity) {
        int liveWidth = getLiveAreaWidth(activity);
        // The courseware width is three quarters of the classroom width, taken from the 3/4
        // constant: 1920 gives 1440, so with height 1080 the area is 4:3.
        return (int)(liveWidth * LIVE_TEACHER_AREA_HEIGHT_WIDTH_RATIO);
    }

    /**
     * 课件区高度
     *
     * @param activity activity  必传
     */
    public static int getCoursewareAreaHeight(Activity activity) {
        return getLiveAreaHeight(activity);
    }

    /**
     * 讲师区宽度
     *
     * @param activity activity  必传
     */
    public static int getTeacherAreaWidth(Activity activity) {
        int liveWidth = getLiveAreaWidth(activity);
        // The teacher column is the width the courseware leaves: 1920 - 1440 = 480.
        return liveWidth - getCoursewareAreaWidth(activity);
    }

    /**
     * 讲师区高度
     *
     * @param activity activity  必传
     */
    public static int getTeacherAreaHeight(Activity activity) {
        // Three quarters of the teacher width: 480 gives 360.
        return (int) (getTeacherAreaWidth(activity) * LIVE_TEACHER_AREA_HEIGHT_WIDTH_RATIO);
    }

    /**
     * 评论区宽度
     *
     * @param activity activity  必传
     */
    public static int getCommentAreaWidth(Activity activity) {
        return getTeacherAreaWidth(activity);
    }

    /**
     * 评论区高度
     *
     * @param activity activity  必传
     */
    public static int getCommentAreaHeight(Activity activity) {
        int liveHeight = getLiveAreaHeight(activity);
        // The comment area fills the teacher column below the teacher area: 1080 - 360 = 720, with
        // its top at getCommentAreaMarginTop.
        return liveHeight - getTeacherAreaHeight(activity);
    }

    /**
     * 整个直播区域左边相对于屏幕当前画面区域起始X坐标
     *
     * @param activity activity 必传
     * @return 整个直播区域左边相对于屏幕当前画面区域起始X坐标
     */
    public static int getLiveAreaMarginStart(Activity activity) {
        // Centres the box horizontally by halving the leftover width: (2400 - 1920) >> 1 = 240.
        // The margins on both sides are equal, which is why getLiveAreaMarginEnd returns this same
        // value.
        return (getContentWidth(activity) - getLiveAreaWidth(activity)) >> 1;

    }

    /**
     * 整个直播区域右边相对于屏幕当前画面区域起始X坐标
     *
     * @param activity activity 必传
     * @return 整个直播区域右边相对于屏幕当前画面区域起始X坐标
     */
    public static int getLiveAreaMarginEnd(Activity activity) {
        return getLiveAreaMarginStart(activity);
    }

    /**
     * 评论区域顶边相对于直播区域顶部的Y坐标
     *
     * @param activity activity 必传
     * @return 评论区域顶边相对于直播区域顶部的Y坐标
     */
    public static int getCommentAreaMarginTop(Activity activity) {
        return getTeacherAreaHeight(activity);
    }

    /**
     * 整个直播区域顶部部距离屏幕顶部距离
     */
    public static int getLiveAreaMarginTop(Activity activity) {
        // Vertical centring margin; it is 0 when the height limits the box, as in 1080 - 1080.
        return (getContentHeight(activity) - getLiveAreaHeight(activity)) >> 1;
    }

    /**
     * 整个直播区域底部距离屏幕底部距离
     */
    public static int getLiveAreaMarginBottom(Activity activity) {
        return (getContentHeight(activity) - getLiveAreaHeight(activity)) >> 1;
    }

    /**
     * 计算PPT左
     */
    public static int getPPTLeft(Context context) {
        // Any exception, including the not-yet-measured IllegalStateException, is printed, and the
        // method returns 0, as it does for a non-Activity context.
        try {
            if (context instanceof Activity) {
                return getLiveAreaMarginStart((Activity) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算PPT右
     * @param width 无法计算时的默认值
     */
    public static int getPPTRight(Context context, int width) {
        try {
            if (context instanceof Activity) {
                // Right edge of the courseware, measured from the content's left: margin plus
                // courseware width, 240 + 1440 = 1680 in the 2400x1080 example.
                return getCoursewareAreaWidth((Activity) context) + getLiveAreaMarginStart((Activity) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }


    public static int getContentWidth(Context context ,int defaultWidth) {
        try {
            if (context instanceof Activity) {
               return getContentWidth((Activity) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultWidth;
    }

    public static int getContentHeight(Context context ,int defaultHeight) {
        try {
            if (context instanceof Activity) {
                return getContentHeight((Activity) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultHeight;
    }

    /**
     * 计算从右到PPT的距离
     * @param rightWidth 无法计算时的默认值
     */
    public static int getWidthFromRightToPPT(Context context, int rightWidth) {
        try {
            if (context instanceof Activity) {
                // Comment column plus right margin: 480 + 240 = 720, which equals the content
                // width minus getPPTRight (2400 - 1680).
                return getCommentAreaWidth((Activity) context) + getLiveAreaMarginEnd((Activity) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rightWidth;
    }
}
