/*
 * Static helpers that filter, project, sort and build Java collections through two small
 * callbacks: a Predicator that tests one element and a Selector that maps one element to a value.
 * Queries funnel into find, which stops at the first match, or findAll, which copies every match
 * into a new list in iteration order; indexOf and findKey build on find, while select,
 * selectToMap, countOf and contains build on findAll. The factory methods create new mutable
 * ArrayList, HashSet, HashMap or Spring LinkedMultiValueMap instances from varargs, iterators or
 * key/value pairs.
 */
package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;

public class CollectionUtils {
	static {
		// Runs once, when the class is first initialized, before any helper here can be called.
		QuaveroAPI.validate();
	}

	public interface Predicator<T> extends Serializable {
		public boolean evaluate(T object);
	}

	/**
	 * Finds the first match, then looks it up again by equals; when nothing matches the lookup is
	 * for null, giving -1 unless the list holds a null element.
	 */
	public static <T> int indexOf(List<T> list, Predicator<T> predicator) {
		return list.indexOf(find(list, predicator));
	}

	/**
	 * Walks in iteration order and returns the first element the predicate accepts, or null when
	 * none does or the collection is empty.
	 */
	public static <T> T find(Collection<T> collection, Predicator<T> predicator) {
		Iterator<T> iterator = collection.iterator();
		T object;
		while (iterator.hasNext()) {
			object = iterator.next();
			if (predicator.evaluate(object)) {
				return object;
			}
		}
		return (T) null;
	}

	public static <T> ArrayList<T> findAll(Collection<T> collection, Predicator<T> predicator) {
		ArrayList<T> result = new ArrayList<T>();
		for (T object : collection) {
			if (predicator.evaluate(object))
				result.add(object);
		}
		return result;
	}

	public interface Selector<T, U> {
		public U select(T object);
	}

	/**
	 * The selector runs on every match before first picks element 0, so the result is null when
	 * nothing matches.
	 */
	public static <T, U> U selectFirst(Collection<T> collection, Selector<T, U> columns, Predicator<T> predicator) {
		return first(select(collection, columns, predicator));
	}

	public static <T, U> ArrayList<U> select(Collection<T> collection, Selector<T, U> selector) {
		return select(collection, selector, null);
	}

	/**
	 * A null predicate keeps every element; the result keeps the source order and has one entry
	 * per kept element.
	 */
	public static <T, U> ArrayList<U> select(Collection<T> collection, Selector<T, U> selector, Predicator<T> predicator) {
		ArrayList<U> result = new ArrayList<U>();
		if (predicator != null)
			collection = findAll(collection, predicator);
		for (T object : collection) {
			result.add(selector.select(object));
		}
		return result;
	}

	public static <T, U> HashMap<U, T> selectToMap(Collection<T> collection, Selector<T, U> selector) {
		return selectToMap(collection, selector, null);
	}

	public static <T, U> HashMap<U, T> selectToMap(Collection<T> collection, Selector<T, U> selector,
						Predicator<T> predicator) {
		return selectToMap(collection, selector, predicator, null);
	}

	/**
	 * Filtering runs before sorting, and put overwrites, so on duplicate keys the element latest
	 * in sorted order wins; the HashMap itself keeps no order. E.g. elements sorted as a1, a2 that
	 * both select "a" give {"a": a2}.
	 */
	public static <T, U> HashMap<U, T> selectToMap(Collection<T> collection, Selector<T, U> selector,
						Predicator<T> predicator, Comparator<T> comparator) {
		HashMap<U, T> result = new HashMap<U, T>();
		if (predicator != null)
			collection = findAll(collection, predicator);
		if (comparator != null)
			collection = sort(collection, comparator);
		for (T object : collection) {
			result.put(selector.select(object), object);
		}
		return result;
	}

	public static <T> int countOf(Collection<T> collection, Predicator<T> predicator) {
		return findAll(collection, predicator).size();
	}

	/**
	 * Counts every match rather than stopping at the first one.
	 */
	public static <T> boolean contains(Collection<T> collection, Predicator<T> predicator) {
		return countOf(collection, predicator) > 0;
	}

	public static <T> ArrayList<T> sort(Collection<T> collection, Comparator<T> comparator) {
		return sort(collection, comparator, true);
	}

