package de.torrino.asteroid.analysis;

import java.util.List;

/**
 * Is told about the progress while a dump file loads.
 */
public interface DumpLoadingListener
   {
   /**
    * @param frames the number of frames the file is expected to hold, 0 when unknown
    */
   void setExpectedFrames(int frames);

   /**
    * @param frames the number of frames read so far
    */
   void frameCountChanged(int frames);

   /**
    * @param marks all marks found so far
    */
   void marksChanged(List<DumpFile.Mark> marks);
   }
