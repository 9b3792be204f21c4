package de.torrino.util.settings.swing;

import de.torrino.i18n.swing.RJMenu;
import de.torrino.util.settings.AbstractBasicLocalizablePreferenceProperty;
import de.torrino.util.settings.StringListPreferenceProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;

/**
 * A {@link PreferenceProperty} that handles a list of recently used files.
 */
public class SwingRecentFilesPreferenceProperty extends AbstractBasicLocalizablePreferenceProperty implements StringListPreferenceProperty {
    /**
     * The element count is stored under basic name + "NR"; entries are stored under basic name +
     * index, starting at 0.
     */
    private static final String PREF_KEY_SUFFIX_NR = "NR";

    /** Maximum size of store list. */
    public static int MAXIMUM_STORE_SIZE = 10;

    /** Current max. list size for new entries. */
    private final int maxSize;

    /** The list of files, based on a {@link LinkedList}. */
    private List<String> files = new LinkedList<>();

    /**
     * Creates a new {@link SwingRecentFilesPreferenceProperty}.
     *
     * @param basicName basic name used for serialization
     * @param baseTag   tag to be localized
     */
    public SwingRecentFilesPreferenceProperty(String basicName, String baseTag) {
        // MAXIMUM_STORE_SIZE is read when the constructor runs, so later changes to it only affect
        // properties created afterwards.
        this(basicName, baseTag, MAXIMUM_STORE_SIZE);
    }

    /**
     * Creates a new {@link SwingRecentFilesPreferenceProperty}.
     *
     * @param basicName basic name used for serialization
     * @param baseTag   tag to be localized
     * @param maxSize   max. allowed size of recent files list
     */
    public SwingRecentFilesPreferenceProperty(String basicName, String baseTag, int maxSize) {
        super(basicName, baseTag);
        // Only values above MAXIMUM_STORE_SIZE are rejected here.
        if (maxSize > MAXIMUM_STORE_SIZE)
            throw new IllegalArgumentException("maxSize parameter is too large");
        this.maxSize = maxSize;
    }

    /**
     * Adds an entry.
     * Following postconditions hold:
     * <ul><li>The specified string is the <i>latest<i> entry.</li>
     * <li>The {@link #getStringList} method surly yields a collection with
     * different elements (strings).</li>
     * <li>No two entries are equal.</li>
     * <li>The property listeners will be informed.</li></ul>
     *
     * @param filepath the file to be entered
     */
    public void addEntry(String filepath) {
        // A copy is taken before any change, so listeners receive the list as it was before this
        // call.
        final Collection<String> oldFiles = new ArrayList<>(files);
        // find filepath and delete it
        for (ListIterator<String> lit = files.listIterator(); lit.hasNext(); ) {
            // filepath must not be null, because equals is called on it.
            if (filepath.equals(lit.next())) {
                lit.remove();
                // Entries are kept unique, so at most one match can exist and the search stops
                // there.
                break;
            }
        }
        // Last element in the list will be deleted
        if (files.size() == maxSize)
            files.remove(maxSize - 1);
        // Add the new element on the top
        files.add(0, filepath);
        // The new value is a read-only view of the live list, not a copy, so later changes show
        // through it.
        fireValueChange(getBasicName(), Collections.unmodifiableCollection(oldFiles), Collections.unmodifiableCollection(files));
    }

