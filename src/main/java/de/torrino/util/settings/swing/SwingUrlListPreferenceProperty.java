package de.torrino.util.settings.swing;

import de.torrino.util.settings.UrlListPreferenceProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A {@link PreferenceProperty} that handles a list of urls.
 */
public class SwingUrlListPreferenceProperty extends AbstractBasicSimpleEditablePreferenceProperty
        implements UrlListPreferenceProperty {
    /**
     * The same key layout is used as for recent files: the count under basic name + "NR", and
     * entries under basic name + index.
     */
    private static final String PREF_KEY_SUFFIX_NR = "NR";

    /** The list of url entries, based on a {@link ArrayList}. */
    private List urlList;

    /**
     * Creates a new {@link SwingUrlListPreferenceProperty}.
     *
     * @param basicName   basic name used for serialization
     * @param baseTag     tag to be localized
     * @param defaultList initialization list
     */
    public SwingUrlListPreferenceProperty(String basicName, String baseTag, Collection defaultList) {
        super(basicName, baseTag);
        // The list is copied, so later changes to the caller's collection do not affect this
        // property. A null default gives an empty list.
        if (defaultList != null)
            urlList = new ArrayList(defaultList);
        else
            urlList = new ArrayList();
    }

    /**
     * Returns the suggested editor provider.
     *
     * @param l the preferred {@link Locale}
     * @return A {@link EditorProvider}
     */
    public EditorProvider getEditorProvider(Locale l) {
        // A new editor is created on every call.
        return new UrlListEditor(this, l);
    }

    /**
     * Reads the internal state of this property from a Java preferences store.
     * All old values will be replaced.
     * Property listeners will be informed about change of values.
     * Associated values are generated using the <b>basic name</b> of this
     * property.
     *
     * @param preferences a {@link Preferences} store
     * @see #storeTo
     */
    public void readFrom(Preferences preferences) {
        final String tagPrefix = getBasicName();
        // A count of -1 means nothing was stored; the current list is then kept.
        final int size = preferences.getInt(tagPrefix + PREF_KEY_SUFFIX_NR, -1);
        if (size != -1) {
            final List oldList = new ArrayList(urlList);
            // Unlike the recent files list, the count is not capped here. A stored count below -1
            // makes the ArrayList constructor throw.
            urlList = new ArrayList(size);
            for (int index = 0; index < size; ++index) {
                final String url = preferences.get(tagPrefix + index, null);
                // Missing keys are skipped, so the loaded list can be shorter than the stored
                // count.
                if (url != null)
                    urlList.add(url);
            }
            boolean changed;
            // Check, if a given change event worth the announcement
            if (oldList.size() == urlList.size()) {
                // Here, urlList and oldList are equal sized.
                final Iterator i1 = oldList.iterator();
                final Iterator i2 = urlList.iterator();
                changed = false;
                while (i1.hasNext() && i2.hasNext()) {
                    if (!i1.next().equals(i2.next())) {
                        changed = true;
                        break;
                    }
                }
                changed = changed || (i1.hasNext() ^ i2.hasNext());
            } else {
                changed = true;
            }
            // The old value is a copy, but the new value is the live list itself.
            if (changed)
                fireValueChange(getBasicName(), oldList, urlList);
        }
    }

    /**
     * Stores the internal state of this property to a Java preferences store.
     *
     * @param preferences a {@link Preferences} store
     * @see #readFrom
     */
    public void storeTo(Preferences preferences) {
        final String tagPrefix = getBasicName();
        if (urlList != null) {
            // Stale keys above the new count stay in the store but are ignored, because readFrom
            // reads only up to the count.
            preferences.putInt(tagPrefix + PREF_KEY_SUFFIX_NR, urlList.size());
            int index = 0;
            for (Object entry : urlList) {
                // Entries are expected to be Strings; any other element makes this cast throw
                // ClassCastException.
                String url = (String) entry;
                preferences.put(tagPrefix + index, url);
                ++index;
            }
        } else {
            preferences.putInt(tagPrefix + PREF_KEY_SUFFIX_NR, 0);
        }
    }

    /**
     * Adds an entry.
     * Following postconditions hold:
     * <ul><li>The specified string will be appended <i>after<i> any old
     * entry.</li>
     * <li>The property listeners will be informed.</li></ul>
     *
     * @param url the url to be entered
     */
    public void addUrl(String url) {
        // A position of -1 always appends.
        addUrl(url, -1);
    }

    /**
     * Adds an entry at a certain position.
     * It is possible to insert an entry at the front with {@code pos} = 0. Any
     * index below zero or greater or equal size of the list appends this entry.
     *
     * @param url the url to be entered
     * @param pos the position in the internal list
     */
    public void addUrl(String url, int pos) {
        final List oldList = new ArrayList(urlList);
        // pos equal to size appends as well, which gives the same result as inserting at that
        // index. For example, with size 3, both pos 3 and pos 7 append.
        if (pos < 0 || pos >= urlList.size())
            urlList.add(url);
        else
            urlList.add(pos, url);
        fireValueChange(getBasicName(), oldList, urlList);
    }

    /**
     * Removes an entry at a certain index.
     *
     * @param pos position to remove
     */
    public void remove(int pos) {
        // Indices out of range are ignored silently, and no event is fired.
        if (pos >= 0 && pos < urlList.size()) {
            final List oldList = new ArrayList(urlList);
            urlList.remove(pos);
            fireValueChange(getBasicName(), oldList, urlList);
        }
    }

    /**
     * Swaps two entries in the url list.
     *
     * @param pos1 first position to swap
     * @param pos2 second position to swap
     */
    public void swap(int pos1, int pos2) {
        // Out-of-range positions, or two equal positions, leave the list untouched and fire no
        // event.
        if (pos1 >= 0 && pos1 < urlList.size() && pos2 >= 0 && pos2 < urlList.size() && pos1 != pos2) {
            final List oldList = new ArrayList(urlList);
            Collections.swap(urlList, pos1, pos2);
            fireValueChange(getBasicName(), oldList, urlList);
        }
    }

    /**
     * Gets the list of urls.
     * The object can be represented as a read-only collection of strings.
     *
     * @return a read-only collection of strings
     */
    public Collection getUrlList() {
        return Collections.unmodifiableCollection(urlList);
    }

    /**
     * Replaces all the old values with values of a new collection.
     *
     * @param newList the new collection to be used.
     */
    void setUrlList(Collection newList) {
        // Listeners are only notified if the new collection differs in size or in any element,
        // compared in iteration order.
        boolean changed;
        // Check, if a given change event worth the announcement
        if (newList.size() == urlList.size()) {
            // Here, newList and urlList are equal sized.
            final Iterator i1 = urlList.iterator();
            final Iterator i2 = newList.iterator();
            changed = false;
            while (i1.hasNext() && i2.hasNext()) {
                if (!i1.next().equals(i2.next())) {
                    changed = true;
                    break;
                }
            }
            changed = changed || (i1.hasNext() ^ i2.hasNext());
        } else {
            changed = true;
        }
        // The old list object is handed to listeners as is; the new list is a copy of newList.
        Collection oldList = urlList;
        urlList = new ArrayList(newList);
        if (changed) {
            fireValueChange(getBasicName(), oldList, urlList);
        }
    }
}
