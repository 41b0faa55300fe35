/*
 * Runs tasks on the UI thread through UiThreadExecutor. A task with an empty serial is posted
 * directly under its id and delay. Otherwise it joins the Queue for that serial, which posts one
 * block at a time and moves on only when the running task reports completion. mQueuedTasks links
 * each waiting block to its task, so the queue can post it and cancel can pull it out.
 */
package fr.quavero.api.task;

import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;

public class UI {
	
	public static Map<String, Queue<Runnable>> mQueues;
	// The task of each queued block that has not started yet.
	static Map<Runnable, Task> mQueuedTasks;
	
	static {
		QuaveroAPI.validate();
		mQueues = new HashMap<String, Queue<Runnable>>();
		mQueuedTasks = new HashMap<Runnable, Task>();
	}
	
	public static Task execute(Task t) {
		return execute(t, null);
	}
	
	public static Task execute(final Task t, final Completion c) {
		
		// Add executor
		t.executor(new Executor() {
			@Override
			public void cancel(Task task) {
				UI.cancel(task);
			}
		});
		
		// TextUtils.isEmpty treats a null serial and the default empty serial alike, so both
		// bypass the queues.
		if (!TextUtils.isEmpty(t.serial)) {
			queue(t.serial, t, c);
		} else {
			UiThreadExecutor.runTask(t.taskId, new Runnable() {
				@Override
				public void run() {
					t.run(c);
				}
			}, t.delay);
		}
		
		return t;
	}
	
	public static Queue getQueue(String serial) {
		return mQueues.get(serial);
	}
	
	public static Task queue(String serial, Task task) {
		return queue(serial, task, null);
	}
	
	public static Task queue(final String serial, final Task t, 
			final Completion completion) {
		Queue<Runnable> q = mQueues.get(serial);
		if (q == null) {
			q = new Queue<Runnable>() {
				@Override
				public void execute(Runnable block) {
					// Each block is posted under its own task's id and delay, so cancel reaches it.
					Task task = mQueuedTasks.get(block);
					UiThreadExecutor.runTask(task.taskId, block, task.delay);
				}
			};
			mQueues.put(serial, q);
		}
		
		Runnable block = new Runnable() {
			@Override
			public void run() {
				// The block leaves mQueuedTasks before it runs, so a cancel during the run leaves
				// the queue alone; the run's own completion dequeues it.
				mQueuedTasks.remove(this);
				t.run(new Completion() {
					@Override
					public void onCompletion(Object result, boolean canceled) {
						if (completion != null) {
							completion.onCompletion(result, canceled);
						}
						
						// Dequeuing only on completion keeps the serial order, so a task that
						// never reports holds up its queue.
						mQueues.get(serial).dequeue();
					}
				});
			}
		};
		mQueuedTasks.put(block, t);
		q.queue(block);
		
		return t;
	}
	
	public static void cancel(Task t) {
		UiThreadExecutor.cancelAll(t.taskId);
		// A serial task that has not started leaves its queue, so the tasks behind it still run.
		for (Map.Entry<Runnable, Task> entry : mQueuedTasks.entrySet()) {
			if (entry.getValue() == t) {
				mQueuedTasks.remove(entry.getKey());
				for (Queue<Runnable> queue : mQueues.values()) {
					queue.remove(entry.getKey());
				}
				break;
			}
		}
	}
	
}
