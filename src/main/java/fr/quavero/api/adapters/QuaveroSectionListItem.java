/*
 * Marks a row as a section; adapters test its class, not its type.
 */
package fr.quavero.api.adapters;

public class QuaveroSectionListItem<T> extends QuaveroListItem<T> {

	public QuaveroSectionListItem(T section) {
		super(section);
	}

	public QuaveroSectionListItem(int type, T item) {
		super(type, item);
	}

}
