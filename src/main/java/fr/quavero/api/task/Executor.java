/*
 * Hook through which a Task cancels itself with whichever runner scheduled it.
 */
package fr.quavero.api.task;

public interface Executor {
	
	public void cancel(Task task);
	
}
