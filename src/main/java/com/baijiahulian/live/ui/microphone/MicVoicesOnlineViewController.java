/*
 * Binds media and active-user models into item_online_voice_layout views for the online voice
 * panel, on top of the pooled child management of BaseViewGroupController. Each bind applies skin
 * colors, a circular avatar, a shortened name and a group label. When a presenter with a player is
 * set, each bind also restarts that user's playback. The label comes from getGroupName, which
 * reads the state given through setGroupModel, setSubClassInfo and setClientType, so those setters
 * should run before items are added. Views are tagged by user id.
 */
package com.baijiahulian.live.ui.microphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.micpresenter.MicUpContract;
import com.baijiahulian.live.ui.utils.SkinAnalysisEngine;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.SoundWaveView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.wrapper.LPPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MicVoicesOnlineViewController extends BaseViewGroupController<IMediaModel> {
    private Context mContext;
    private MicUpContract.Presenter presenter;
    private LPGroupMapModel lpGroupMapModel;
    private LiveSDKWithUI.LPRoomParam param;
    /**
     * When false and the room parameters carry a course summary, getGroupName takes the label from
     * that summary instead of the group map.
     */
    private boolean isParentRoom;
    // 用户小班信息
    private Map<String, LiveSDKWithUI.LPSubClassInfo> mSubClassInfos = new HashMap<>();
    /**
     * The client type to use when setClientType is never called. With Gsx the group label is left
     * blank.
     */
    private LiveSDKWithUI.LPClientType clientType = LiveSDKWithUI.LPClientType.Gaotu;

    public MicVoicesOnlineViewController(Context context, ViewGroup mView) {
        super(mView);
        this.mContext = context;
    }

    public void setSubClassInfo(Map<String, LiveSDKWithUI.LPSubClassInfo> subClassInfoMap) {
        if (subClassInfoMap != null) {
            // Entries are copied into this controller's own map, and a null argument keeps the
            // current entries instead of clearing them.
            mSubClassInfos.clear();
            mSubClassInfos.putAll(subClassInfoMap);
        }
    }

    public void setPlayer(MicUpContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View bindView(View cache, ViewGroup parent, IMediaModel object) {

        // With no pooled view, the layout is inflated and a holder is stored in the plain view
        // tag. A pooled view reuses its holder, which assumes it was first built here.
        CacheViewHolder holder = null;
        View rootView = cache;
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.item_online_voice_layout, parent, false);
            holder = new CacheViewHolder();
            holder.mUserIcon = (ImageView) rootView.findViewById(R.id.voice_online_user_icon);
            holder.mUserName = (TextView) rootView.findViewById(R.id.voice_online_user_name);
            holder.mUserTeacher = (TextView) rootView.findViewById(R.id.voice_online_user_class_teacher);
            holder.mSoundWaveView = (SoundWaveView) rootView.findViewById(R.id.voice_online_user_sound_wave_view);
            holder.micVolumeView = (MicVolumeView) rootView.findViewById(R.id.voice_online_mic_volume_view);
            rootView.setTag(holder);
        } else {
            holder = (CacheViewHolder) rootView.getTag();
        }

        // Colors are reapplied on every bind, so reused views pick up the current skin. Each color
        // id is looked up through SkinAnalysisEngine from a tag string and a default color
        // resource.
        holder.mSoundWaveView.setProgressBgColor(getResColor(mContext, SkinAnalysisEngine.getResourceId(getResString(mContext, R.string.tag_live_mic_voice_wave_bg_color), R.color.live_gray_250)));
        holder.mSoundWaveView.setProgressColor(getResColor(mContext, SkinAnalysisEngine.getResourceId(getResString(mContext, R.string.tag_live_mic_voice_wave_progress_color), R.color.live_mic_wave_green)));
        holder.micVolumeView.setPaintColor(SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_below_shake_color),
                SkinManager.getInstance().getColor(R.color.live_sk_voice_speak_other_mic_shake_color));
        SkinAnalysisEngine.setTextColor(mContext, holder.mUserName);
        SkinAnalysisEngine.setTextColor(mContext, holder.mUserTeacher);
        onBindViewHolder(holder, object);
        return rootView;
    }

    private int getResColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    private String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    @Override
    protected String getViewTag(IMediaModel object) {
        // The user id becomes the tag that later lookups match, and a model without a user yields
        // null.
        if (object != null && object.getUser() != null) {
            return object.getUser().getUserId();
        }
        return null;
    }

    public void setGroupModel(LPGroupMapModel lpGroupMapModel, LiveSDKWithUI.LPRoomParam param, boolean isParentRoom) {
        this.lpGroupMapModel = lpGroupMapModel;
        this.param = param;
        this.isParentRoom = isParentRoom;
    }

    public String getGroupName(String groupId) {
        if (lpGroupMapModel == null) {
            return "";
        }
        if (clientType == LiveSDKWithUI.LPClientType.Gsx) {
            return "";
        }
        // In a child room with a course summary, the label is the text before the first 班, so
        // "A班B" gives "A".
        if (!isParentRoom && param != null && param.lPExtraInfo != null && !TextUtils.isEmpty(param.lPExtraInfo.courseSummary)) {
            String[] subClassNames = param.lPExtraInfo.courseSummary.split("班");
            return subClassNames[0];
        } else {
            // Otherwise scans the group map for entries whose value equals groupId and whose key
            // has a sub-class record. If several match, the last one in iteration order wins, and
            // no match gives an empty string.
            Set<Map.Entry<String, String>> entrySet = lpGroupMapModel.groupInfo.entrySet();
            String groupName = "";
            for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> next = iterator.next();
                String value = next.getValue();
                String key = next.getKey();
                if (mSubClassInfos != null && mSubClassInfos.get(key) != null && value.equals(groupId)) {
                    groupName = mSubClassInfos.get(key).teacherName;
                }
            }
            return groupName;
        }
    }

    private void onBindViewHolder(CacheViewHolder holder, IMediaModel item) {
        if (item == null || item.getUser() == null) {
            return;
        }
        // The avatar is loaded with Glide and cropped to a circle into the icon view.
        Glide.with(mContext).asDrawable().load(item.getUser().getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.mUserIcon);
        holder.mUserName.setText(MicHelper.dealWithLengthName(item.getUser().getName()));
        String groupName = "";
        // The group id is read from the model itself or from its user, depending on the concrete
        // type. Any other IMediaModel type keeps an empty label and falls through to the default.
        if (item instanceof LPResRoomActiveUserModel) {
            groupName = getGroupName(((LPResRoomActiveUserModel) item).groupId);
        } else if (item instanceof LPMediaModel) {
            groupName = getGroupName(((LPMediaModel) item).user.groupId);
        }
        if (TextUtils.isEmpty(groupName)) {
            // Fixed default label used whenever no group name was found.
            groupName = "高途老师";
        }
        if (clientType == LiveSDKWithUI.LPClientType.Gsx) {
            holder.mUserTeacher.setText("");
        } else {
            // The group name is shortened the same way as the user name before it fills the format
            // string.
            holder.mUserTeacher.setText(String.format(mContext.getString(R.string.live_mic_teacher_diff_format_voice), MicHelper.dealWithLengthName(groupName)));
        }

        if (presenter != null) {
            LPPlayer player = presenter.getPlayer();
            if (player == null) return;
            // Closes this user's playback on every bind, then reopens audio only when isAudioOn is
            // true.
            player.playAVClose(item.getUser().getUserId());
            if (item.isAudioOn()) {
                player.playAudio(item.getUser().getUserId());
            }
        }
    }

    @Override
    public void recycle() {
        // Clears the base parent and pool first, then drops the context, presenter and sub-class
        // map held here.
        super.recycle();
        mSubClassInfos = null;
        mContext = null;
        presenter = null;
    }

    @Override
    public void updateAllViews(List<IMediaModel> list) {

    }

    /**
     * Holds the child views found in one inflated item, so a reused view needs no further
     * findViewById calls.
     */
    private static class CacheViewHolder {
        ImageView mUserIcon;
        TextView mUserName;
        TextView mUserTeacher;
        SoundWaveView mSoundWaveView;
        MicVolumeView micVolumeView;
    }

    /**
     * Affects only views bound after the call, so labels that are already shown are not refreshed.
     */
    public void setClientType(LiveSDKWithUI.LPClientType clientType) {
        this.clientType = clientType;
    }

}
