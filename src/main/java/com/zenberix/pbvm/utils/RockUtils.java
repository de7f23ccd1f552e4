/*
 * Fetches the Wz_Player_Dov toggle asynchronously from the remote toggle client. The outcome is
 * recorded both in the static isDovPlayerOpen flag and in the private "rock_Info"
 * SharedPreferences under the key "isDovPlayerOpen". Until the callback fires, the flag reads
 * false, so callers that check it early see the closed state.
 */
package com.zenberix.pbvm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtavan.rock.http.pojo.Toggle;
import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.live.infs.log.rock.RockToggleName;
import com.zenberix.live.infs.log.rock.SimpleToggleCallBack;

public class RockUtils {

    public static boolean isDovPlayerOpen = false;

    /**
     * 获取服务器开关
     */
    public static void initWzPlayerDovSwitch(Context applicationContext) {
        Rock.INSTANCE.getAsyncToggle(RockToggleName.Wz_Player_Dov, new SimpleToggleCallBack() {
            @Override public void onSuccess(Toggle toggle) {
                if (toggle.isAllow()) {
                    Log.d("rock", "onSuccess: true");
                    isDovPlayerOpen = true;
                    //此处开关已打开，做开关打开时的逻辑
                    SharedPreferences.Editor editor =  applicationContext.getSharedPreferences("rock_Info", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isDovPlayerOpen",true);
                    editor.apply();
                } else {
                    Log.d("rock", "onSuccess: false");
                    isDovPlayerOpen = false;
                    SharedPreferences.Editor editor =  applicationContext.getSharedPreferences("rock_Info", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isDovPlayerOpen",false);
                    editor.apply();
                    //开关没有打开，做开关关闭的逻辑
                }
            }
        });
    }

}
