package com.renvinor.tasks;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Thread pool extension with task prioritization support.
 * Tasks with a higher priority value are executed first. Tasks with the same
 * priority are executed in the order they were added.
 */
public class CancelableThreadPool {
	/**
	 * Interface to notify of thread pool status changes.
	 */
	public interface StatusHandler {
		/**
		 * The pool became busy. It was idle previously.
		 */
		void onBusy();
		/**
		 * The pool became idle, it was busy previously.
		 */
		void onIdle();
	}
	/**
	 * Size of the pool.
	 */
	private int poolSize;
	
	/**
	 * Grows by one per added task, so tasks with equal priority run in the order they were added.
	 */
	private long sequence;
	
	/**
	 * Read and changed only while holding the pool lock. onBusy and onIdle fire when this count
	 * passes through zero.
	 */
	int activeWorkers;
	
	private Set workers = new HashSet();
	
	/**
	 * Priority queue of the tasks.
	 */
	PriorityQueue queue = new PriorityQueue(1, new PendingTaskComparator(this));
	
	/**
	 * Create thread pool with task prioritization capability.
	 * @param poolSize The thread pool size.
	 */
	public CancelableThreadPool(int poolSize) {
		this.poolSize = poolSize;
		// A worker is counted as active, from its start, except while it waits for work.
		activeWorkers = poolSize;
		for (int i = 0; i < poolSize; i++) {
			WorkerThread worker = new WorkerThread(this);
			// Minimum priority lets pool work give way to other threads.
			worker.setPriority(Thread.MIN_PRIORITY);
			worker.start();
			workers.add(worker);
		}
	}
	
	StatusHandler statusHandler;
	
	/**
	 * Adds a task to the thread pool.
	 * @param task The task to add.
	 * @param priority The priority of the task. The higher the task priority, the sooner it will be executed.
	 * @param tag The associated tag object, used in cancellation by tags.
	 */
	public synchronized void execute(Runnable task, int priority, Object tag) {
		queue.add(new PendingTask(task, priority, sequence, tag));
		sequence++;
		// One waiting worker is enough, since a single task needs only one worker.
		notify();
	}
	
	/**
	 * Add a task to the thread pool with tag set to null.
	 * @param task The task to add.
	 * @param priority The priority of the task. The higher the task priority, the sooner it will be executed.
	 */
	public void execute(Runnable task, int priority) {
		execute(task, priority, null);
	}

	/**
	 * Add a task to the thread pool with priority and tag set to zero and null correspondingly.
	 * @param task The task to add.
	 */
	public void execute(Runnable task) {
		execute(task, 0);
	}

