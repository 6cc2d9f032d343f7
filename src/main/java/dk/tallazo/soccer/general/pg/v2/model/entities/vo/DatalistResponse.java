/*
 * Wraps one List held in the datalist field and forwards each List-style method to it, adding a
 * bean getter and setter and a toString. Equality and hashing are the list's own, so a wrapper
 * compares equal to another wrapper with the same contents.
 */
package dk.tallazo.soccer.general.pg.v2.model.entities.vo;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DatalistResponse<T> {
	
	/**
	 * Starts as the immutable Collections.emptyList(): reads see an empty list, but add, remove,
	 * set and clear throw UnsupportedOperationException until setDatalist supplies a mutable list.
	 */
	public List<T> datalist = Collections.emptyList();
	
	public List<T> getDatalist() {
		return datalist;
	}

	/**
	 * Keeps the caller's reference rather than a copy, so changes made through this wrapper show
	 * in that list and the other way round; a null list makes the forwarding methods throw
	 * NullPointerException.
	 */
	public void setDatalist(List<T> datalist) {
		this.datalist = datalist;
	}

	public String toString(){
		return "DatalistResponse ["
				+ "datalist=" + datalist + "]";
	}

    public void add(int location, T object) {
        datalist.add(location, object);
    }

    public boolean add(T object) {
        return datalist.add(object);
    }

    public boolean addAll(int location, Collection<? extends T> collection) {
        return datalist.addAll(location, collection);
    }

    public boolean addAll(Collection<? extends T> collection) {
        return datalist.addAll(collection);
    }

    public void clear() {
        datalist.clear();
    }

    public boolean contains(Object object) {
        return datalist.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return datalist.containsAll(collection);
    }

    /**
     * Unwraps another DatalistResponse to its list first, so a wrapper of [1, 2] equals another
     * wrapper of [1, 2] and also equals a plain List of [1, 2].
     */
    public boolean equals(Object object) {
        if (object instanceof DatalistResponse) {
            object = ((DatalistResponse<?>) object).datalist;
        }
        return datalist.equals(object);
    }

    public T get(int location) {
        return datalist.get(location);
    }

    /**
     * Uses the list's hash so that wrappers equal under equals also hash alike.
     */
    public int hashCode() {
        return datalist.hashCode();
    }

    public int indexOf(Object object) {
        return datalist.indexOf(object);
    }

    public boolean isEmpty() {
        return datalist.isEmpty();
    }

    public Iterator<T> iterator() {
        return datalist.iterator();
    }

    public int lastIndexOf(Object object) {
        return datalist.lastIndexOf(object);
    }

    public ListIterator<T> listIterator() {
        return datalist.listIterator();
    }

    public ListIterator<T> listIterator(int location) {
        return datalist.listIterator(location);
    }

    public T remove(int location) {
        return datalist.remove(location);
    }

    public boolean remove(Object object) {
        return datalist.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        return datalist.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return datalist.retainAll(collection);
    }

    public T set(int location, T object) {
        return datalist.set(location, object);
    }

    public int size() {
        return datalist.size();
    }

    /**
     * Returns a view backed by datalist, per the List contract, not a copy.
     */
    public List<T> subList(int start, int end) {
        return datalist.subList(start, end);
    }

    public Object[] toArray() {
        return datalist.toArray();
    }

    /**
     * The method's own type parameter T hides the class's T, so the caller picks the array type,
     * as in List.toArray.
     */
    public <T> T[] toArray(T[] array) {
        return datalist.toArray(array);
    }
}
