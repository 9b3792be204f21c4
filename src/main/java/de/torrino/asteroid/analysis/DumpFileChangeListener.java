package de.torrino.asteroid.analysis;

/**
 * Is told when a preparer has run over all frames of a dump file.
 */
public interface DumpFileChangeListener
   {
   void dumpFileChange();
   }
