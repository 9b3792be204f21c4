package de.torrino.asteroid;

import java.util.Collection;

/**
 * Something that shows its properties.
 */
public interface PropertyProvider {
    /**
     * Return the properties.
     * @return the properties
     */
    Collection<Property> getProperties();
}
