/*
 * Serializable wrapper that lets a list of video info parameters be stored in a Bundle.
 */
package com.valravia.weishi.playback;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

import java.io.Serializable;
import java.util.List;

public class IVideoInfoParamList implements Serializable {

    public List<IVideoInfoParams> items;
}
