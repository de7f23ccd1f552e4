/*
 * Computes a pair of RelativeLayout.LayoutParams for a host area of hostWidth by hostHeihgt pixels
 * and returns them in a LayoutParamsModel: a left (main) box and a right (secondary) box. The
 * sizes and four-sided margins place each box inside the host. Most branches pick a case by
 * comparing hostWidth*9 with hostHeihgt*16 in integers, which separates exact 16:9, wider and
 * narrower hosts without floating point. The three methods share no state. The first measures
 * already laid-out views, and the other two derive everything from the host size, with
 * computeMultiStreamLayoutParams also reading LiveSDK.templateType and the device screen size.
 */
package com.zenberix.livecore.wrapper.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.DisplayUtils;
import com.zenberix.livecore.wrapper.model.LayoutParamsModel;

/**
 * 直播布局参数计算方法
 */

public class ComputeLayoutUtil {

    /**
     * Converts the measured positions of doc and extractVideo into margins relative to the host's
     * left edge. Each child's offset is the container's left plus its left padding plus the
     * child's own left. For example, container left 0, padding 10 and doc left 20 give 30, and on
     * a 1280 host a 900-wide doc leaves 1280-30-900 = 350 on the right. Both boxes reuse the doc's
     * top offset as their bottom margin. The views must already be laid out, or every
     * getLeft/getWidth is still 0.
     */
    public static LayoutParamsModel computeTeamworkLayoutParams(int hostWidth, int hostHeihgt, View docViewContainer, View doc, View extractVideo) {
        int docMarginLeft = docViewContainer.getLeft() + docViewContainer.getPaddingLeft() + doc.getLeft();
        int docMarginRight = hostWidth - docMarginLeft - doc.getWidth();
        int docMarginTop = docViewContainer.getTop() + docViewContainer.getPaddingTop() + doc.getTop();

        LayoutParamsModel model = new LayoutParamsModel();
        model.layoutParamsLeft = new RelativeLayout.LayoutParams(doc.getWidth(), doc.getHeight());
        model.layoutParamsLeft.setMargins(docMarginLeft, docMarginTop, docMarginRight, docMarginTop);   // 计算布局时使用

        int extractLeft = docViewContainer.getLeft() + docViewContainer.getPaddingLeft() + extractVideo.getLeft();
        int extractRight = hostWidth - extractLeft - extractVideo.getWidth();
        // The right box takes the extract video's own width but the doc's height and top, so both
        // boxes line up vertically.
        model.layoutParamsRight = new RelativeLayout.LayoutParams(extractVideo.getWidth(), doc.getHeight());
        model.layoutParamsRight.setMargins(extractLeft, docMarginTop, extractRight, docMarginTop);   // 计算布局时使用
        return model;
    }

