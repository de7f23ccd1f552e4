/*
 * Web dialog for an in-room operation. initData reads the window size, gravity, animation, offset
 * and an LPIFrameOperationModel from the arguments Bundle, then builds the page URL. The URL is
 * either a route on one of three hosts chosen by deploy type or the model's own iframeUrl. It is
 * followed by the presenter's public params and by each field of the model's data JSON.
 * setWindowParams, getUrl and getJSMethod later return what initData stored, and jsCall reacts to
 * messages the page sends back through the bridge named "bridge".
 */
package com.baijiahulian.live.ui.webDialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.base.BaseWebDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.models.roomresponse.LPIFrameOperationModel;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PopWebDialogFragment extends BaseWebDialogFragment implements PopWebDialogContract.View {

    private PopWebDialogContract.Presenter presenter;
    private MaterialDialog exitDialog;
    public static final String IFRAME_OPERATION_MODEL = "IFRAME_OPERATION_MODEL";
    private int windowParamsHeight;
    private  int windowParamsWidth;
    private int windowParamsGravity;
    private int windowParamsAnimations;
    private int windowParamsX;
    private int windowParamsY;


    private String _host;
    private String _url;

    /**
     * Indexed by LiveSDK.getDeployType().getType(), which must therefore be 0, 1 or 2.
     */
    private static final String[] host = {
            "https://test-interactive.example/student/index.html",
            "https://beta-interactive.example/student/index.html",
            "https://interactive.example/student/index.html"
    };
    private LPIFrameOperationModel operationModel;


    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        super.setWindowParams(windowParams);
        // These are the values stored by initData; a missing key reads as 0 from Bundle.getInt.
        windowParams.height = windowParamsHeight;
        windowParams.width = windowParamsWidth;
        windowParams.gravity = windowParamsGravity ;
        windowParams.windowAnimations = windowParamsAnimations ;
        windowParams.x = windowParamsX ;
        windowParams.y = windowParamsY ;
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected void initData(Bundle saveInstanceState, Bundle arguments) {

        if (arguments != null) {
             windowParamsHeight = arguments.getInt("WINDOW_PARAMS_HEIGHT");
             windowParamsWidth = arguments.getInt("WINDOW_PARAMS_WIDTH");
             windowParamsGravity = arguments.getInt("WINDOW_PARAMS_GRAVITY");
             windowParamsAnimations = arguments.getInt("WINDOW_PARAMS_ANIMATIONS");
             windowParamsX = arguments.getInt("WINDOW_PARAMS_X");
             windowParamsY = arguments.getInt("WINDOW_PARAMS_Y");
            operationModel=(LPIFrameOperationModel) arguments.getSerializable(IFRAME_OPERATION_MODEL);
            // Only the interactive quiz type gets the control, a loading indicator and a white
            // content background.
            if(operationModel!= null && operationModel.type.equals("iframe_operation_interactiveQuiz")){
                showControl();
                showLoading(true);
                super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_white));
            }
        }

        // Stays empty when no presenter is set yet, so the URL then ends at its "?" or "&".
        String params = "";
        if (presenter != null) {
            params = presenter.getPublicParams();
        }
        // Built-in route case: a model is present but its iframeUrl is empty.
        if (operationModel != null && TextUtils.isEmpty(operationModel.iframeUrl)) {
            if (operationModel != null) {
                // Other sources or operations, and types not listed in the switch, dismiss the
                // dialog without setting _url, so a still-null _url falls back to about:blank
                // below.
                if (operationModel.from.equals("gaotu") && operationModel.operation.equals("open")) {
                    _host = host[LiveSDK.getDeployType().getType()];
                    switch (operationModel.type) {
                        case "iframe_operation_survey":
                            _url = _host + "#/exercise?";
                            // Survey and red envelope pages can't be closed by an outside tap or a
                            // key press; checkIn only blocks the outside tap.
                            setDialogOutsideClickIsDisappear(false);
                            setDialogOnKeyDownNotDisappear();
                            break;
                        case "iframe_operation_redEnvelope" :
                            setDialogOutsideClickIsDisappear(false);
                            setDialogOnKeyDownNotDisappear();
                            _url = _host+"#/redEnvelope?";
                            break;
                        case "checkIn":
                            setDialogOutsideClickIsDisappear(false);
                            _url = _host+"#/checkIn?";
                            break;
                        case "rank":
                            _url = _host+"#/course/rank?";
                            break;
                        default:
                            dismissAllowingStateLoss();
                            break;
                    }
                } else {
                    dismissAllowingStateLoss();
                }
            }
            // E.g. the checkIn route with params w=300&h=200 ends in #/checkIn?w=300&h=200.
            _url = _url != null ? _url + params : "about:blank";
        } else {
            // With no model this starts from an empty string and becomes "?" plus params; a URL
            // that already has a query gets "&" instead.
            _url = operationModel != null ? operationModel.iframeUrl :"";
            if (!_url.contains("?")) {
                _url = _url + "?";
            } else {
                _url = _url + "&";
            }
            _url = _url + params;
        }

        // Each data field is appended as &key=value, so {"id":"5","n":2} adds &id=5&n=2; toString
        // yields JSON text, and its quotes are stripped before encoding.
        if (operationModel != null && operationModel.data != null) {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(operationModel.data);
            JsonObject jsonObj = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
                _url = _url + "&" + entry.getKey().toString() + "=" + encodeValue(entry.getValue().toString().replace("\"", ""));
            }
        }

        hideTitleBar();
    }

    /**
     * URLEncoder turns spaces into "+", which are then rewritten as %20, so "a b" becomes "a%20b";
     * a literal plus was already encoded as %2B and is left alone. If UTF-8 is unsupported, the
     * raw value is returned.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected void errorMessage(String message) {

    }

    @Override
    protected String getBridgeName() {
        return "bridge";
    }

    /**
     * Maps the operation type to the JavaScript method name, and other types get an empty string;
     * it reads operationModel.type, so initData must have set a model.
     */
    @Override
    protected String getJSMethod() {
        String jsMethod = "";
        switch (operationModel.type) {
            case "iframe_operation_survey":
                jsMethod = "getQuizMore";
                break;
            case "iframe_operation_preClassQuiz-test":
                jsMethod = "preClassQuizEnd";
                break;
        }
        return jsMethod;
    }


    @Override
    protected String getUrl() {
        return _url;
    }

    @Override
    protected String getUrlHeader() {
        return null;
    }

    /**
     * checkIn pages save the room number on every message. A "closeWin" message closes the dialog,
     * and "recommendCourse" first passes its "data" object to the presenter; both act only while
     * the dialog is showing.
     */
    @Override
    protected void jsCall(String json) {
        if (operationModel.type.equals("checkIn")) {
            presenter.saveRoomNumber();
        }
        JsonObject jsonObject = LPJsonUtils.toJsonObject(json);
        if(jsonObject.get("type").getAsString().equals("closeWin") && getDialog() != null && getDialog().isShowing()){
            dismissAllowingStateLoss();
        }else if(jsonObject.get("type").getAsString().equals("recommendCourse") && getDialog() != null && getDialog().isShowing()){
            JsonObject data =jsonObject.get("data").getAsJsonObject();
            presenter.commonDataCallBack(data);
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void showExit() {
        if (presenter != null) {
            presenter.showExit();
        }
    }

    /**
     * A null presenter is ignored, keeping any earlier one.
     */
    @Override
    public void setPresenter(PopWebDialogContract.Presenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }


    /**
     * Width and height feed the presenter's public params.
     */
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
        super.onDestroy();
    }

}