	/**
	 * Cancels and removes all pending tasks that are cancelable.
	 */
	public synchronized void cancelAll() {
		Iterator iterator = queue.iterator();
		while (iterator.hasNext()) {
			PendingTask pendingTask = (PendingTask) iterator.next();
			// Only cancelable Task instances are cancelled and dropped. Plain Runnables and
			// non-cancelable tasks stay queued.
			if (pendingTask.runnable instanceof Task) {
				Task task = (Task) pendingTask.runnable;
				if (task.isCancelable()) {
					task.cancel();
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Cancels and removes all pending cancelable tasks whose tag is in the given collection.
	 * @param tags The tags of the tasks to cancel.
	 */
	public synchronized void cancelByTags(Collection tags) {
		Iterator iterator = queue.iterator();
		while (iterator.hasNext()) {
			PendingTask pendingTask = (PendingTask) iterator.next();
			// Untagged tasks have a null tag, so they match only if the collection contains null.
			if (tags.contains(pendingTask.tag)
					&& (pendingTask.runnable instanceof Task)) {
				Task task = (Task) pendingTask.runnable;
				if (task.isCancelable()) {
					task.cancel();
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Gets the next task to be processed from the pool. Called internally by worker threads.
	 * @return the next task to be processed from the pool. 
	 */
	final synchronized Runnable takeNext() {
		// Returns null on an empty queue, which ends the worker's draining loop.
		return queue.size() > 0 ? ((PendingTask)queue.poll()).runnable : null;
	}
	
	/**
	 * Retires thread. An attempt to obey pool size setting, is made during retire time. This might
	 * reduce the size of the pool.
	 * @param worker The thread to retire.
	 * @return true if thread can be retired, false if it is still working, based on pool size.
	 */
	private synchronized boolean retireWorker(WorkerThread worker) {
		// A worker retires only while there are more workers than poolSize.
		if (poolSize < workers.size()) {
			workers.remove(worker);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets new status handler. The handler is notified about pool status changes.
	 * @param statusHandler The status handler to set.
	 */
	public synchronized void setStatusHandler(StatusHandler statusHandler) {
		this.statusHandler = statusHandler;
	}

	/**
	 * Pending task. Holds additional values to allow prioritization.
	 */
	static class PendingTask {
		public final Runnable runnable;
		public final int priority;
		public final long sequenceNumber;
		public final Object tag;
		
		public PendingTask(Runnable runnable, int priority, long sequenceNumber, Object tag) {
			this.runnable = runnable;
			this.priority = priority;
			this.sequenceNumber = sequenceNumber;
			this.tag = tag;
		}
	}

	/**
	 * Pending task comparator. Used to prioritize the pending tasks.
	 */
	static class PendingTaskComparator implements Comparator {

		final CancelableThreadPool pool;

		PendingTaskComparator(CancelableThreadPool pool) {
			this.pool = pool;
		}

		/**
		 * Compares two pending tasks.
 		 * @param o1 The pending task.
		 * @param o2 The pending task.
		 * @return The comparison result of o1 and o2.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			return comparePendingTasks((PendingTask) o1, (PendingTask) o2);
		}
			
		/**
		 * Compares two pending tasks.
		 * @param task1 The pending task.
		 * @param task2 The pending task.
		 * @return The comparison result of task1 and task2.
		 */
		public int comparePendingTasks(PendingTask task1, PendingTask task2) {
			if (task1.priority != task2.priority) { // different priorities
				// Higher priority sorts first: priorities 5 and 2 give 2 - 5 = -3, so the task
				// with 5 comes first.
				return task2.priority - task1.priority;
			} else { // same priority, use time sequence
				// Earlier sequence sorts first: 7 and 9 give -2, so task 7 runs before task 9.
				return (int) (task1.sequenceNumber - task2.sequenceNumber);
			}
		}
	}
	
	/**
	 * Worker thread. Retires thread when the thread pool size shrinks.
	 */
	static class WorkerThread extends Thread {
		CancelableThreadPool pool;
		
		public WorkerThread(CancelableThreadPool pool) {
			this.pool = pool;
		}
		
		@Override
		public void run() {
			StatusHandler statusHandler = null;
			for (;;) {
				// Waiting and the busy/idle bookkeeping happen under the pool lock. Tasks run
				// outside it.
				synchronized (pool) {
					if (pool.queue.size() == 0) {
						pool.activeWorkers--;
						if (pool.activeWorkers == 0) {
							// The handler is called while the pool lock is held.
							if ((statusHandler = pool.statusHandler) != null) {
								statusHandler.onIdle();
							}
						}
						try {
							// wait() releases the pool lock until execute() notifies. An interrupt
							// while waiting ends this worker.
							pool.wait();
						} catch (InterruptedException e) {
							break;
						}
						if (pool.activeWorkers == 0) {
							if ((statusHandler = pool.statusHandler) != null) {
								statusHandler.onBusy();
							}
						}
						pool.activeWorkers++;
					}
				}
				Runnable task;
				// takeNext() takes the lock for each task, so other threads can add or cancel
				// tasks while a task runs.
				while ((task = pool.takeNext()) != null) {
					try {
						task.run();
					} catch (RuntimeException e) {
						// Report the failure and keep this worker serving the pool.
						getUncaughtExceptionHandler().uncaughtException(this, e);
					}
					if (pool.retireWorker(this)) {
						return;
					}
					Thread.yield();
					// Thread.interrupted() clears the flag and ends the worker between tasks.
					if (Thread.interrupted()) {
						return;
					}
				}
				// No tasks for queue, next cycle will sleep
			}
		}
	}
}
