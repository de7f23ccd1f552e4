package com.valravia.plugins.download;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A download task: its files (given as taskItems, or fetched by taskItemLoader when it starts),
 * progress and state, stored in the download_task and downloading_task tables. object is the
 * caller's own data; cla holds the serialized loader (or item list) so a stored task can fetch its
 * files again, and path the item paths, so its files can be deleted; confusion holds the mask
 * bytes of its first buffer.
 */
public class DownloadTask {
    public String taskId;
    public String title;
    public String user;
    public long totalSize;
    public long completeSize;
    public int state;
    public int code;
    public String message;
    public String object;
    public byte[] cla;
    public String path;
    public byte[] confusion;
    public List<TaskItem> taskItems;
    public TaskItemLoader taskItemLoader;
    /** The paths of the task's files, known once its items are loaded. */
    public Set<String> pathSet;

    /**
     * Serializes the loader (or, without one, the items) into cla before the task is stored.
     */
    public void outPutObject() {
        Object source = taskItemLoader != null ? taskItemLoader
                : (taskItems != null ? new ArrayList<>(taskItems) : null);
        if (source == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.flush();
            cla = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        setPath();
    }

    /**
     * Gives a stored task its loader (or items) back from cla.
     */
    @SuppressWarnings("unchecked")
    public void inPutObject() {
        if (cla == null || cla.length == 0) {
            return;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(cla));
            Object source = in.readObject();
            if (source instanceof TaskItemLoader) {
                taskItemLoader = (TaskItemLoader) source;
            } else if (source instanceof List) {
                taskItems = (List<TaskItem>) source;
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
    }

    /**
     * Fills pathSet from the stored item paths.
     */
    public void setItemPath() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        pathSet = new HashSet<>();
        for (String itemPath : path.split(File.pathSeparator)) {
            if (!TextUtils.isEmpty(itemPath)) {
                pathSet.add(itemPath);
            }
        }
    }

    /**
     * Loads the files through the loader, if there is one (blocking until it answers), and
     * remembers their paths.
     */
    public List<TaskItem> getTaskItems() {
        if (taskItemLoader != null) {
            taskItems = new ArrayList<>(taskItemLoader.getTaskItem());
        }
        setPath();
        return taskItems;
    }

    private void setPath() {
        if (taskItems == null) {
            return;
        }
        pathSet = new HashSet<>();
        StringBuilder builder = new StringBuilder();
        for (TaskItem item : taskItems) {
            if (item != null && !TextUtils.isEmpty(item.path)) {
                pathSet.add(item.path);
                if (builder.length() > 0) {
                    builder.append(File.pathSeparator);
                }
                builder.append(item.path);
            }
        }
        path = builder.toString();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