    /**
     * Branches first on LiveSDK.templateType: FLOW, TEAMWORK, and all other templates. All other
     * templates branch again on whether the device reports a large screen.
     */
    public static LayoutParamsModel computeMultiStreamLayoutParams(int hostWidth, int hostHeihgt, Context context) {
        LayoutParamsModel layoutParamsModel = new LayoutParamsModel();
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
            if (hostWidth * 9 == hostHeihgt * 16) {  //16:9
                // FLOW at exact 16:9: the left box fills the host, and a quarter-width,
                // third-height box sits over its bottom-left corner. For 1920x1080 that is 480x360
                // at top margin 720 and right margin 1440.
                int rightVideoContainerWidth = hostWidth / 4;
                int rightVideoContainerHeight = hostHeihgt / 3;

                layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(hostWidth, hostHeihgt);
                layoutParamsModel.layoutParamsLeft.setMargins(0, 0, 0, 0);    // 计算布局时使用

                layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                layoutParamsModel.layoutParamsRight.setMargins(0, hostHeihgt - rightVideoContainerHeight, hostWidth - rightVideoContainerWidth, 0); // 计算布局时使用

            } else if (hostWidth * 9 > hostHeihgt * 16) {   //宽屏
                // Wide FLOW: the left box keeps 16:9 at full height and is centred horizontally.
                // For 2400x1080 it is 1920 wide with 240 on each side. The right box is 480x360 at
                // left 240 and top 720, which puts it in the left box's bottom-left corner.
                int leftVideoContainerWidth = hostHeihgt * 16 / 9;
                int rightVideoContainerWidth = leftVideoContainerWidth / 4;
                int rightVideoContainerHeight = hostHeihgt / 3;

                layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, hostHeihgt);
                layoutParamsModel.layoutParamsLeft.setMargins((hostWidth - leftVideoContainerWidth) / 2, 0, (hostWidth - leftVideoContainerWidth) / 2, 0);    // 计算布局时使用

                layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                layoutParamsModel.layoutParamsRight.setMargins((hostWidth - leftVideoContainerWidth) / 2, hostHeihgt - rightVideoContainerHeight, (hostWidth - leftVideoContainerWidth) / 2 + (leftVideoContainerWidth - rightVideoContainerWidth), 0); // 计算布局时使用
            } else { //窄屏
                // Narrow FLOW: the left box spans the width at 16:9 and is centred vertically. For
                // 1080x1920 it is 607 high with a top margin of 656. The 270x202 right box gets a
                // top margin of 607-202+656 = 1061, which puts it at the left box's bottom-left
                // corner.
                int leftVidoesContainerheight = hostWidth * 9 / 16;
                int rightVideoContainerWidth = hostWidth / 4;
                int rightVideoContainerHeight = leftVidoesContainerheight / 3;

                layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(hostWidth, leftVidoesContainerheight);
                layoutParamsModel.layoutParamsLeft.setMargins(0, (hostHeihgt - leftVidoesContainerheight) / 2, 0, (hostHeihgt - leftVidoesContainerheight) / 2);    // 计算布局时使用

                layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                layoutParamsModel.layoutParamsRight.setMargins(0, leftVidoesContainerheight - rightVideoContainerHeight + (hostHeihgt - leftVidoesContainerheight) / 2, hostWidth - rightVideoContainerWidth, (hostHeihgt - leftVidoesContainerheight) / 2); // 计算布局时使用
            }
        } else if (LiveSDK.templateType == LPConstants.ClassTemplateType.TEAMWORK) {
            // TEAMWORK only fills the model for an exact 16:9 host, so other ratios return the
            // model without either box assigned here. The 5dp gap is in pixels for the current
            // density.
            int magriin = DisplayUtils.dip2px(context, 5.0f);
            if (hostWidth * 9 == hostHeihgt * 16) {
                // The left box is full height minus two gaps, at 4:3. The right box takes the
                // width left after three gaps, also at 4:3. At 1920x1080 with a 15px gap this
                // gives a left box of 1400x1050 and a right box of 475x356.
                int leftVideosContainerHeight = hostHeihgt - magriin * 2;   //左边视频容器高度
                int leftVideosContainerWidth = leftVideosContainerHeight * 4 / 3;   //左边视频宽度

                int rightVideoContainerWidth = hostWidth - leftVideosContainerWidth - magriin * 3;
                int rightVideosContainerHeight = rightVideoContainerWidth * 3 / 4;

                layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideosContainerWidth, leftVideosContainerHeight);
                layoutParamsModel.layoutParamsLeft.setMargins(0, 0, rightVideoContainerWidth + magriin, 0);    // 计算布局时使用
                layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideosContainerHeight);
                layoutParamsModel.layoutParamsRight.setMargins(leftVideosContainerWidth + magriin, 0, 0, leftVideosContainerHeight - rightVideosContainerHeight); // 计算布局时使用
            }
        } else {
            // The masked screenLayout size is compared with >=, so both LARGE and XLARGE devices
            // take the large-screen layout.
            if ((context.getResources().getConfiguration().screenLayout & Configuration
                    .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {//大屏设备
                // Large screens: the left box takes three quarters of the width at 16:9, and the
                // right box takes one quarter at 4:3 (W*3/16). For W=2048 these are 1536x1152 and
                // 512x384. The left box is centred vertically, and the right box is pinned to the
                // top-right corner.
                int leftVideoContainerWidth = hostWidth * 3 / 4;
                int leftVideoContainerHeight = hostWidth * 9 / 16;
                int rightVideoContainerWidth = hostWidth / 4;
                int rightVideoContainerHeight = hostWidth * 3 / 16;

                layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, leftVideoContainerHeight);
                layoutParamsModel.layoutParamsLeft.setMargins(0, (hostHeihgt - leftVideoContainerHeight) / 2, rightVideoContainerWidth, (hostHeihgt - leftVideoContainerHeight) / 2);    // 计算布局时使用

                layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth, 0, 0, hostHeihgt - rightVideoContainerHeight); // 计算布局时使用

            } else {
                if (hostWidth * 9 == hostHeihgt * 16) {  //16:9
                    // Small screen at 16:9: the left box is 4:3 at full height, and the right box
                    // is a quarter of the width and a third of the height, at the top right. For
                    // 1920x1080: 1440x1080 and 480x360.
                    int rightVideoContainerHeight = hostHeihgt / 3;
                    int leftVideoContainerWidth = rightVideoContainerHeight * 4;

                    int rightVideoContainerWidth = hostWidth / 4;

                    layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, hostHeihgt);
                    layoutParamsModel.layoutParamsLeft.setMargins(0, 0, rightVideoContainerWidth, 0);    // 计算布局时使用

                    layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                    layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth, 0, 0, hostHeihgt - rightVideoContainerHeight); // 计算布局时使用
                } else if (hostWidth * 9 > hostHeihgt * 16) {   //宽屏
                    // The left box is 4:3 at full height. Dividing by 3 first truncates, so the
                    // width is a multiple of 4.
                    int leftVideoContainerWidth = hostHeihgt / 3 * 4;
                    layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, hostHeihgt);
                    double d = hostHeihgt * 0.43;
                    // Checks whether a right box d high at 4:3 still fits beside the left box. If
                    // not, the right box shrinks to the leftover width with a 4:3 height and is
                    // pinned to the right edge. If it fits, both boxes are centred as a group. For
                    // 2400x1080: the left box is 1440, d is 464.4, and 619+1440 <= 2400. The right
                    // box is then 618x464, the side gap is (2400-618-1440)/2 = 171, the left box's
                    // margins are 171 and 789, and the right box starts at 1611.
                    if (d / 3 * 4 + leftVideoContainerWidth > hostWidth) {
                        int rightVideoContainerWidth1 = hostWidth - leftVideoContainerWidth;
                        int rightVideoContainerHeight1 = rightVideoContainerWidth1 * 3 / 4;

                        layoutParamsModel.layoutParamsLeft.setMargins(0, 0, rightVideoContainerWidth1, 0);    // 计算布局时使用
                        layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth1, rightVideoContainerHeight1);
                        layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth, 0, 0, hostHeihgt - rightVideoContainerHeight1); // 计算布局时使用
                    } else {
                        int rightVideoContainerHeight = (int) d;
                        int rightVideoContainerWidth = rightVideoContainerHeight * 4 / 3;

                        layoutParamsModel.layoutParamsLeft.setMargins((hostWidth - rightVideoContainerWidth - leftVideoContainerWidth) / 2, 0, (hostWidth - rightVideoContainerWidth - leftVideoContainerWidth) / 2 + rightVideoContainerWidth, 0);
                        layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                        layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth + (hostWidth - rightVideoContainerWidth - leftVideoContainerWidth) / 2, 0, (hostWidth - rightVideoContainerWidth - leftVideoContainerWidth) / 2, hostHeihgt - rightVideoContainerHeight); // 计算布局时使用

                    }
                } else {    //窄屏

                    // Narrow small screen: the right box has a fixed 167dp width at 4:3. The left
                    // box fills the rest of the width at 4:3 and is centred vertically. The right
                    // box stays at the top right.
                    int rightVideoContainerWidth = DisplayUtils.dip2px(context, 167.0f);
                    int rightVideoContainerHeight = rightVideoContainerWidth / 4 * 3;

                    int leftVideoContainerWidth = hostWidth - rightVideoContainerWidth;
                    int leftVideoContainerHeight = leftVideoContainerWidth / 4 * 3;

                    layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
                    layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth, 0, 0, hostHeihgt - rightVideoContainerHeight);   // 计算布局时使用

                    layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, leftVideoContainerHeight);
                    layoutParamsModel.layoutParamsLeft.setMargins(0, (hostHeihgt - leftVideoContainerHeight) / 2, rightVideoContainerWidth, (hostHeihgt - leftVideoContainerHeight) / 2);   // 计算布局时使用
                }
            }
        }
        return layoutParamsModel;
    }


    public static LayoutParamsModel computeLayoutParams(int hostWidth, int hostHeihgt, Context context) {
        LayoutParamsModel layoutParamsModel = new LayoutParamsModel();
        // Ratio-only layout with no template or screen-size checks. At exact 16:9 no margins are
        // set, so they stay at the LayoutParams default of zero. The left box is 4:3 at full
        // height, and the right box is a quarter of the width by a third of the height.
        if (hostWidth * 9 == hostHeihgt * 16) {  //16:9
            int rightVideoContainerHeight = hostHeihgt / 3;
            int leftVideoContainerWidth = rightVideoContainerHeight * 4;

            int rightVideoContainerWidth = hostWidth / 4;

            layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, hostHeihgt);
            layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);

        } else if (hostWidth * 9 > hostHeihgt * 16) {   //宽屏
            // Wide: the left box is 4:3 at full height, and the right box is a third of the left
            // box's width and a third of the host's height. The pair is centred horizontally and
            // top-aligned. For 2400x1080 the boxes are 1440 and 480x360, with 240 of space on each
            // side, so the right box starts at 1680.
            int leftVideoContainerWidth = hostHeihgt * 4 / 3;
            int rightVideoContainerHeight = hostHeihgt / 3;
            int rightVideoContainerWidth = leftVideoContainerWidth / 3;

            layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, hostHeihgt);
            layoutParamsModel.layoutParamsLeft.setMargins((hostWidth - leftVideoContainerWidth - rightVideoContainerWidth) / 2, 0, (hostWidth - leftVideoContainerWidth - rightVideoContainerWidth) / 2 + rightVideoContainerWidth, 0);

            layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
            layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth + (hostWidth - leftVideoContainerWidth - rightVideoContainerWidth) / 2, 0, (hostWidth - leftVideoContainerWidth - rightVideoContainerWidth) / 2, 0);
        } else {    //窄屏
            // Narrow: the two boxes split the width 3:1 and both keep 4:3. They share the left
            // box's vertically centred top margin. For 1080x1920 the boxes are 810x607 and
            // 270x202, the top margin is 656, and the right box's bottom margin is 1920-656-202 =
            // 1062.
            int leftVideoContainerWidth = hostWidth * 3 / 4;
            int leftVideoContainerHeight = leftVideoContainerWidth * 3 / 4;

            int rightVideoContainerWidth = hostWidth / 4;
            int rightVideoContainerHeight = rightVideoContainerWidth * 3 / 4;

            layoutParamsModel.layoutParamsLeft = new RelativeLayout.LayoutParams(leftVideoContainerWidth, leftVideoContainerHeight);
            layoutParamsModel.layoutParamsLeft.setMargins(0, (hostHeihgt - leftVideoContainerHeight) / 2, rightVideoContainerWidth, (hostHeihgt - leftVideoContainerHeight) / 2);   // 计算布局时使用

            layoutParamsModel.layoutParamsRight = new RelativeLayout.LayoutParams(rightVideoContainerWidth, rightVideoContainerHeight);
            layoutParamsModel.layoutParamsRight.setMargins(leftVideoContainerWidth, (hostHeihgt - leftVideoContainerHeight) / 2, 0, hostHeihgt - (hostHeihgt - leftVideoContainerHeight) / 2 - rightVideoContainerHeight); // 计算布局时使用
        }
        return layoutParamsModel;
    }
}
