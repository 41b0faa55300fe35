/*
 * Runs a Task off the UI thread through BackgroundExecutor. execute installs an Executor so that
 * Task.cancel comes back to cancel here, then posts the task under its id, delay and serial;
 * cancel drops every pending run with that id.
 */
package fr.quavero.api.task;

import fr.quavero.api.QuaveroAPI;

import org.androidannotations.api.BackgroundExecutor;

public class Background {
	
	static {
		QuaveroAPI.validate();
	}

	public static Task execute(Task t) {
		return execute(t, null);
	}
	
	public static Task execute(final Task t, final Completion c) {

		// Add executor
		t.executor(new Executor() {
			@Override
			public void cancel(Task task) {
				Background.cancel(task);
			}
		});
		
		BackgroundExecutor.execute(
			new BackgroundExecutor.Task(t.taskId, t.delay, t.serial) {
				@Override
				public void execute() {
					t.run(c);
				}
			}
		);
		
		return t;
	}
	
	public static void cancel(Task t) {
		BackgroundExecutor.cancelAll(t.taskId, true);
	}
	
}
