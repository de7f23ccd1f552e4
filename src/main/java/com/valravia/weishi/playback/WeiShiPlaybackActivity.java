/*
 * Hosts a landscape playback screen that inflates a PlaybackView and attaches it to the shared
 * playback engine singleton. The engine's parameter list is saved into the Bundle, and on
 * recreation it is fed back to the engine and loaded before the view attaches. The view's network
 * detection requests are answered with a fixed result. Permission results are forwarded to the
 * view as a custom play event.
 */
package com.valravia.weishi.playback;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.valravia.android.zenberix_dynamic_skin.base.BaseDynamicHookActivity;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.R;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.LPDetectResultModel;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnDetectResultCallBack;
import com.zenberix.wzzbvideoplayer.listeners.OnNetworkDetectListener;

public class WeiShiPlaybackActivity extends BaseDynamicHookActivity {

    /**
     * 回放view
     */
    private PlaybackView playbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().attach(this);
        setContentView(R.layout.activity_g_t_playback);
        playbackView = findViewById(R.id.ac_g_t_playback);
        // Forces sensor-driven landscape, so rotating the device only flips between the two
        // landscape sides.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.d("savedInstanceState", savedInstanceState == null ? "null" : "nonull");
        if (savedInstanceState != null) {
            // On recreation the engine gets the saved list, then the application, then load, all
            // before attachPlaybackEngine runs below.
            ZenbeRixPlayBackEngine.getInstance().setDataSet(((IVideoInfoParamList) savedInstanceState.getSerializable("iVideoInfoParamList")).items);
            ZenbeRixPlayBackEngine.getInstance().setApplication(getApplication());
            ZenbeRixPlayBackEngine.getInstance().load();
        }
        playbackView.attachPlaybackEngine();
        // Every detection request, whatever its url, is answered at once with the same error code
        // and message.
        playbackView.setOnNetworkDetectListener(new OnNetworkDetectListener() {
            @Override
            public void getDetectResult(String url, String s1, OnDetectResultCallBack callBack) {
                // 返回固定的检测结果
                LPDetectResultModel model = new LPDetectResultModel();
                model.errorCode = "123";
                model.errorMsg = "dadaf";
                callBack.detectResult(model);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackView.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IVideoInfoParamList iVideoInfoParamList = new IVideoInfoParamList();
        // Snapshots the engine's current parameters under the same key that onCreate reads back.
        iVideoInfoParamList.items = ZenbeRixPlayBackEngine.getInstance().getParams();
        outState.putSerializable("iVideoInfoParamList", iVideoInfoParamList);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /*需要三个参数   -50017 字符码是这个  三个参数如下*/
        Bundle bundle = BundlePool.obtain();
        // The three values are packed into a pooled bundle under fixed keys; the int grant results
        // go under the key string_data1.
        bundle.putStringArray("string_data", permissions);
        bundle.putInt("int_data", requestCode);
        bundle.putIntArray("string_data1", grantResults);
        // Guards against a result arriving while playbackView is still unset.
        if (playbackView != null) {
            playbackView.onPlayEvent(UIEventKey.CUSTOM_CODE_RESULT_PERMISSION, bundle);
        }
    }
}
