package com.valravia.weishi.rn.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS read and write string values in the app's default preferences file,
 * "<package>_preferences", the file that App and the launch screen read (e.g.
 * user_agreement_status). A missing key reads as null.
 */
public class RNDefaultPreferenceModule extends ReactContextBaseJavaModule {

    RNDefaultPreferenceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNDefaultPreference";
    }

    @ReactMethod
    public void get(String key, Promise promise) {
        promise.resolve(getPreferences().getString(key, null));
    }

    @ReactMethod
    public void set(String key, String value, Promise promise) {
        getPreferences().edit().putString(key, value).commit();
        promise.resolve(null);
    }

    @ReactMethod
    public void clear(String key, Promise promise) {
        getPreferences().edit().remove(key).commit();
        promise.resolve(null);
    }

    private SharedPreferences getPreferences() {
        Context context = getReactApplicationContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
