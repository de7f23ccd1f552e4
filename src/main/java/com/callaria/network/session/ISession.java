/*
 * Public face of a long-lived connection: connect to a URL, close it, add headers, register tagged
 * tasks, and supply backup URLs for retries.
 */
package com.callaria.network.session;

import com.callaria.network.task.ITask;
import com.callaria.network.task.ITaskBusiness;
import com.callaria.network.task.ITaskListener;

import java.util.ArrayList;

public interface ISession {
    public void connect(String url);

    public void cancel();

    public void addHeader(String key, String value);

    public ITask requestTask(ITaskBusiness request, ITaskListener listener, String tag);

    public void setBackupURL(ArrayList<String> backupURLList);
}
