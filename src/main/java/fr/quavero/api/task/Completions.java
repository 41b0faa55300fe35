/*
 * Delivers a result to a Completion and does nothing when the completion is null.
 */
package fr.quavero.api.task;

public class Completions {
	
	public static <T> void complete(Completion<T> completion, 
									T result, boolean canceled) {
		if (completion != null) {
			completion.onCompletion(result, canceled);
		}
	}
	
}
