package de.torrino.asteroid;

/**
 * A named value for information output.
 * @param <K> type of the name
 * @param <V> type of the value
 */
public class Property<K, V> {
    private final K key;
    private final V value;

    public Property(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
