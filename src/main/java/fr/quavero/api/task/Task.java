/*
 * Base for a unit of work scheduled by a runner such as Background or UI. Fluent setters fill the
 * id, delay, serial key and timeout, and the runner installs an Executor. run then calls the
 * subclass's execute with a completion that passes on only the first report. A positive timeout
 * starts a Timer that cancels the task and reports canceled. An exception from execute also
 * reports canceled, with a null result.
 */
package fr.quavero.api.task;

import fr.quavero.api.QuaveroAPI;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Task<T> {
	
	static {
		QuaveroAPI.validate();
	}
	
	// Properties
	public String taskId;
	public long delay;
	public String serial;
	public long timeout;
	public Executor executor;
	
	// Result
	public T result;
	
	// Timer
	Timer mTimer;
	TimerTask mTimeoutTask;
	
	public Task() {
		taskId = UUID.randomUUID().toString();
		delay = 0;
		serial = "";
		// A timeout of zero or less never schedules a timer in run.
		timeout = -1;
	}
	
	public Task delay(long delay) {
		this.delay = delay;
		return this;
	}
	
	public Task serial(String serial) {
		this.serial = serial;
		return this;
	}
	
	public Task timeout(long timeout) {
		this.timeout = timeout;
		return this;
	}
	
	public Task executor(Executor executor) {
		this.executor = executor;
		return this;
	}
	
	public Task cancel() {
		cancelTimeout();
		if (executor != null) {
			executor.cancel(this);
		}
		return this;
	}
	
	public Task cancelTimeout() {
		if (mTimeoutTask != null) {
			mTimeoutTask.cancel();
			mTimeoutTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		return this;
	}
	
	public Task result(T result) {
		this.result = result;
		return this;
	}
	
	public void run(final Completion completion) {
		// The caller hears only the first report, so a result that comes after the timeout, or a
		// failure after a report, does not complete the task twice.
		final AtomicBoolean completed = new AtomicBoolean();
		final Completion once = (completion == null) ? null : new Completion() {
			@Override
			public void onCompletion(Object result, boolean canceled) {
				if (completed.compareAndSet(false, true)) {
					completion.onCompletion(result, canceled);
				}
			}
		};
		if (timeout > 0) {
			// Drops any timer left by an earlier run before scheduling a new one.
			cancelTimeout();
			
			mTimeoutTask = new TimerTask() {
				@Override
				public void run() {
					mTimeoutTask = null;
					Task.this.cancel();
					if (once != null) {
						once.onCompletion(null, true);
					}
				}
			};
			mTimer = new Timer();
			mTimer.schedule(mTimeoutTask, timeout);
		}
		
		try {
			execute(once);
		} catch (Exception e) {
			if (once != null) {
				once.onCompletion(null, true);
			}
		} finally {
			// The timer stops as soon as execute returns, so the timeout covers only the time
			// spent inside execute, not work that it finishes later.
			cancelTimeout();
		}
	}
	
	public abstract void execute(Completion<?> completion) throws Exception;
	
}
