/*
 * Runs the read-aloud screen. It checks microphone permission through the presenter, then either
 * publishes audio through the live room or records locally with AudioRecordUnit, and attaches a
 * 20-bar BarGraphRenderer to the VisualizerView. One StartTalkCallBack instance links these parts:
 * the recorder thread pushes PCM through inputByte, and the renderer reports first sound and
 * silence, which change the prompt text and trigger usage reports. Lag notices replace the prompt
 * for two seconds, and onDestroy stops publishing, recording and any pending prompt restore.
 */
package com.baijiahulian.live.ui.startalk;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.zenberix.livecore.utils.LPNewLog;

/**
 * 开口说Fragment
 */

public class StartTalkFragment extends BaseFragment implements StartTalkContract.View {
    public static final String TAG = StartTalkFragment.class.getSimpleName();

    private StartTalkContract.Presenter mPresenter;        //presenter
    private TextView textView;                      //提示文字
    private VisualizerView mVisualizerView;         //Renders audio visualizations
    private TextView permissionTV;
    private StartTalkCallBack callBack;
    private boolean isShowCallBack = false;         //是否已显示过再次有声的提示：是，则忽略后续回调
    private boolean isNeedPublish = false;          //教室连麦互动模式是否向服务器发送音频
    private AudioRecordUnit audioRecordUnit;        //实时本地音频
    private Handler handler;
    private Runnable runnable;                      //恢复提示语

    @Override
    public int getLayoutId() {
        return com.baijiahulian.live.ui.R.layout.fragment_start_talk;
    }

    @Override
    public void setPresenter(StartTalkContract.Presenter presenter) {
        super.setBasePresenter(presenter);
        mPresenter = presenter;
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        initViews();
        audioRecordUnit = new AudioRecordUnit();
        callBack = new StartTalkCallBack() {
            @Override
            public void setTextView(boolean flag) {
                // The renderer sends false only before the first loud bar, and sends true when
                // sound returns after that silence prompt. Once true has arrived, every later call
                // is ignored.
                if (isShowCallBack) {
                    return;
                }

                if (flag) {
                    isShowCallBack = true;
                    textView.setText("老师在听，请大声朗读");
                } else {
                    textView.setText("大点声，老师听不见哦～");
                    if (mPresenter != null) {
                        mPresenter.onClickReport("5321847125010432");
                    }
                }
            }

            @Override
            public void inputByte(byte[] buffer) {
                // When audio comes from the local recorder, this runs on its background thread,
                // not the UI thread.
                inputByteBuffer(buffer);
            }

            @Override
            public void report() {
                if (mPresenter != null) {
                    mPresenter.onClickReport("5321844420470784");
                }
            }
        };

        // Tapping the permission hint runs the presenter's permission check again.
        permissionTV.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.checkMicPermission();
            }
        });
    }

    private void initViews() {
        textView = view.findViewById(R.id.live_room_start_talk_tv);
        mVisualizerView = view.findViewById(R.id.visualizerView);
        permissionTV = view.findViewById(R.id.live_start_permission_tv);
    }

    @Override
    public void openStartTalk(boolean isNeedPublish, String audioProfile) {
        // Opening needs a presenter, permission granted through the router, and an attached
        // activity, which the dp conversions below use.
        if (mPresenter == null || !mPresenter.checkMicPermission() || getActivity() == null) {
            LPNewLog.e("liveroom chant openChant fail");
            return;
        }

        LPNewLog.i("liveroom chant openChant success");
        mPresenter.onClickReport("5321842680489984");
        textView.setText("老师在听，请大声朗读");
        textView.setTextColor(Color.parseColor("#ffffffff"));

        // Publishing starts the live-room stream only if it is not already publishing, and
        // attaches audio only once. Only the local branch starts AudioRecordUnit, whose buffers
        // reach the visualizer through callBack.inputByte.
        if (isNeedPublish) {
            mPresenter.mediaPublish();
            mPresenter.attachAudio(true, audioProfile);
            mPresenter.onClickReport("5066264434337792");
        } else {
            audioRecordUnit.startRecord(callBack);
        }

        mPresenter.onClickReport("5066268779702272");

        final Paint paint = new Paint();
        paint.setStrokeWidth(DisplayUtils.dip2px(getActivity(), 5));
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ff06a2ff"));
        // Twenty bars, 2 dp apart, 1 dp per amplitude unit, 5 dp wide. Bar i starts at 2 + 8i dp,
        // so bar 19 starts at 154 dp. A quiet bar spans 3 dp on each side of the middle.
        BarGraphRenderer barGraphRenderer = new BarGraphRenderer(paint, 20, DisplayUtils.dip2px(getActivity(), 2),
                DisplayUtils.dip2px(getActivity(), 1), callBack);
        mVisualizerView.addRenderer(barGraphRenderer);
    }

    /**
     * 传一个二进制数据（字节数组）给 VisualizerView
     *
     * @param bytes 音频数据
     */
    @Override
    public void inputByteBuffer(byte[] bytes) {
        // Visibility changes are posted to the UI thread, but the bytes are handed to the view on
        // the calling thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mVisualizerView.setVisibility(View.VISIBLE);
                permissionTV.setVisibility(View.GONE);
            });
        }

        if (mVisualizerView != null) {
            mVisualizerView.setmFFTBytes(bytes);
        }
    }

    @Override
    public void permissionFailed() {
        textView.setText("麦克风未开启，老师听不见哦～");
        textView.setTextColor(Color.parseColor("#ffa0a0a0"));

        permissionTV.setVisibility(View.VISIBLE);
        mVisualizerView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayLag(int percent) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (mPresenter != null) {
                mPresenter.onClickReport("5321851419125760");
            }

            textView.setText("网络有点卡，老师听不见啦~");

            // This runs on the UI thread, so the lazily created Handler uses the main looper. The
            // same runnable is reused so onDestroy can remove it. Each lag posts another copy
            // without cancelling earlier ones; for example, lags at 0 s and 1.5 s restore the
            // prompt at 2 s and again at 3.5 s.
            if (handler == null) {
                handler = new Handler();
            }
            if (runnable == null) {
                runnable = () -> {
                    textView.setText("老师在听，请大声朗读");
                };
            }

            handler.postDelayed(runnable, 2 * 1000);
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // These presenter calls act only when the recorder reports audio attached or publishing.
        if (mPresenter != null) {
            mPresenter.detachAudio();
            mPresenter.mediaStopPublish();
        }

        if (mVisualizerView != null) {
            mVisualizerView.clearRenderers();
        }

        if(audioRecordUnit != null){
            // stopRecord joins the recorder thread, so this waits until its current read returns.
            audioRecordUnit.stopRecord();
        }
        if (handler != null) {
            // Removes a pending prompt restore so it cannot change the text view after
            // destruction.
            handler.removeCallbacks(runnable);
        }
    }
}
