/*
 * Gathers log lines from player events and from error calls into one growing text buffer and shows
 * them in a scrollable panel. A switch shows or hides the panel, which starts hidden once the
 * views are initialised. Every append is posted to the UI thread of the hosting Activity, so the
 * component's context must be an Activity.
 */
package com.zenberix.playback.ui.component.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

import com.zenberix.playback.ui.event.UIEventKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogComponent extends BaseComponent {

    private TextView outputLog;
    private ScrollView scrollView;
    /**
     * Whole log history; it only grows, and after each append it is set on the TextView in full.
     */
    private StringBuilder mLog = new StringBuilder("");
    /**
     * Toggle whose checked state alone decides whether the scroll panel is shown.
     */
    private Switch mSwitch;

    public LogComponent(Context context) {
        super(context);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        // Only report-log events are handled. The text comes from the "string_data" key, and null
        // or empty strings are dropped before any UI work is posted.
        if (eventCode == UIEventKey.CUSTOM_CODE_DISPATCH_REPORT_LOG) {
            String log = bundle.getString("string_data");
            if (TextUtils.isEmpty(log)) {
                return;
            }
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Running on the UI thread keeps mLog and the views touched from one thread;
                    // fullScroll then brings the newest line into view.
                    mLog.append("\n");
                    mLog.append(log);
                    outputLog.setText(mLog);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Appends errorMsg as a new line on the UI thread, like a dispatched report log but without
     * the empty-text check.
     */
    public void showError(int category, final String errorMsg) {
        ((Activity)getContext()).runOnUiThread(() -> {
            mLog.append("\n");
            mLog.append(errorMsg);
            outputLog.setText(mLog);
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_log, null, false);
    }

    @Override
    protected void onInitView() {
        mSwitch = (Switch) findViewById(R.id.log_switch);
        outputLog = (TextView) findViewById(R.id.log_content);
        scrollView = (ScrollView) findViewById(R.id.scroll_content);
        // The log panel stays hidden until the switch is turned on.
        scrollView.setVisibility(View.GONE);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked shows the panel and unchecked hides it; the buffer keeps filling either way.
            if (isChecked) {
                scrollView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.LOG_COMPONENT;
    }

    /**
     * Formats epoch milliseconds with the default time zone and locale; for example, 0 in UTC
     * gives "1970-01-01 00:00:00". A new formatter is built on every call.
     */
    public String stampToDate(long timeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp));
    }
}
