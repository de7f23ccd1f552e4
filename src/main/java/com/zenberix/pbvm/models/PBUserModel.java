/*
 * Chat user parsed from JSON, with a group id and status on top of the usual profile fields.
 * equals and hashCode depend only on userId, so objects with the same id are treated as one user
 * in sets and maps even if their other fields differ.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

/**
 * 描述：根据id信令下添加的认为是一个user，
 * 主要其字段含义随着user的类型会有不同，学生返回的是老师，老师返回的是学生
 */
public class PBUserModel implements IPBUserModel {

    @SerializedName("id")
    public String userId;

    @SerializedName("number")
    public String number;

    @SerializedName("type")
    public LPConstants.LPUserType type;

    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("end_type")
    public LPConstants.LPEndType endType;

    @SerializedName("group")
    public int groupId;

    @SerializedName("status")
    public int status;

    public PBUserModel() {
    }

    /**
     * Copies id, number, type, name, avatar and end type from u. groupId and status keep their
     * current values.
     */
    public void setUser(PBUserModel u){
        this.userId = u.userId;
        this.number = u.number;
        this.type = u.type;
        this.name = u.name;
        this.avatar = u.avatar;
        this.endType = u.endType;
    }

    public PBUserModel(String userId){
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        // userId must be non-null here and in hashCode. Objects that are not PBUserModel are never
        // equal.
        if(obj instanceof PBUserModel){
            return userId.equals(((PBUserModel)obj).userId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends on userId only, which keeps it consistent with equals.
        return userId.hashCode()*31;
    }
    /**
     * 用户id
     */
    public String getUserId() {
        return userId;
    }
    /**
     * 用户number
     */
    public String getNumber() {
        return number;
    }

    /**
     * 用户角色
     */
    public LPConstants.LPUserType getType() {
        return type;
    }

    /**
     * 用户昵称
     */
    public String getName() {
        return name;
    }
    /**
     * 用户头像
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * 用户的终端类型Android,ios,web,pc
     */
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    /**
     * Returns this instance itself.
     */
    public PBUserModel getUser() {
        return this;
    }
}
