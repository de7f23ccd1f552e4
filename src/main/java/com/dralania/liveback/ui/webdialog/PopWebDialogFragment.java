/*
 * Shows a web page in a dialog for an activity described by a PBIFrameOperationModel from the
 * arguments bundle. initData reads the window size, gravity, animation and offsets from the
 * bundle. It builds the page URL from the model's iframeUrl, or from a deploy-selected host plus a
 * route for the activity type, then appends the presenter's public parameters and the model's JSON
 * data as query pairs. It also applies outside-tap rules for each activity type. setWindowParams
 * copies the stored window values onto the dialog window. A closeWin message from the page
 * dismisses the dialog, and destruction notifies the presenter.
 */
package com.dralania.liveback.ui.webdialog;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.fragment.BaseWebDialogFragment;
import com.dralania.liveback.ui.model.PBIFrameOperationModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.Map;

public class PopWebDialogFragment extends BaseWebDialogFragment implements PopWebDialogContract.View {
    private String _url, _host;
    private PopWebDialogContract.Presenter presenter;

    private PBIFrameOperationModel operationModel;

    public static final String IFRAME_OPERATION_MODEL = "IFRAME_OPERATION_MODEL";

    private MaterialDialog exitDialog;

    /**
     * Filled from the bundle in initData; they stay 0 when no bundle is given.
     */
    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsGravity;
    private int windowParamsAnimations;
    private int windowParamsX;
    private int windowParamsY;

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // Assigned after the super call so these values replace whatever the base class set.
        super.setWindowParams(windowParams);

        windowParams.height = windowParamsHeight;
        windowParams.width = windowParamsWidth;
        windowParams.gravity = windowParamsGravity;
        windowParams.windowAnimations = windowParamsAnimations;
        windowParams.x = windowParamsX;
        windowParams.y = windowParamsY;
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    /**
     * Indexed by LiveBackUiSDK.getDeploy(), so that value must fall in 0 to 2.
     */
    private static final String[] host = {"https://test-interactive.classroom.example/student/index.html", "https://beta-interactive.classroom.example/student/index.html"
            , "https://interactive.classroom.example/student/index.html"};

    @Override
    protected void initData(Bundle saveInstanceState, Bundle bundle) {
        if (bundle != null) {
            windowParamsHeight = bundle.getInt("WINDOW_PARAMS_HEIGHT");
            windowParamsWidth = bundle.getInt("WINDOW_PARAMS_WIDTH");
            windowParamsGravity = bundle.getInt("WINDOW_PARAMS_GRAVITY");
            windowParamsAnimations = bundle.getInt("WINDOW_PARAMS_ANIMATIONS");
            windowParamsX = bundle.getInt("WINDOW_PARAMS_X");
            windowParamsY = bundle.getInt("WINDOW_PARAMS_Y");

            operationModel = (PBIFrameOperationModel) bundle.getSerializable(IFRAME_OPERATION_MODEL);
            // For the interactive quiz type, this calls showControl, shows loading, hides the base
            // background and uses a white content background.
            if (operationModel != null && operationModel.type.equals("iframe_operation_interactiveQuiz")) {       //互动测验
                showControl();
                showLoading(true);
                super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_white));
            }
        }

        setDialogOnKeyDownNotDisappear();

        // Stays empty without a presenter; the presenter's string begins with '&', so it can
        // follow '?' directly.
        String params = "";
        if (presenter != null) {
            params = presenter.getPublicParams();
        }

        // The host list is used only when a model exists and has no iframeUrl of its own.
        // Otherwise the model's iframeUrl, or an empty string when there is no model, is used,
        // with '?' added if missing.
        if (operationModel != null && TextUtils.isEmpty(operationModel.iframeUrl)) {
            if (operationModel != null) {
                _host = host[LiveBackUiSDK.getDeploy()];

                // Each route ends in '?' so the parameters can follow. For a survey with public
                // params '&userNumber=7...', the result is host + '#/exercise?&userNumber=7...'.
                switch (operationModel.type) {
                    case "iframe_operation_survey":           //问卷
                        _url = _host + "#/exercise?";
                        break;

                    case "iframe_operation_redEnvelope":            //红包
                        _url = _host + "#/redEnvelope?";
                        break;

                    case "checkIn":          //签到
                        _url = _host + "#/checkIn?";
                        break;

                    case "rank":                //排行榜
                        _url = _host + "#/course/rank?";
                        break;

                    default:
                        _url = _host + "?";
                        break;
                }
            }

            _url += params;

        } else {
            _url = operationModel != null ? operationModel.iframeUrl : "";
            if (!_url.contains("?")) {
                _url += "?";
            }

            _url += params;
        }

        // Runs after the URL is built and reads operationModel.type to pick the outside-tap
        // behavior for each activity.
        dialogSetting();

        // Each top-level field of the JSON data becomes '&key=value' with every double quote
        // stripped, so {"quizId":"42","n":3} adds '&quizId=42&n=3' after the public parameters.
        if (operationModel != null && operationModel.data != null) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(operationModel.data);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                _url += "&" + entry.getKey().toString() + "=" + entry.getValue().toString().replace("\"", "");
            }
        }

        hideTitleBar();
    }

    private void dialogSetting() {
        // Types not listed, such as rank, make no change here. checkIn sets only the outside tap,
        // leaving the back-key call already made in initData in effect.
        switch (operationModel.type) {
            case "iframe_operation_survey":           //问卷
                setDialogOutsideClickIsDisappear(true);     //点击外部可以消失
                setDialogOnKeyDownNotDisappear();           //按返回键不会直接消失
                break;

            case "iframe_operation_redEnvelope":             //红包
                setDialogOutsideClickIsDisappear(false);
                setDialogOnKeyDownNotDisappear();
                break;

            case "iframe_operation_selectionCard":          //抽签卡
                setDialogOutsideClickIsDisappear(false);
                setDialogOnKeyDownNotDisappear();
                break;

            case "iframe_operation_preClassQuiz":            //课前测
                setDialogOutsideClickIsDisappear(true);
                setDialogOnKeyDownNotDisappear();
                break;

            case "checkIn":
                setDialogOutsideClickIsDisappear(false);
                break;
        }
    }

    @Override
    protected String getBridgeName() {
        return "bridge";
    }

    @Override
    protected String getJSMethod() {
        return "getQuizMore";
    }

    @Override
    protected String getUrl() {
        return _url;
    }

    @Override
    protected String getUrlHeader() {
        return null;
    }

    @Override
    protected void jsCall(String data) {
        // Only a message whose type is closeWin dismisses the dialog, and only while it is
        // showing. Any exception while reading the type is printed, and the message is ignored.
        try {
            String type = LPJsonUtils.toJsonObject(data).get("type").getAsString();
            if (type.equals("closeWin") && getDialog() != null && getDialog().isShowing()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void errorMessage(String message) {
    }

    @Override
    protected void showExit() {
        if (presenter != null) {
            presenter.showExit();
        }
    }

    @Override
    protected void dismissAll() {
        dismissAllowingStateLoss();
    }

    @Override
    public void setPresenter(PopWebDialogContract.Presenter presenter) {
        // A null presenter is ignored, so an existing presenter cannot be cleared through this
        // method.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public int getIFrameWidth() {
        return windowParamsWidth;
    }

    @Override
    public int getIFrameHeight() {
        return windowParamsHeight;
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy so the presenter can tell the router the frame closed;
        // with no presenter nothing is reported.
        showExit();

        super.onDestroy();
    }
}
