/*
 * Implemented by row views; adapters pass each row's item to onBind.
 */
package fr.quavero.api.adapters;

public interface QuaveroListItemView<T> {

	public void onBind(T item);
	
}
