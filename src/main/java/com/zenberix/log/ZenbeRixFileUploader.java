/*
 * Singleton that talks to the log server through OkCore. init stores the Application, user number
 * and partner id and initialises OkCore; checkLogState and upload then post requests carrying
 * those two ids. Their base address comes from a Constants array indexed by the deploy type's
 * ordinal, so the enum order must match the array order, and the default is PROD. checkLogState
 * reports whether the server state equals 1, while upload sends one file as a multipart form with
 * progress and then deletes the local file. uploadPlayerErrorLogs posts caller-supplied form
 * fields to a fixed address and does not check the ids.
 */
package com.zenberix.log;

import android.app.Application;
import android.text.TextUtils;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.model.OkRequestBody;

import java.io.File;
import java.util.HashMap;

class ZenbeRixFileUploader {
  private static String TAG = ZenbeRixFileUploader.class.getSimpleName();
  /**
   * Created eagerly; the private constructor keeps callers on getInstance, so all of them share
   * the same ids and deploy type.
   */
  private static final ZenbeRixFileUploader ourInstance = new ZenbeRixFileUploader();

  private DeployType deployType = DeployType.PROD;
  private String userNumber, partnerId;
  private Application application;
  public boolean isinit = false;

  static ZenbeRixFileUploader getInstance() {
    return ourInstance;
  }

  private ZenbeRixFileUploader() {
  }

  private void initOKCore() {
    OkCore.getInstance().init(application);
  }

  /**
   * Must run before checkLogState or upload. Until both ids are non-empty, those calls return
   * without contacting the server or calling their callback.
   */
  void init(
      Application application,
      String userNumber,
      String partnerId
  ) {
    this.isinit = true;
    this.userNumber = userNumber;
    this.partnerId = partnerId;
    this.application = application;
    initOKCore();
  }

  /**
   * Only affects requests built after this call, because the ordinal is read each time a request
   * URL is assembled.
   */
  void setDeployType(DeployType deployType) {
    this.deployType = deployType;
  }

  void checkLogState(OnLogCheckCallback callback) {
    if (unavailable()) return;
    HashMap<String, String> params = new HashMap<>();
    params.put("partner_id", partnerId);
    params.put("user_number", userNumber);
    OkCore.<LogStateModel>post(Constants.SERVER_FAST[deployType.ordinal()] + "log/getState")
        .param(params)
        .converter(new JsonConvert<LogStateModel>(LogStateModel.class))
        .execute(new OkResSubscribe<LogStateModel>() {
          @Override
          public void onSuccess(LogStateModel logStateModel) {
            if (callback != null) {
              // A state of 1 means auto upload is on. Any other value, and any request failure,
              // reports false.
              callback.onAutoUploadLogCheck(logStateModel.state == 1);
            }
          }

          @Override
          public void onFailed(long errorCode, String message) {
            LogWrapper.e(TAG, message);
            if (callback != null) {
              callback.onAutoUploadLogCheck(false);
            }
          }
        });
  }

  void upload(final String filePath, final OnLogUploadCallback uploadCallback) {
    if (unavailable()) return;
    HashMap<String, String> params = new HashMap<>();
    params.put("partner_id", partnerId);
    params.put("user_number", userNumber);
    // The file is sent under the form field Filedata as a stream, and the progress lambda passes
    // each progress value through unchanged.
    OkCore.<LogUploadModel>post(Constants.SERVER[deployType.ordinal()] + "openapi/doc/uploadLogFile")
        .upRequestBody(OkRequestBody.createWithMultiForm(params, "Filedata", new File(filePath), OkRequestBody.MEDIA_TYPE_STREAM,
            progress -> {
              if (uploadCallback != null) {
                uploadCallback.onProgress(progress);
              }
            }))
        .converter(new JsonConvert<LogUploadModel>(LogUploadModel.class))
        .execute(new OkResSubscribe<LogUploadModel>() {
          @Override
          public void onSuccess(LogUploadModel logUploadModel) {
            if (uploadCallback != null) {
              uploadCallback.onSuccess();
            }
            // The file is deleted on both outcomes, after the callback, so callers must not expect
            // it to exist once either callback has run.
            deleteZipFile(filePath);
          }

          @Override
          public void onFailed(long errorCode, String message) {
            LogWrapper.e(TAG, message);
            if (uploadCallback != null) {
              uploadCallback.onFailure();
            }
            deleteZipFile(filePath);
          }
        });
  }


  void uploadPlayerErrorLogs(HashMap<String, String> params, final OnLogUploadCallback uploadCallback) {
    // A null map skips the request entirely, and the callback is then never invoked.
    if (params == null) return;
    OkCore.post("https://log-upload.example/uploadVideoLog")
        .upRequestBody(OkRequestBody.createWithMultiForm(params))
        .converter(new JsonConvert<Object>(Object.class))
        .execute(new OkResSubscribe<Object>() {
          @Override
          public void onSuccess(Object playerLog) {
              uploadCallback.onSuccess();
          }
          @Override
          public void onFailed(long errorCode, String message) {
              uploadCallback.onFailure();
          }
        });
  }

  private void deleteZipFile(String filePath) {
    try {
      File file = new File(filePath);
      // File.delete signals failure by returning false rather than throwing, hence the log check;
      // a file that is already gone also returns false.
      boolean delete = file.delete();
      if (!delete) LogWrapper.e(TAG, "delete log file failed");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean unavailable() {
    // Null and empty strings are treated alike through TextUtils.isEmpty.
    return TextUtils.isEmpty(userNumber) || TextUtils.isEmpty(partnerId);
  }
}
