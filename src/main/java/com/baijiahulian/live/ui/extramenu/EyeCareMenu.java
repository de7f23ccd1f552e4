/*
 * A switch-style settings entry for eye-care mode: it starts from the flag passed in, flips it on
 * each switch click, tells the listener the new state and saves it to shared preferences under the
 * IS_EYE_CARE key, so the next menu can be built from the saved value.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.zenberix.livecore.context.LPConstants;

public class EyeCareMenu extends BaseMenu{

    private boolean isSelect;

    public EyeCareMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    int getMenuIconId() {
        return R.drawable.live_ic_eye_care;
    }

    @Override
    int getSelectMenuIconId() {
        return R.drawable.live_ic_eye_care_open;
    }

    @Override
    boolean isSelect() {
        return isSelect;
    }

    @Override
    public int getType() {
        return SettingItemType.With_Switch_Button.getType();
    }

    @Override
    public void clickSwitch() {
        // Without a listener the click is ignored, and the state neither flips nor gets saved.
        if (mListener != null) {
            isSelect = !isSelect;
            mListener.onEyeCareStateChange(isSelect);
            SharedPreferencesUtil.getInstance().putData(mContext, LPConstants.SPKey.IS_EYE_CARE.getSpKey(), isSelect);
        }
    }

    @Override
    public void clickMenu() {

    }

    @Override
    String getMenuTitle() {
        return "护眼模式";
    }
}
