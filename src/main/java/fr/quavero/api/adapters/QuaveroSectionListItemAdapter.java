package fr.quavero.api.adapters;

import android.view.View;

/**
 * Interface to create section views between each section of a list. Sections
 * are calculated from the previous and the next items by the
 * {@link #getSection(T, T)} method. If <code>null</code> is returned, no
 * section is shown. Otherwise, the section item view is created and displayed
 * BEFORE the next item.
 *
 * @param <T>
 *            the content type
 * @param <U>
 *            the section type
 */
public interface QuaveroSectionListItemAdapter<T, U> extends QuaveroListItemAdapter<T> {

    /**
     * Called each time new item section view should be created
     *
     * @param sectionType
     *        the section view type
     * @return the view which implements the QuaveroListItemView for type redirection
     */
    public <V extends View & QuaveroListItemView<U>> V onCreateSectionListItemView(int sectionType);

	/**
	 * This is called for each consecutive pair on every rebuild. previousItem is null for the
	 * first item, so implementations must handle null.
	 */
	public U getSection(T previousItem, T nextItem);

}
