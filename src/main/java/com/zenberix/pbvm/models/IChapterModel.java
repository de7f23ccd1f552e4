/*
 * Describes a chapter by its index and title, with a replaceable list of video-info parameter
 * objects.
 */
package com.zenberix.pbvm.models;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

import java.util.List;

public interface IChapterModel {
    int getIndex();
    String getTitle();
    List<IVideoInfoParams> getParamsLists();
    void setParamsLists(List<IVideoInfoParams> videoInfoParams);
}
