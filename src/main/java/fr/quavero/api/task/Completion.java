/*
 * Callback that receives a task's result and a flag set when it was canceled.
 */
package fr.quavero.api.task;

public interface Completion<T> {
	
	public void onCompletion(T result, boolean canceled);
	
}
