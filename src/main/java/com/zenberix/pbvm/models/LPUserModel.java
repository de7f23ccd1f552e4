/*
 * User parsed from JSON and identified only by its id. equals and hashCode both depend on userId
 * alone, so two objects with the same id count as one user in sets and maps even when their names
 * or avatars differ. setUser and newLPUserModel copy the six profile fields from another user into
 * this class.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

/**
 * 描述：根据id信令下添加的认为是一个user，
 * 主要其字段含义随着user的类型会有不同，学生返回的是老师，老师返回的是学生
 */
public class LPUserModel implements IUserModel {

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

    public LPUserModel() {
    }

    /**
     * Overwrites all six fields with those of u, so this object takes on u's identity as well as
     * its profile.
     */
    public void setUser(LPUserModel u) {
        this.userId = u.userId;
        this.number = u.number;
        this.type = u.type;
        this.name = u.name;
        this.avatar = u.avatar;
        this.endType = u.endType;
    }

    public LPUserModel(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        // userId must be non-null here, and likewise in hashCode. Any object that is not an
        // LPUserModel is unequal.
        if (obj instanceof LPUserModel) {
            return userId.equals(((LPUserModel) obj).userId);
        }
        return false;
    }

    /**
     * Builds a new LPUserModel by reading each getter of any IUserModel, which gives that user the
     * id-based equality of this class.
     */
    public static LPUserModel newLPUserModel(IUserModel iUserModel) {
        LPUserModel lpUserModel = new LPUserModel(iUserModel.getUserId());
        lpUserModel.type = iUserModel.getType();
        lpUserModel.name = iUserModel.getName();
        lpUserModel.number = iUserModel.getNumber();
        lpUserModel.avatar = iUserModel.getAvatar();
        lpUserModel.endType = iUserModel.getEndType();
        return lpUserModel;
    }

    @Override
    public int hashCode() {
        // Derived from userId only, so objects equal under equals always hash the same.
        return userId.hashCode() * 31;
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
     * Returns this same instance rather than a copy.
     */
    public LPUserModel getUser() {
        return this;
    }
}
