package de.torrino.util;

/**
 * Two values of one type.
 * @param <T> the type
 */
public class Pair<T> {
    public final T first;
    public final T second;

    public Pair(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
