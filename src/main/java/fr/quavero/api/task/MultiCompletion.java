/*
 * Gathers the reports of several completions. When the count given to the constructor is reached,
 * it passes all results and flags, in arrival order, to the list callback.
 */
package fr.quavero.api.task;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiCompletion<T> implements Completion<T> {
	
	List<T> mResults = new ArrayList<T>();
	List<Boolean> mErrors = new ArrayList<Boolean>();
	int mSize;
	
	public MultiCompletion(int size) {
		mSize = size;
	}
	
	@Override
	public void onCompletion(T result, boolean error) {
		mResults.add(result);
		mErrors.add(error);
		
		if (mSize == mResults.size()) {
			onCompletion(mResults, mErrors);
		}
	}

	public abstract void onCompletion(List<T> results, List<Boolean> errors);
	
}
