/*
 * Keeps a list of knowledge points in step with video playback. selectKnowledge marks a tapped
 * point, posts its start time for the player to seek to, and pauses tracking. onVideoSeekComplete
 * resumes tracking, and updateKnowledgePosition then selects the point whose time range holds the
 * playing position. Observers get each change through LiveData.
 */
package com.zenberix.playback.flow.knowledge

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zenberix.playback.util.PBActionStatistics
import java.util.HashMap

class KnowLedgeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        const val TAG = "KnowLedge"
    }


    val mDataGetLiveData = MutableLiveData<KnowLedgeModel>()
    val mVideoSeekLiveData = MutableLiveData<Int>()
    var mItemChangeLiveData = MutableLiveData<PointInfoDTO>()
    /**
     * False from selectKnowledge until onVideoSeekComplete, so positions reported during a seek
     * cannot move the selection away from the tapped point.
     */
    var isSeekComplete = true
    var mVideoDuration = 0
    var mSelectedPoint: PointInfoDTO? = null
    var mSelectedStartTime = 0

    fun selectKnowledge(item: PointInfoDTO) {
        isSeekComplete = false
        mSelectedStartTime = item.startTime
        // Clears the flag on the previously published point before setting the new one, so tapping
        // the same item twice leaves it selected.
        mItemChangeLiveData.value?.isSelect = false
        item.isSelect = true
        mVideoSeekLiveData.postValue(item.startTime)
        mSelectedPoint = item
        var reportParams = HashMap<String, String>()
        reportParams["point_id"] = item.missionPointId ?: ""
        reportParams["point_name"] = item.name
        PBActionStatistics.getInstance().onClickReportParams(getApplication(), reportParams , "7647784989648896")
    }

    fun getKnowLedgeList(roomNumber: String? = null, sessionId: String? = null) {

        // Re-publish the cached data so observers receive it again
        mDataGetLiveData.value?.let {
            mDataGetLiveData.postValue(mDataGetLiveData.value)
        }
    }

    fun updateKnowledgePosition(currentTime: Int, videoDuration: Int) {
        mVideoDuration = videoDuration
        if (!isSeekComplete) {
            return
        }
        // Selection time follows the playing position, also back after a seek to an earlier time.
        mSelectedStartTime = currentTime
        if (!mDataGetLiveData.hasActiveObservers()) {
            return
        }
        mDataGetLiveData.value?.pointInfoDTOList?.forEachIndexed { index, pointInfoDTO ->
            // The last point lasts until the end of the video
            if (index == mDataGetLiveData.value?.pointInfoDTOList!!.size - 1) {
                pointInfoDTO.endTime = mVideoDuration
            }

            // The range is half-open: with startTime 30 and endTime 60, position 45 selects the
            // point and 60 does not. Every matching point is posted.
            if (mSelectedStartTime >= pointInfoDTO.startTime &&
                mSelectedStartTime < pointInfoDTO.endTime) {
                pointInfoDTO.isSelect = true
                mItemChangeLiveData.postValue(pointInfoDTO)
            } else {
                pointInfoDTO.isSelect = false
            }
        }
    }

    fun onVideoSeekComplete(currentPosition: Int) {
        isSeekComplete = true
        // Republishes the point chosen in selectKnowledge, which is null if nothing was chosen
        // yet.
        mItemChangeLiveData.postValue(mSelectedPoint)
    }

    /**
     * Joins pointSort, a dot and the label names with "&": pointSort 3 with labels A and B gives
     * "3.A&B", and a null list gives "3.". The result is also stored in name.
     */
    private fun buildName(pointInfoDTO: PointInfoDTO): String {
        val size = if (pointInfoDTO.labelInfoDTOList != null) {
            pointInfoDTO.labelInfoDTOList?.size!!
        } else {
            0
        }
        val name = StringBuilder()
        name.append(pointInfoDTO.pointSort)
            .append(".")
        for (i in 0 until size) {
            name.append(pointInfoDTO.labelInfoDTOList!![i].labelName)

            if (i < size - 1) {
                name.append("&")
            }
        }

        pointInfoDTO.name = name.toString()
        return name.toString()
    }
}
