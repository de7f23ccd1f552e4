/*
 * User model read by Gson that implements IUserModel with null-safe getters. Identity rests on
 * userId alone: equals and hashCode both use it, so two models with the same id but different
 * names are equal. setUser and newLPUserModel copy user fields from another model.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPUserModel implements IUserModel {

    @SerializedName("id")
    public String userId;
    @SerializedName("status")
    public LPConstants.LPUserState status;

    /**
     * Compares userId alone; any argument that is not an LPUserModel, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LPUserModel) {
            LPUserModel lpUserModel = (LPUserModel) obj;
            return userId.equals(lpUserModel.userId);
        }
        return false;
    }

    /**
     * Copies every field except teamId from user into this instance.
     */
    public void setUser(LPUserModel user) {
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
        this.status = user.status;
        this.actualName = user.actualName;
    }

    /**
     * Builds a new model through the interface getters. A null field in an LPUserModel source
     * therefore arrives as that getter's default, e.g. an empty name or the Student type. status
     * and teamId are not copied.
     */
    public static LPUserModel newLPUserModel(IUserModel user) {
        LPUserModel newUser = new LPUserModel(user.getUserId());
        newUser.type = user.getType();
        newUser.name = user.getName();
        newUser.number = user.getNumber();
        newUser.avatar = user.getAvatar();
        newUser.endType = user.getEndType();
        newUser.actualName = user.getActualName();
        return newUser;
    }

    /**
     * Derived from userId only, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return userId.hashCode() * 31;
    }

    @Override
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    @Override
    public String getNumber() {
        return number == null ? "" : number;
    }

    /**
     * A missing type reads as Student.
     */
    @Override
    public LPConstants.LPUserType getType() {
        return type == null ? LPConstants.LPUserType.Student : type;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    @Override
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    @Override
    public String getActualName() {
        return actualName == null ? "" : actualName;
    }

    /**
     * Unlike the other getters, returns null when no end type was set.
     */
    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    @SerializedName("number")
    public String number;
    @SerializedName("type")
    public LPConstants.LPUserType type;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("actual_name")
    public String actualName;
    @SerializedName("end_type")
    public LPConstants.LPEndType endType;
    /**
     * Read from the avatar_id key.
     */
    @SerializedName("avatar_id")
    public String teamId;

    public LPUserModel() {
    }

    public LPUserModel(String userId) {
        this.userId = userId;
    }

    /**
     * Returns this instance itself, not a copy.
     */
    public LPUserModel getUser() {
        return this;
    }
}
