/*
 * Gson-mapped model of a mission and its ordered points, each with a time, sort order and labels.
 */
package com.zenberix.playback.model;

import com.google.gson.annotations.SerializedName;

public class KnowLedgeModel {

  @SerializedName("missionId")
  public String missionId;
  @SerializedName("pointInfoDTOList")
  public PointInfoDTO[] pointInfoDTOList;


  public static class PointInfoDTO {
    @SerializedName("missionPointId")
    public String missionPointId;
    /**
     * The JSON key "time" fills startTime.
     */
    @SerializedName("time")
    public int startTime;
    /**
     * Has no annotation, so Gson maps it under its field name, endTime.
     */
    public int endTime;
    @SerializedName("pointSort")
    public int pointSort;
    @SerializedName("labelInfoDTOList")
    public LabelInfoDTOList[] labelInfoDTOList;

    /**
     * Also has no annotation and keeps false when the JSON lacks it; it holds a local selection
     * flag.
     */
    public boolean isSelect = false;
  }

  public static class LabelInfoDTOList {
    @SerializedName("labelId")
    public String labelId;
    @SerializedName("labelName")
    public String labelName;
  }
}
