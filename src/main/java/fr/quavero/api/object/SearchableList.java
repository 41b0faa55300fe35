/*
 * An ArrayList whose query and bulk-update methods hand the work to CollectionUtils. Collection
 * results are wrapped in new SearchableList instances, so calls can be chained. The
 * predicate-based set, setOrAdd and remove each find one index through indexOf and act only on
 * that element. In-place operations such as fill and sort replace the whole contents through
 * setAll, which clears the list and then re-adds.
 */
package fr.quavero.api.object;

import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.CollectionUtils.Predicator;
import fr.quavero.api.utils.CollectionUtils.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class is only a wrapper that allows to use the CollectionUtils methods easily <br>
 * All collection results returned by this class are wrapped in a SearchableList<br>
 *
 */
public class SearchableList<T> extends ArrayList<T>
{
	public SearchableList()
	{
		super();
	}

	public SearchableList(Collection<? extends T> collection)
	{
		super(collection);
	}

	@SuppressWarnings("unchecked")
	public SearchableList(T... values)
	{
		super(CollectionUtils.newList(values));
	}
	
	@SuppressWarnings("unchecked")
	public SearchableList(T value, int size)
	{
		super(CollectionUtils.newList(value, size));
	}

	public SearchableList(List<T>... col)
	{
		super(CollectionUtils.newList(col));
	}

	public SearchableList(Iterator<T> it)
	{
		super(CollectionUtils.newList(it));
	}

	public int indexOf(Predicator<T> where)
	{
		return CollectionUtils.indexOf(this, where);
	}
	
	public T find(Predicator<T> where)
	{
		return CollectionUtils.find(this, where);
	}

	public SearchableList<T> findAll(Predicator<T> where)
	{
		return new SearchableList<T>(CollectionUtils.findAll(this, where));
	}

	public <U> U select(Selector<T, U> selector, Predicator<T> where)
	{
		return CollectionUtils.selectFirst(this, selector, where);
	}

	public <U> SearchableList<U> selectAll(Selector<T, U> selector)
	{
		return new SearchableList<U>(CollectionUtils.select(this, selector));
	}

	public <U> SearchableList<U> selectAll(Selector<T, U> selector, Predicator<T> where)
	{
		return new SearchableList<U>(CollectionUtils.select(this, selector, where));
	}

	public int countOf(Predicator<T> where)
	{
		return CollectionUtils.countOf(this, where);
	}

	public boolean contains(Predicator<T> where)
	{
		return CollectionUtils.contains(this, where);
	}

	public void sort(Collection<T> sortedCopy, Comparator<T> comparator, boolean ascending)
	{
		setAll(CollectionUtils.sort(this, comparator, ascending));
	}

	public T first(List<T> list)
	{
		return CollectionUtils.first(list);
	}

	public T first(List<T> list, T defaultValue)
	{
		return CollectionUtils.first(list, defaultValue);
	}

	public T last(List<T> list)
	{
		return CollectionUtils.last(list);
	}

	public T last(List<T> list, T defaultValue)
	{
		return CollectionUtils.last(list, defaultValue);
	}

	/**
	 * The contents become whatever CollectionUtils.fill returns for this list and value, copied in
	 * through setAll.
	 */
	public void fill(T value)
	{
		setAll(CollectionUtils.fill(this, value));
	}
	
	/**
	 * Clearing comes first, so passing this list itself leaves it empty, and a null argument makes
	 * addAll throw after the list is already emptied.
	 */
	public void setAll(Collection<T> objects)
	{
		clear();
		addAll(objects);
	}

	/**
	 * Returns false and leaves the list unchanged when indexOf gives a negative index, meaning no
	 * element matched.
	 */
	public boolean set(Predicator<T> where, T value)
	{
		int index = indexOf(where);
		if(index >= 0)
		{
			set(index, value);
			return true;
		}

		return false;
	}

	/**
	 * The return value tells which branch ran: true when an existing element was replaced in
	 * place, false when the value was appended at the end.
	 */
	public boolean setOrAdd(@SuppressWarnings("rawtypes") Predicator where, T value)
	{
		if(set(where, value))
		{
			return true;
		}
		else
		{
			add(value);
			return false;
		}
	}

	/**
	 * Only the single element at the index from indexOf is removed; any other matching elements
	 * stay in the list.
	 */
	public boolean remove(@SuppressWarnings("rawtypes") Predicator where)
	{
		int index = indexOf(where);
		if(index >= 0)
		{
			// The argument is an int, so this resolves to ArrayList.remove(int) and does not call
			// this method again.
			remove(index);
			return true;
		}

		return false;
	}
}
