package com.caltavia.ttplugins.crossdevicepersistency;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps what is being done with each snapshot, by unique name, so that a snapshot is never opened
 * while it is being closed: an open started during a close waits, off the main thread
 * (LatchAwaitTask), until the close has ended.
 */
public final class SnapshotCoordinator {

    public static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    // "opening", "open", "resolving" or "closing" per unique name; a closed snapshot has no entry.
    final Map<String, String> states = new HashMap<>();
    // One latch per close in progress, counted down when that close ends.
    final Map<String, CountDownLatch> closings = new HashMap<>();

    /**
     * Starts an open: once a close of the snapshot in progress has ended, marks it opening. Fails
     * when the wait for the close was interrupted.
     */
    public Task<Result> markOpening(String name) {
        return waitForClose(name, "opening");
    }

    /**
     * Marks a snapshot that was opened by its unique name (to resolve a conflict with it) as open,
     * after any close of it in progress.
     */
    public Task<Result> openByUniqueName(String name) {
        return waitForClose(name, "open");
    }

    /**
     * The state of the snapshot, null when it is closed.
     */
    public synchronized Task<String> lookup(String name) {
        return Tasks.forResult(states.get(name));
    }

    public synchronized Task<Void> markResolving(String name) {
        states.put(name, "resolving");
        return Tasks.forResult(null);
    }

    /**
     * Marks a close starting; opens of the snapshot wait until release.
     */
    public synchronized Task<Void> markClosing(String name) {
        states.put(name, "closing");
        if (!closings.containsKey(name)) {
            closings.put(name, new CountDownLatch(1));
        }
        return Tasks.forResult(null);
    }

    /**
     * The snapshot counts as closed, e.g. after its open or the resolving of its conflict failed.
     */
    public static void markClosed(SnapshotCoordinator coordinator, String name) {
        synchronized (coordinator) {
            coordinator.states.remove(name);
        }
    }

    /**
     * Ends the close in progress: the snapshot is closed and the opens waiting for it go on.
     */
    public static void release(SnapshotCoordinator coordinator, String name) {
        CountDownLatch latch;
        synchronized (coordinator) {
            markClosed(coordinator, name);
            latch = coordinator.closings.remove(name);
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    synchronized void markOpen(String name) {
        states.put(name, "open");
    }

    private synchronized Task<Result> waitForClose(final String name, final String state) {
        TaskCompletionSource<Result> source = new TaskCompletionSource<>();
        CountDownLatch latch = closings.get(name);
        if (latch == null) {
            source.setResult(new SuccessResult(new ResultHolder(null)));
        } else {
            Log.d("SnapshotCoordinator", "Waiting for " + name + " to close");
            new LatchAwaitTask(this, latch, source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return source.getTask().onSuccessTask(waited -> {
            if (!waited.getStatus().isSuccess()) {
                return Tasks.forException(new ApiException(waited.getStatus()));
            }
            synchronized (SnapshotCoordinator.this) {
                states.put(name, state);
            }
            return Tasks.forResult(waited);
        });
    }
}