    /**
     * Reads the internal state of this property from a Java preferences store.
     * No old values will remain.
     * Property listeners will be informed about change of values, if at least
     * one new entry was added or one entry was missing in the store.
     * Associated values are generated using the <b>basic name</b> of this
     * property.
     *
     * @param preferences a {@link Preferences} store
     * @see #storeTo
     */
    public void readFrom(Preferences preferences) {
        final String tagPrefix = getBasicName();
        // A count of -1 means nothing was ever stored; the current list is then kept and no event
        // is fired.
        final int size = preferences.getInt(tagPrefix + PREF_KEY_SUFFIX_NR, -1);
        if (size != -1) {
            // Stored entries beyond maxSize are ignored. For example, a stored count of 15 with
            // maxSize 10 reads only indices 0 to 9.
            final int actualSize = size > maxSize ? maxSize : size;
            final List<String> oldList = new ArrayList<>(files);
            files = new ArrayList<>(actualSize);
            for (int index = 0; index < actualSize; ++index) {
                final String path = preferences.get(tagPrefix + index, null);
                // Missing keys are skipped, so the list can be shorter than the stored count, and
                // later entries move down one position.
                if (path != null)
                    files.add(path);
            }
            // Listeners are only notified if the loaded list differs from the old one in size or
            // in any element.
            boolean changed;
            // Check, if a given change event worth the announcement
            if (oldList.size() == files.size()) {
                // Here, files and oldList are equal sized.
                final Iterator i1 = oldList.iterator();
                final Iterator i2 = files.iterator();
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
            if (changed)
                fireValueChange(getBasicName(), Collections.unmodifiableCollection(oldList), Collections.unmodifiableCollection(files));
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
        // The count is written first. Stale keys above the new count stay in the store but are
        // never read, because readFrom stops at the count.
        preferences.putInt(tagPrefix + PREF_KEY_SUFFIX_NR, files.size());
        int index = 0;
        for (String path : files) {
            preferences.put(tagPrefix + index, path);
            ++index;
        }
    }

    /**
     * Gets this property as a string list.
     * The object can be represented as a read-only collection of strings.
     *
     * @return a read-only collection of strings
     */
    public Collection<String> getStringList() {
        return Collections.unmodifiableCollection(files);
    }

    /**
     * Returns the latest entry.
     *
     * @return the latest entry or {@code null}, if empty
     * @see #getMenuItem
     */
    public String getLatestEntry() {
        // Index 0 is always the newest entry, because addEntry inserts at the front.
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * Returns a {@link JMenuItem}, which is structured according to
     * {@link #getStringList()}.
     *
     * @param loader handler for the selection event of a {@link JMenuItem}
     * @param l      the preferred {@link Locale}
     * @return a {@link JMenuItem} to be used in a {@link MenuBar}
     * @see #getLatestEntry
     */
    public JMenuItem getMenuItem(RecentFileLoader loader, Locale l) {
        final SpecialMenu item;
        item = new SpecialMenu(loader, getBaseTag());
        item.setLocale(l);
        // The menu is filled once from the current list before it starts listening, so it is
        // populated even if no change ever fires.
        item.propertyChange(new PropertyChangeEvent(this, getBasicName(), null, files));
        // The menu stays registered as a value listener and rebuilds itself on every later change.
        addValueChangeListener(item);
        return item;
    }

    /**
     * Interface for file loading hook.
     */
    public interface RecentFileLoader {
        /**
         * Loads a specified file.
         *
         * @param filename the file to be loaded
         */
        void loadRecentFile(String filename);
    }

    /**
     * A localizable {@link JMenu} implementation for recent file lists.
     * It implements a {@link PropertyChangeListener} for updating the
     * item set.
     */
    private static class SpecialMenu extends RJMenu implements PropertyChangeListener {

        /** Loader hook. */
        private final RecentFileLoader loader;

        /**
         * Constructs a {@link SpecialMenu}.
         *
         * @param loader  handler for the selection event of a {@link JMenuItem}
         * @param baseTag a tag for localization
         */
        public SpecialMenu(RecentFileLoader loader, String baseTag) {
            super(baseTag);
            this.loader = loader;
        }

        /**
         * Handles the property change event for this item.
         * Updates the menu item list.
         *
         * @param evt information about the changed property
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Every change rebuilds the whole item list from the event's new value; the old items
            // are discarded.
            this.removeAll();
            final Collection files = (Collection) evt.getNewValue();
            // Here, we build the actual menu item, which forms the GUI
            int nr = 1;
            for (Object entry : files) {
                final String file = (String) entry;
                // Numbers run 1 to 9 and wrap to 0. For example, the tenth entry is labelled "0".
                final String number = Integer.toString(nr % 10);
                add(new FileMenuItem(number, file));
                ++nr;
            }
            // With no entries, the menu is disabled rather than shown empty.
            this.setEnabled(files.size() > 0);
        }

        /**
         * A file menu item.
         */
        private class FileMenuItem extends JMenuItem implements ActionListener {
            /** Current filename. */
            private final String filename;

            /**
             * Creates a {@link FileMenuItem}.
             *
             * @param number   the number shown in front, its first character is the mnemonic
             * @param filename the assigned file
             */
            public FileMenuItem(String number, String filename) {
                // The label is the number, a space, and the path, for example "1 /tmp/a.txt".
                super(number + " " + filename);
                this.filename = filename;
                addActionListener(this);
                // The digit doubles as the keyboard mnemonic for this item.
                setMnemonic(number.charAt(0));
            }

            /**
             * Handles the actionEvent performed by this item.
             *
             * @param e A performed event
             */
            public void actionPerformed(ActionEvent e) {
                loader.loadRecentFile(filename);
            }
        }
    }
}
