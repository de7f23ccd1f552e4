/*
 * Gson maps one attending student's icon, name and current-student flag from JSON keys that differ
 * from the Kotlin property names.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AttendanceStudentInfo(
    @SerializedName("attendanceStudentIcon")
    var studentIcon: String,
    @SerializedName("attendanceStudentName")
    var studentName: String,
    @SerializedName("isCurrentStudent")
    var isCurrentStudent: Boolean
)
