/*
 * Row model shared by every adapter here: a view type, the item to bind, and whether the row is
 * enabled. The shorter constructors chain to the full one, giving type TYPE_ITEM and enabled true
 * by default.
 */
package fr.quavero.api.adapters;

public class QuaveroListItem<T> {

	public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;

    public int type;
	public T item;
	public boolean isEnable;

	public QuaveroListItem(int type) {
		this(type, null);
	}

	public QuaveroListItem(T item) {
		this(TYPE_ITEM, item);
	}

	public QuaveroListItem(int type, T item) {
		this(type, item, true);
	}

	public QuaveroListItem(int type, T item, boolean isEnable) {
		this.type = type;
		this.item = item;
		this.isEnable = isEnable;
	}

	public QuaveroListItem<T> setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		return this;
	}

}
