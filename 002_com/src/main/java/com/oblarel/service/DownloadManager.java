/*
 * Schedules route-map downloads for DownService on its own thread. addTask wraps a map in a
 * DownloadTask and queues it. The run loop waits while two tasks are active, then moves the next
 * queued task to the active list and starts it. Listener callbacks broadcast progress and, on
 * completion, mark the map done in the database. Whenever the queue and the active list are both
 * empty, the manager sends DownService its stop action.
 */
package com.oblarel.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.bean.NetRouteMap;
import com.growingio.android.sdk.agent.VdsAgent;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager extends Thread {

    private Context context;
    private TaskQueue queue;
    private List<DownloadTask> activeTasks;
    private Boolean running = false;

    /**
     * Static list of queued or running tasks. It is set to null when the manager goes idle and
     * recreated by enqueue.
     */
    private static List<DownloadTask> downloadTasks;
    private OffLineDBManager dbManager;

    public DownloadManager(Context ctx) {
        context = ctx;
        queue = new TaskQueue();
        activeTasks = new ArrayList<DownloadTask>();
        downloadTasks = new ArrayList<DownloadTask>();
        dbManager = new OffLineDBManager(context
                .getApplicationContext());
    }

    /**
     * Thread.start may be called only once per thread object; enqueue calls this only when the
     * thread is not alive.
     */
    public void startDownloading() {
        running = true;
        start();
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            // take blocks until a slot is free and a task is waiting. The task is marked active
            // before it starts, so hasTask and getTaskCount still see it between leaving the queue
            // and running.
            DownloadTask task = queue.take();
            synchronized (this) {
                activeTasks.add(task);
            }
            task.start();
        }
    }

    public void addTask(NetRouteMap map) {
        // Counts queued plus active tasks; at five or more, the request is refused with a toast
        // instead of being queued.
        if (getTaskCount() >= 5) {
            Toast toast = Toast.makeText(context, context.getString(R.string.tv_download_task_over),
                    Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }else {
            try {
                // A MalformedURLException from building the task drops the map, leaving only a
                // stack trace.
                DownloadTask task = createTask(map);
                enqueue(task);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void enqueue(DownloadTask task) {
        queue.offer(task);
        if (downloadTasks == null) {
            downloadTasks = new ArrayList<DownloadTask>();
        }
        downloadTasks.add(task);
        if (!this.isAlive()) {
            startDownloading();
        }
    }

    /**
     * Checks the active list, then the queue, by map id. DownService uses this to avoid queuing a
     * map twice.
     */
    public boolean hasTask(long mapId) {
        for (int i = 0; i < activeTasks.size(); i++) {
            if (activeTasks.get(i).getId() == mapId) {
                return true;
            }
        }
        for (int i = 0; i < queue.size(); i++) {
            if (queue.getTask(i).getId() == mapId) {
                return true;
            }
        }
        return false;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    public int getTaskCount() {
        return getQueueSize() + getActiveCount();
    }

    /**
     * Removes queued tasks with the id and stops any active one with it, then stops the service if
     * nothing remains. The lock held here is the one the synchronized methods use, so the nested
     * pauseTask and stopServiceIfIdle calls re-enter it.
     */
    public void pauseTask(long mapId) {
        synchronized (this) {
            for (int i = 0; i < queue.size(); i++) {
                DownloadTask task = queue.getTask(i);
                if (task != null && task.getId() == mapId) {
                    queue.remove(task);
                    downloadTasks.remove(task);
                }
            }
            for (int i = 0; i < activeTasks.size(); i++) {
                DownloadTask task = activeTasks.get(i);
                if (task != null && task.getId() == mapId) {
                    pauseTask(task);
                }
            }
            stopServiceIfIdle();
        }
    }

    /**
     * When the queue and the active list are both empty, sends down_stop to DownService, which
     * calls stopSelf, and drops the static task list.
     */
    public synchronized void stopServiceIfIdle() {
        int tasksCount = getTaskCount();

        if (tasksCount == 0) {
            Intent intent = new Intent();
            intent.setClass(context, DownService.class);
            intent.setAction("com.oblarel.service.down_stop");
            context.startService(intent);
            downloadTasks = null;
        }

    }

    /**
     * Stops a running task and drops it from both lists. The null check on downloadTasks covers
     * the time after stopServiceIfIdle has cleared it.
     */
    public synchronized void pauseTask(DownloadTask task) {
        if (task != null) {
            task.stop();
            activeTasks.remove(task);
            if (downloadTasks != null) {
                downloadTasks.remove(task);
            }
            stopServiceIfIdle();
        }
    }

    /**
     * Called from the listener when a task finishes. Only a task still in the active list is
     * marked done (status 1) and announced with down_end type 1, so a task paused before finishing
     * gets neither.
     */
    public synchronized void completeTask(DownloadTask task) {
        if (activeTasks.contains(task)) {
            activeTasks.remove(task);
            downloadTasks.remove(task);
            dbManager.updateMapStatus(task.getId(), 1);
            Intent intent = new Intent();
            intent.setAction("com.oblarel.service.down_end");
            intent.putExtra("type", 1);
            intent.putExtra("id", task.getId());
            context.sendBroadcast(intent);
        }
        stopServiceIfIdle();
    }

    public synchronized void deleteTask(String taskId) {

    }

    private DownloadTask createTask(NetRouteMap map) throws MalformedURLException {

        DownloadTaskListener listener = new DownloadTaskListener() {

            @Override
            public void updateProcess(DownloadTask task) {

                Intent intent = new Intent();
                intent.setAction("com.oblarel.service.down_update");
                intent.putExtra("id", task.getId());
                // type 1 marks a route-map update, where DownTripService uses type 0 for trips;
                // current_size carries the task's downloaded size.
                intent.putExtra("type", 1);
                intent.putExtra("current_size", task.getDownloadedSize());
                context.sendBroadcast(intent);
            }

            @Override
            public void finishDownload(DownloadTask task) {
                completeTask(task);
            }

            @Override
            public void preDownload(DownloadTask task) {

            }
        };
        DownloadTask task = new DownloadTask(context, map, listener);
        return task;
    }

    /**
     * A LinkedList guarded by this queue's own lock.
     */
    private class TaskQueue {
        private Queue<DownloadTask> tasks;

        public TaskQueue() {
            tasks = new LinkedList<DownloadTask>();
        }

        public synchronized void offer(DownloadTask task) {
            tasks.offer(task);
        }

        /**
         * Polls once a second until fewer than two tasks are active and one is waiting. An
         * interrupt is printed and the wait continues.
         */
        public DownloadTask take() {
            while (true) {
                if (activeTasks.size() < 2) {
                    DownloadTask task;
                    synchronized (this) {
                        task = tasks.poll();
                    }
                    if (task != null) {
                        return task;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized DownloadTask getTask(int index) {
            if (index >= size()) {
                return null;
            }
            // get by index walks the LinkedList, but addTask keeps the queue to at most five
            // tasks.
            return ((LinkedList<DownloadTask>) tasks).get(index);
        }

        public synchronized int size() {
            return tasks.size();
        }

        public synchronized boolean remove(DownloadTask task) {
            return tasks.remove(task);
        }
    }
}
