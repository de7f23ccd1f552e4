/*
 * Forwards each call to a remote IMessageManager proxy. It wraps the call in a Task and submits it
 * to one executor shared by all instances, so calls run one at a time, in the order submitted,
 * never on the caller's thread. A Task reads MSG_MANAGER when it runs, not when it is created. On
 * DeadObjectException the task asks HubbleStatisticsSDK to restart the remote process and parks
 * itself in a static list. sendPendingMessages later points each parked task at the caller's proxy
 * and submits it again.
 */
package com.valravia.hubble.sdk;

import android.os.DeadObjectException;

import com.valravia.hubble.sdk.listener.IAppStateChangeListener;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageManagerImpl implements IAppStateChangeListener {
    /**
     * Shared by every instance and written from the executor thread while sendPendingMessages
     * drains it from another thread, so every access locks on the list itself.
     */
    private static final ArrayList<Task> pendingTasks = new ArrayList<>();
    /**
     * A single worker thread keeps calls from all instances strictly ordered; a call submitted
     * while an earlier one is blocked inside the proxy waits behind it.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Not final because Task.rebind replaces it during a resend; tasks read it at run time, so a
     * replacement also reaches tasks of this instance still waiting in the executor.
     */
    private IMessageManager MSG_MANAGER;

    public MessageManagerImpl(final IMessageManager proxy) {
        this.MSG_MANAGER = proxy;
    }

    public boolean isBinderAlive() {
        // False when there is no proxy, when the proxy returns no binder, or when the binder's
        // process has died.
        return MSG_MANAGER != null && MSG_MANAGER.asBinder() != null && MSG_MANAGER.asBinder().isBinderAlive();
    }

    /**
     * Call once this instance holds a live proxy, for example after the remote process is back;
     * with no parked tasks it does nothing.
     */
    public void sendPendingMessages() {
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                for (Task task : pendingTasks) {
                    // Rebinding changes the field of the instance that created the task, which
                    // need not be this one, so that task and any later task from its creator go to
                    // this instance's proxy.
                    task.rebind(MSG_MANAGER);
                    mExecutor.submit(task);
                }
                // Clearing inside the same lock matters: a resubmitted task that fails again
                // blocks on this lock before re-adding itself, so the clear cannot discard it.
                pendingTasks.clear();
            }
        }
    }

    /**
     * Like every forwarding method below, this returns at once; the proxy call runs later on the
     * executor thread, and any failure is handled in Task.run rather than reported to the caller.
     */
    public void addMessage(final Message message) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.addMessage(message);
            }
        });
    }

    public void singleSend(final Map params) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.singleSend(params);
            }
        });
    }

    public void sendDBMessage() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendDBMessage();
            }
        });
    }

    public void startTimerTask() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.startTimerTask();
            }
        });
    }

    public void stopTimerTask() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.stopTimerTask();
            }
        });
    }

    public void setRestrictNetwork(final boolean isRestrictNetwork) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setRestrictNetwork(isRestrictNetwork);
            }
        });
    }

    public void setReportNetwork(final int networkType) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportNetwork(networkType);
            }
        });
    }


    public void setTimeTaskInterval(final int timeTaskInterval) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setTimeTaskInterval(timeTaskInterval);
            }
        });
    }

    public void setReportMode(final String reportMode) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportMode(reportMode);
            }
        });
    }

    public void setDelayCount(final int delayCount) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDelayCount(delayCount);
            }
        });
    }

    public void setReportCount(final int reportCount) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportCount(reportCount);
            }
        });
    }

    public void setDebug(final String mode) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDebug(mode);
            }
        });
    }

    public void setEnableCollectUserData(final boolean enableCollectUserData) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setEnableCollectUserData(enableCollectUserData);
            }
        });
    }

    public void setSystemInfo(final SystemInfo systemInfo) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setSystemInfo(systemInfo);
            }
        });
    }

    public void setDefaultAppInfo(final AppInfo appInfo) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        });
    }

    public void sendAppStartEvent() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendAppStartEvent();
            }
        });
    }

    public void sendPerformanceMessage(final Message performanceMessage) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendPerformanceMessage(performanceMessage);
            }
        });
    }

    public void sendInstantMessage(final Message message) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendInstantMessage(message);
            }
        });
    }

    /**
     * Sends all settings in one queued call, so they reach the proxy together and ahead of any
     * call submitted after this one.
     */
    public void init(final boolean isRestrictNetwork, final int reportNetwork,
                     final String reportMode, final int delayCount, final int reportCount,
                     final String mode, final boolean enableCollectUserData,
                     final SystemInfo systemInfo, final AppInfo defaultAppInfo) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.init(isRestrictNetwork, reportNetwork,
                        reportMode, delayCount, reportCount,
                        mode, enableCollectUserData,
                        systemInfo, defaultAppInfo
                );
            }
        });
    }

    @Override
    public void onStateChanged(final int state) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.onAppStateChanged(state);
            }
        });
    }

    /**
     * An inner class, so a task calls through the MSG_MANAGER of the instance that created it;
     * before a resend, that instance is pointed at the resending instance's proxy.
     */
    abstract class Task implements Runnable {
        @Override
        public void run() {
            try {
                execute();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                // A parked task is resent only when sendPendingMessages is called after the new
                // process is reachable; restarting alone does not resend it.
                HubbleStatisticsSDK.restartHubbleProcess();
                // Keep the task so it can be resent once the remote process is back
                synchronized (pendingTasks) {
                    pendingTasks.add(this);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                // Failures other than a dead binder also trigger a restart, but this task is not
                // parked, so its call is lost.
                HubbleStatisticsSDK.restartHubbleProcess();
            }
        }

        /**
         * Writes the enclosing instance's field, not a per-task copy.
         */
        void rebind(IMessageManager proxy) {
            MSG_MANAGER = proxy;
        }

        abstract void execute() throws Throwable;
    }
}
