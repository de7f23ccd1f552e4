/*
 * Routes byte buffers to a listener chosen by task id, using one process-wide instance; each id
 * keeps one listener, so registering again replaces the previous one.
 */
package com.valravia.plugins.download;

import android.text.TextUtils;

import com.valravia.plugins.download.interfaces.OnConfusionListener;

import java.util.HashMap;
import java.util.Map;

public class ObserverConfusionManager {

    public Map<String,OnConfusionListener> listListener=new HashMap<>();

    public static ObserverConfusionManager getInstance(){
        return ObserverConfusionManager.Manager.OBSERVER_MANAGER;
    }

    /**
     * A null listener is ignored, leaving any earlier one for that id in place.
     */
    public synchronized void register(String taskid, OnConfusionListener listener){
        if(listener!=null){
            listListener.put(taskid,listener);
        }
    }

    public boolean isEmpty(){
        return listListener.size()<=0;
    }

    public synchronized void unregister(String taskid){
        if(!TextUtils.isEmpty(taskid)){
            listListener.remove(taskid);
        }

    }
    public synchronized void clear(){
        listListener.clear();
    }

    /**
     * Empty ids and ids without a listener drop the buffer; the callback runs while this
     * instance's lock is held.
     */
    public synchronized void onConfusion(String taskid,byte[] buff) {
        if(TextUtils.isEmpty(taskid)){
            return;
        }
        if(listListener.containsKey(taskid)){
            OnConfusionListener listener=listListener.get(taskid);
            listener.onConfusion(taskid,buff);
        }

    }


    /**
     * Holder class: the instance is created when getInstance first loads it.
     */
    private static class Manager {
        public static final ObserverConfusionManager OBSERVER_MANAGER = new ObserverConfusionManager();
    }
}