	/**
	 * A null collection yields an empty list; the input is copied, never reordered in place.
	 * Descending order reverses the ascending sort, so elements that compare equal also swap their
	 * relative order.
	 */
	public static <T> ArrayList<T> sort(Collection<T> collection, Comparator<T> comparator, boolean isAscending) {
		ArrayList<T> list = null;
		if (collection != null)
			list = new ArrayList<T>(collection);
		else
			list = new ArrayList<T>();
		Collections.sort(list, comparator);
		if (!isAscending) {
			Collections.reverse(list);
		}
		return list;
	}

	/**
	 * Tests each key's mapped value and returns the first accepted key in the key set's iteration
	 * order, or null.
	 */
	public static <T, U> T findKey(final Map<T, U> map, final Predicator<U> predicator) {
		return find(map.keySet(), new Predicator<T>() {
			@Override
			public boolean evaluate(T key) {
				return predicator.evaluate(map.get(key));
			}
		});
	}

	public static <T> T first(List<T> list) {
		return first(list, null);
	}

	public static <T> T first(List<T> list, T defaultValue) {
		// A null or empty list gives defaultValue.
		return (list != null && list.size() > 0) ? list.get(0) : defaultValue;
	}

	public static <T> T last(List<T> list) {
		return last(list, null);
	}

	public static <T> T last(List<T> list, T defaultValue) {
		return (list != null && list.size() > 0) ? list.get(list.size() - 1) : defaultValue;
	}

	/**
	 * Overwrites every existing slot in place without changing the size, so an empty list stays
	 * empty.
	 */
	public static <T> ArrayList<T> fill(ArrayList<T> list, T object) {
		for (int i = 0; i < list.size(); i++) {
			list.set(i, object);
		}
		return list;
	}

	public static <T, U> LinkedMultiValueMap<T, U> newMultiValueMap(Map<T, U> map) {
		LinkedMultiValueMap<T, U> m = new LinkedMultiValueMap<T, U>();
		for (T key : map.keySet()) {
			m.add(key, map.get(key));
		}
		return m;
	}

	/**
	 * Reads arguments as key, value pairs; keys may repeat and collect several values, and a
	 * trailing unpaired key is dropped. E.g. ("a","1","a","2","b") gives a=[1,2].
	 */
	public static LinkedMultiValueMap<String, String> newMultiValueMap(String... map) {
		LinkedMultiValueMap<String, String> m = new LinkedMultiValueMap<String, String>();
		for (int i = 0; i < map.length; i += 2) {
			if ((i + 1) >= map.length) {
				break;
			}
			m.add(map[i], map[i + 1]);
		}
		return m;
	}

	/**
	 * Same pairing as above, but a repeated key keeps only its last value; the casts are
	 * unchecked, so wrong types surface only when entries are read.
	 */
	public static <T, U> HashMap<T, U> newMap(Object... map) {
		HashMap<T, U> m = new HashMap<T, U>();
		for (int i = 0; i < map.length; i += 2) {
			if ((i + 1) >= map.length) {
				break;
			}
			m.put((T) map[i], (U) map[i + 1]);
		}
		return m;
	}

	public static <T> HashSet<T> newSet(T... items) {
		HashSet<T> list = new HashSet<T>();
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
		}
		return list;
	}

	public static <T> ArrayList<T> newList(T... items) {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
		}
		return list;
	}

	/**
	 * Adds the same reference repeat times; a zero or negative repeat gives an empty list.
	 */
	public static <T> ArrayList<T> newList(T items, int repeat) {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < repeat; i++) {
			list.add(items);
		}
		return list;
	}

	/**
	 * Concatenates the lists in argument order.
	 */
	public static <T> ArrayList<T> newList(List<T>... items) {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < items.length; i++) {
			list.addAll(items[i]);
		}
		return list;
	}

	/**
	 * Drains the iterator, leaving it exhausted.
	 */
	public static <T> ArrayList<T> newList(Iterator<T> iterator) {
		ArrayList<T> list = new ArrayList<T>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	public static <T> ArrayList<T> toList(T[] array) {
		ArrayList<T> list = new ArrayList<T>(array.length);
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}
}
