/*
 * Runs a chain of asynchronous tasks one at a time, in the order they are linked after a fixed
 * head node that never runs. Items are linked while the queue is Initial or Paused. start() moves
 * the pointer from the head to the first item and calls its run(). The queue advances only when
 * that item reports back through setResult, setError or setCancel. After each finished item the
 * queue listener may ask to pause, and a null next link ends the chain with state Completed.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.context.LPError;

/**
 * 串行任务队列
 */

public class LPSDKTaskQueue {

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(LPSDKTaskQueue queue);
        void onItemStart(LPSDKTaskQueue queue, TaskItem currentTaskItem);
        void onTaskQueueFinished(LPSDKTaskQueue queue);
        /**
         * Asked after every finished item; returning true leaves the queue Paused on that item
         * instead of running the next one.
         */
        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, TaskItem currentTaskItem);
    }

    // 子任务执行与完成回调
    public interface LPTaskItemListener {
        /**
         * onTaskShouldRun fires before the queue's onItemStart and before run(); onTaskCompleted
         * fires only if the item is the one the queue currently points at.
         */
        void onTaskShouldRun(TaskItem taskItem);
        void onTaskCompleted(TaskItem taskItem);
    }

    // 任务状态
    public enum TaskQueueState {

        Initial, // 初始化
        Started, // 已开始
        Paused, // 暂停
        Completed, // 完成
    }

    /**
     * 设置各个任务
     */
    public static abstract class TaskItem<T> {
        /**
         * Set when the item is linked into a queue; while it is null, setResult, setError and
         * setCancel only store values and call no queue.
         */
        private LPSDKTaskQueue parent;

        private LPTaskItemListener listener; // 监听器
        private LPError error; // 异常

        public String tag; //标记
        public String msg; // 消息

        private T result; //结果

        /**
         * For the first real item this is the queue's head node, so walking previous links always
         * ends at the head.
         */
        private TaskItem previous; // 前一个的TaskItem
        private TaskItem next; // 后一个的TaskItem

        public TaskItem(LPTaskItemListener listener) {
            this.listener = listener;
        }

        /**
         * 抽象方法
         * 需要各个子类实现
         */
        public abstract void run();

        /**
         * @param result 设置结果
         */
        public final void setResult(T result) {
            this.result = result;
            // Clearing the error means a retried item that now succeeds no longer reports the
            // earlier failure.
            this.error = null;
            if (this.parent != null) {
                this.parent.setItemFinish(this);
            }
        }

        /**
         * @param error 设置异常
         */
        public final void setError(LPError error) {
            // An error advances the queue just like a result; unless the queue listener pauses,
            // the next item runs and this item keeps the error.
            this.error = error;
            if (this.parent != null) {
                this.parent.setItemFinish(this);
            }
        }
        /**
         * 取消
         */
        public final void setCancel() {
            // The hook runs first; the queue then treats the cancel exactly like a finish.
            onCancel();
            if (parent != null) {
                parent.setItemCancelled(this);
            }
        }

        public void onCancel() {
        }

        /**
         * @return 所属SDK任务队列
         */
        public LPSDKTaskQueue getQueue() {
            return this.parent;
        }

        public TaskItem getPreviousTaskItem() {
            return previous;
        }

        public TaskItem getNextTaskItem() {
            return next;
        }

        public T getResult() {
            return this.result;
        }

        public LPError getError() {
            return this.error;
        }
    }


    private TaskQueueState state; // 任务状态
    /**
     * Counts linked items only, excluding the head node.
     */
    private int mTaskCount; // 任务数量
    private LPTaskQueueListener listener; // 监听器
    private TaskItem taskQueue; // 任务队列头节点
    /**
     * In Initial state this sits on the last linked item, so adding appends; while running it is
     * the executing item, and after a pause it is the last finished one.
     */
    private TaskItem pointTaskItem; // 当前指向的TaskItem


    /**
     * @param listener 构造方法，以默认头节点taskQueue开始
     */
    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.state = TaskQueueState.Initial;
        this.mTaskCount = 0;
        this.listener = listener;
        // The head has no item listener, so no item callbacks fire for it, and start() always
        // steps past it.
        this.taskQueue = new TaskItem(null) {
            @Override
            public void run() {
                // 头节点，不执行任何操作
            }
        };
        this.taskQueue.msg = "正在进入教室";
        this.pointTaskItem = this.taskQueue;
    }

    public TaskQueueState getState() {
        return state;
    }
    // 获取当前队列的任务数量
    public int getTaskCount() {
        return mTaskCount;
    }

    /**
     * Counts previous links back to the head, so the head is 0 and the first added item is 1; for
     * head, A, B, the index of B is 2.
     */
    public int getIndexOfTask(TaskItem taskItem) {
        int index = 0;
        TaskItem item = taskItem;
        // 如果item的前驱节点不为空，则++
        while (item.previous != null) {
            index++;
            item = item.previous;
        }
        return index;
    }

    public <T> void addTaskItem(TaskItem<T> item) {
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        // An item already in this queue passes this check and is relinked, while an item owned by
        // another queue is rejected.
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // Links after the pointer and moves the pointer onto the new item, so successive calls
        // build the chain in call order.
        this.pointTaskItem.next = item;
        item.previous = this.pointTaskItem;
        item.next = null;
        item.parent = this;
        this.pointTaskItem = item;
        this.mTaskCount++;
    }

    // 允许在任务的运行期间，在当前任务之后插入任务
    public <T> void insertTaskItemDuringProcessing(TaskItem<T> item) {
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // Splices in right after the pointer without moving it, so the new item runs next.
        item.next = this.pointTaskItem.next;
        this.pointTaskItem.next = item;
        item.previous = this.pointTaskItem;
        item.parent = this;
        this.mTaskCount++;
    }

    // 允许在任务的运行期间来添加终点任务
    public <T> void addTaskItemAtEndOfQueueDuringProcessing(TaskItem<T> item) {
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // Walks from the pointer to the current tail so the item is run last, after anything
        // already queued behind the pointer.
        TaskItem point = this.pointTaskItem;
        while (point.next != null) {
            point = point.next;
        }

        point.next = item;
        item.previous = point;
        item.parent = this;
        this.mTaskCount++;
    }

    public void start() {
        //如果当前任务状态为开始，则直接return
        if (state == TaskQueueState.Started) {
            return;
        }
        //如果已经处于完成状态，则直接return
        if (state == TaskQueueState.Completed) {
            return;
        }
        //如果是TaskQueueState.Initial初始化状态
        if (state == TaskQueueState.Initial) {
            // Only a fresh start rewinds to the head and fires onTaskQueueShouldStart; a Paused
            // queue keeps its pointer and continues with the item after the one it paused on.
            this.pointTaskItem = this.taskQueue;
            if (listener != null) {
                listener.onTaskQueueShouldStart(this);
            }
        }
        state = TaskQueueState.Started; // 设状态为开始
        TaskItem item = this.pointTaskItem.next;
        this.pointTaskItem = item; // 指针移到下一个任务
        runTaskItem(item); //开始run
    }

    // 恢复，直接调用start()
    public void resume() {
        start();
    }

    /**
     * Forcing Initial makes start() rewind to the head and run the chain from the first item
     * again.
     */
    public void restart() {
        this.pointTaskItem = this.taskQueue;
        this.state = TaskQueueState.Initial;
        start();
    }

    public void retry() {
        // Reruns the current item in place without touching the state; it still advances only when
        // it reports back.
        this.pointTaskItem.error = null;
        runTaskItem(this.pointTaskItem);
    }
    // 停止任务队列
    public void stop() {
        // Walks the chain from the first real item and detaches each node.
        this.pointTaskItem = this.taskQueue.next;
        while (this.pointTaskItem != null) {
            TaskItem current = this.pointTaskItem;
            this.pointTaskItem = this.pointTaskItem.next;
            current.previous = null;
            current.next = null;
            current.parent = null;
            current.result = null;
            current.listener = null;
            current.error = null;
            // parent was cleared above, so setCancel only calls onCancel and never reaches
            // setItemCancelled, which keeps stop from advancing the chain.
            current.setCancel();
        }
        this.pointTaskItem = this.taskQueue;
        this.state = TaskQueueState.Initial;
    }

    public TaskItem getPointTaskItem() {
        return pointTaskItem;
    }

    private void runTaskItem(TaskItem item) {
        // 当前的任务节点为空，则任务队列为全部执行完
        if (item == null) {
            state = TaskQueueState.Completed;
            if (listener != null) {
                listener.onTaskQueueFinished(this);
                // Dropping the listener makes the finish callback fire at most once, and no queue
                // callbacks follow after completion.
                listener = null;
            }
            return;
        }
        // 若任务监听器不为空，则通知任务即将执行
        if (item.listener != null) {
            item.listener.onTaskShouldRun(item);
        }
        // Exceptions from onItemStart or run are only logged; the pointer stays on the item, so
        // the queue waits for it to report or for retry().
        try {
            //开始执行item.run()
            if (listener != null) {
                listener.onItemStart(this, item);
            }

            item.run();
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    private void setItemFinish(TaskItem item) {
        // 只处理当前指向的任务节点
        if (this.pointTaskItem != item) {
            // Reports from items other than the current one are ignored, so late or repeated
            // reports cannot move the queue twice.
            return;
        }
        // 执行监听的完成方法
        if (item.listener != null) {
            item.listener.onTaskCompleted(item);
        }

        // Without a queue listener the chain never pauses on its own.
        boolean shouldNext = listener == null || !listener.areYouNeedPauseTheTaskQueue(this, item);

        if (shouldNext) {
            TaskItem nextTask = this.pointTaskItem.next;
            this.pointTaskItem = nextTask;
            // If run() reports synchronously, this recurses through runTaskItem, so a chain of
            // synchronous items nests one call per item.
            runTaskItem(nextTask);
        } else {
            // The pointer stays on the finished item, so a later start or resume runs the item
            // after it.
            this.state = TaskQueueState.Paused;
        }


    }

    // 暂停
    public void pause() {
        if (pointTaskItem == null) {
            return;
        }
        // Only the state changes here; whether the chain moves on after the current item is still
        // decided when that item reports back.
        state = TaskQueueState.Paused;
    }

    // 取消任务，按完成处理
    private void setItemCancelled(TaskItem item) {
        setItemFinish(item);
    }
}
