package de.torrino.asteroid.analysis;

import de.torrino.asteroid.Buttons;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FramePreparer;
import de.torrino.asteroid.PingKeyProvider;
import de.torrino.asteroid.ScoreFixer;
import de.torrino.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DumpFile implements FileFormat, PingKeyProvider
   {
   public enum MarkType { GAME_START, GAME_END, SHIP_APPEARS, SHIP_VANISHES, DUMP_END };

   public static class Mark
      {
      private int frameIndex;
      private MarkType markType;

      public Mark(int frameIndex, MarkType markType)
         {
         this.frameIndex = frameIndex;
         this.markType = markType;
         }
      public int getFrameIndex()
         {
         return frameIndex;
         }
      public MarkType getMarkType()
         {
         return markType;
         }
      }
    private List<FrameKeyInfo> infos = new ArrayList<>();
   private List<Mark> marks = new ArrayList<>();
   private String filename;
   private IOException finalException;
   private List<DumpFileChangeListener> changeListeners = new LinkedList<>();
   
   /** Valid types of files. */
   public enum FileType 
      {
      DECAFF_DUMPFILE,
      CT_DUMPFILE_1,
      CT_DUMPFILE_2
      };
   
   private FileType fileType;
   
      /**
       * Reads and checks the whole header byte by byte, so the stream is left just after it. The
       * first byte tells de.torrino from c't. For c't, the byte after the prefix picks version 1 or
       * 2. Returns a non-null type or throws.
       */
      private FileType getFileType(BufferedInputStream is)
         throws IOException
      {
      int firstByte = readByte(is);
      FileType result = null;
      byte[] intro;
      String formatName;
      if (firstByte == DECAFF_INTRO[0]) // looks like a de.torrino-dumpfile
         {
         intro = DECAFF_INTRO;
         result = FileType.DECAFF_DUMPFILE;
         formatName = "de.torrino format";
         }
      else if (firstByte == CT_INTRO_PREFIX[0]) // looks like a c't-dumpfile
         {
         intro = CT_INTRO_PREFIX;
         formatName = "c't format (version 1 or 2)";
         }
      else
         {
         // error: unknown type of file
         throw new IOException(filename + ": Unknown file format!");
         }

      // now check the remaining bytes to see if they correspond to the
      // expected header
      for (int b = 1; b < intro.length; ++b)
         {
         if (readByte(is) != intro[b])
            {
            throw new IOException(filename + ": Unknown file format (expected " + formatName + ")!");
            }
         }
      
      // Only the c't branch leaves result null here, because the version byte after the shared
      // prefix is still unread.
      if (result == null)
         {
         // the only case were it's not clear so far, is c't-version 1 or 2
         // so we must read the next byte to find out
         int version = readByte(is);
         if (version == CT_INTRO_POSTFIX_1[0])
            {
            result = FileType.CT_DUMPFILE_1;
            intro = CT_INTRO_POSTFIX_1;
            }
         else if (version == CT_INTRO_POSTFIX_2[0])
            {
            result = FileType.CT_DUMPFILE_2;
            intro = CT_INTRO_POSTFIX_2;
            }
         else
            {
            // error: unknown version of file
            throw new IOException(filename + ": Unsupported version for c't file format: " + ((char) version));
            }
         // check the remaining bytes (because we already have read the first one)
         for (int b = 1; b < intro.length; ++b)
            {
            if (readByte(is) != intro[b])
               {
               throw new IOException(filename + ": Unknown file format (expected " + formatName + ")!");
               }
            }
         }
      // end of c't-version check
      
      return result;
      }
   
   /**
    * Create a DumpFile and read all data from inputStream.
    * @param is the InputStream providing all information
    * @param filename the filename
    * @throws IOException
    */
   public DumpFile(InputStream is, String filename)
      throws IOException
      {
      this(is, filename, null);
      }
   
   /**
    * Create a DumpFile and read all data from inputStream.
    * @param mameDataListener the MameDataListener listening to every datagram read from the file or network
    * @param is the InputStream providing all information
    * @param filename the filename
    * @throws IOException
    */
   public DumpFile(MameDataListener mameDataListener, InputStream is, String filename)
      throws IOException
      {
      this(mameDataListener, is, filename, null);
      }
   
   /**
    * Create a DumpFile and read all data from inputStream.
    * @param is the InputStream providing all information
    * @param filename the filename
    * @param listener the DumpLoadingListener to inform on loading progress
    * @throws IOException
    */
   public DumpFile(InputStream is, String filename, DumpLoadingListener listener)
      throws IOException
      {
      this(null, is, filename, listener);
      }
   
   /**
    * Create a DumpFile and read all data from inputStream.
    * @param mameDataListener the MameDataListener listening to every datagram read from the file or network
    * @param is the InputStream providing all information
    * @param filename the filename
    * @param listener the DumpLoadingListener to inform on loading progress
    * @throws IOException
    */
   public DumpFile(MameDataListener mameDataListener, InputStream is, String filename, DumpLoadingListener listener)
      throws IOException
      {
      long filesize = 0;
      BufferedInputStream bis = new BufferedInputStream(is);
      // Zip detection goes by file name only. The mark lets reset() rewind to the start if the
      // stream is not a readable zip. This works only while at most 256 bytes were read since the
      // mark.
      if (filename.toLowerCase().endsWith(".zip")) // we assume it's a zip file
         {
         // read from the first zip entry
         bis.mark(256);
         try
            {
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry = zis.getNextEntry();
            // An archive without entries is handled like a broken one: the catch rewinds and the
            // raw stream is read instead.
            if (entry == null) throw new ZipException();
            bis = new BufferedInputStream(zis);
            // ZipEntry.getSize() is -1 when the size is unknown. The "filesize > 0" checks in init
            // then treat it as unknown.
            filesize = entry.getSize();
            }
         catch (IOException e)
            {
            bis.reset();
            }
         }
      init(bis, filename, filesize, listener, mameDataListener);
      }

   /**
    * Create a DumpFile and read all data from filename
    * @param filename
    * @throws IOException
    */
   public DumpFile(String filename)
      throws IOException
      {
      this(filename, null);
      }
   
   /**
    * Create a DumpFile and read all data from filename
    * @param mameDataListener the MameDataListener listening to every datagram read from the file or network
    * @param filename
    * @throws IOException
    */
   public DumpFile(MameDataListener mameDataListener, String filename)
      throws IOException
      {
      this(mameDataListener, filename, null);
      }
   
   /**
    * Create a DumpFile and read all data from filename with the listener
    * @param filename
    * @param listener the DumpLoadingListener to inform on loading progress
    * @throws IOException
    */
   public DumpFile(String filename, DumpLoadingListener listener)
      throws IOException
      {
      this((MameDataListener) null, filename, listener);
      }
   
   /**
    * Create a DumpFile and read all data from filename with the listener
    * @param mameDataListener the MameDataListener listening to every datagram read from the file or network
    * @param filename
    * @param listener the DumpLoadingListener to inform on loading progress
    * @throws IOException
    */
   public DumpFile(MameDataListener mameDataListener, String filename, DumpLoadingListener listener)
      throws IOException
      {
      long fileSize = 0;

      BufferedInputStream is = null;
      ZipFile zip = null;

      if (filename.toLowerCase().endsWith(".zip"))
         {
         // filename is a zip-file. Check out, if it has entries
         try
            {
            // Any failure opening the archive is only printed, and the plain file is read instead.
            // An archive with no entries leaves is null and takes the same fallback.
            zip = new ZipFile(filename);
            // only check out the first entry of the file, but it's
            // only possible by creating an enumeration
            Enumeration<? extends ZipEntry> it = zip.entries();
            if (it.hasMoreElements())
               {
               ZipEntry entry = it.nextElement();
               is = new BufferedInputStream(zip.getInputStream(entry));
               fileSize = entry.getSize();
               }
            }
         catch (IOException e) // fall back to reading the plain file
            {
            e.printStackTrace();
            }
         }

      if (is == null)
         {
         FileInputStream fis = new FileInputStream(filename); // may throw IOException
         is = new BufferedInputStream(fis);
         fileSize = new File(filename).length();
         }

      init(is, filename, fileSize, listener, mameDataListener);
      is.close();
      if (zip != null) zip.close();
      }
   
   private void init(BufferedInputStream is, String filename, long filesize, DumpLoadingListener listener, MameDataListener mameDataListener)
	    throws IOException
	   {
	   this.filename = filename;
      this.mameDataListener = mameDataListener;
      
      // GZIPInputStream reads the gzip header in its constructor and throws if it is missing. The
      // mark lets reset() return to the first byte so the same data can be read uncompressed.
      is.mark(256); // now we can try to create a GZIPInputStream (if it is one)
      try
         {
         GZIPInputStream gis = new GZIPInputStream(is);
         is = new BufferedInputStream(gis);
         // The compressed size says nothing about the frame count, so progress is reported as
         // unknown (0).
         filesize = 0; // invalidate. determining size of gzipped file is no fun at all
         }
      catch (IOException x)
         {
         is.reset(); // try it as an unzipped file
         }
      
      // remember file type for later use
      fileType = getFileType(is);
      
      // now read the file header according to file type
      switch (fileType)
         {
         case CT_DUMPFILE_1:
         case CT_DUMPFILE_2:
            if (listener != null)
               {
               if (filesize > 0)
                  {
                  // subtract the header, each frame takes 1024 bytes plus one key byte
                  switch (fileType)
                     {
                     case CT_DUMPFILE_1:
                        // Each c't frame takes 1024 frame bytes plus one key byte, which is 1025.
                        // For example, 102525 bytes give (102525-25)/1025 = 100 frames.
                        listener.setExpectedFrames((int) ((filesize-25)/1025));
                        break;
                     case CT_DUMPFILE_2:
                        // The version 2 header is 32 bytes longer than version 1 (57 versus 25),
                        // which matches the 32-byte player name.
                        listener.setExpectedFrames((int) ((filesize-57)/1025));
                        break;
                     default:
                        break;
                     }
                  }
               else // no filesize given
                  {
                  // number of frames is unknown
                  listener.setExpectedFrames(0);
                  }
               }
            readCtFile(is, listener);
            break;
         case DECAFF_DUMPFILE:
            if (listener != null)
               {
               if (filesize > 0)
                  {
                  listener.setExpectedFrames((int) ((filesize - DECAFF_INTRO.length)/1046));
                  }
               else // no filesize given
                  {
                  // number of frames is unknown
                  listener.setExpectedFrames(0);
                  }
               }
            readDecaffFile(is, listener);
            break;
         default:
            break;
         }
      
      // The DUMP_END mark points one past the last frame (index == infos.size()). It is added only
      // if at least one frame was read.
      if (!infos.isEmpty()) marks.add(new Mark(infos.size(), MarkType.DUMP_END));
	
	   // This runs on a background thread, so the constructor returns before the ScoreFixer has
	   // finished. Change listeners are told when it is done.
	   runPreparer(new ScoreFixer());
	   }
   
   private void readCtFile(BufferedInputStream is, DumpLoadingListener listener)
	   throws IOException
	   {
      // read public port and IP
      clientPort = readByte(is) | (readByte(is) << 8);
      ipAddress = String.format("%d.%d.%d.%d", readByte(is), readByte(is), readByte(is), readByte(is));
      
      // simply ignore next 8 bytes
      for (int i = 0; i < 8; ++i) readByte(is);

      // if this is format 2, read player name
      if (fileType == FileType.CT_DUMPFILE_2)
         {
         byte[] nameBytes = new byte[32];
         if (is.readNBytes(nameBytes, 0, 32) < 32) throw new IOException(filename + ": Premature EOF!");
         int len;
         // Trailing zero bytes are cut off. An all-zero name leaves playerName null.
         for (len = nameBytes.length; len > 0; --len)
            {
            if (nameBytes[len-1] != 0) break;
            }
         if (len > 0) playerName = new String(nameBytes, 0, len, "utf-8");
         }
      
      if (listener != null) listener.setExpectedFrames(18000);

	   byte[] frame_and_key_data = new byte[1026];
	   MarkType markType = null;
      try
         {
         while (true)
            {
            // A read of 0 or less is the normal end. A partial frame throws, and the catch below
            // stores that exception while keeping all frames read so far.
            int len = is.readNBytes(frame_and_key_data, 0, 1024);
            if (len <= 0) break; // loop until EOF comes
            if (len < 1024) throw new IOException(filename + ": Premature EOF!");
            // check for game start and game stop, if possible
            int count = infos.size();
            // The timestamp assumes 60 frames per second: frame 120 gives 1000*120/60 = 2000 ms.
            FrameKeyInfo info = addInfo(count, 1000l * count / 60, frame_and_key_data);
            markType = checkForMark(markType, info, listener);
            
            // now read key mask and copy it to the last info
            info.addButtons((byte) readByte(is));
            }
         }
      catch (IOException e)
         {
         // print the error, but accept it
         finalException = e;
         e.printStackTrace();
         }
	   }

   private FrameKeyInfo addInfo(int index, long timestamp, byte[] frame)
      throws IOException
   {
      return addInfo(index, timestamp, frame, null);
   }

   private FrameKeyInfo addInfo(int index, long timestamp, byte[] frame, PingKeyProvider pinky)
      throws IOException
      {
      FrameKeyInfo info = new FrameKeyInfo(index, timestamp, frame);
      infos.add(info);
      // The datagram is the reader's buffer and the next frame overwrites it. A listener must copy
      // any bytes it keeps.
      if (mameDataListener != null) mameDataListener.mameDatagramAdded(index, frame);
      return info;
      }

   /**
    * Returns 0..255. End of stream throws instead of returning -1.
    */
   private int readByte(BufferedInputStream is) throws IOException
      {
      int nextByte = is.read();
      if (nextByte < 0) throw new IOException(filename + ": Premature EOF!");
      return nextByte;
      }
   
   private void readDecaffFile(BufferedInputStream is, DumpLoadingListener listener)
	   {
      byte[] frame = new byte[1026];

	   MarkType markType = null;
      try
         {
         // structure: every byte indicates the next event.
         // I: next frame: 8 bytes timestamp, 
         //               followed by 1026 bytes frame information
         // O: buttons: 8 bytes timestamp, 
         //                8 bytes key information packet
         FrameKeyInfo info = null; // keep reference to "last" info because buttons come after the frame
         int nextByte;
         // Records are tagged by one byte. 'I' is a frame and 'O' is a key packet. Any other byte
         // is skipped on its own, and reading goes on with the next one.
         while ((nextByte = is.read()) >= 0)
            {
            long timestamp;
            int bytesRead;
            switch ((char) nextByte)
               {
               case 'I':        // new frame arriving
                  timestamp = readTimestamp(is);
                  bytesRead = is.readNBytes(frame, 0, frame.length);
                  if (bytesRead < 1026)
                     throw new IOException(String.format("%s: premature EOF!", filename));
                  info = addInfo(infos.size(), timestamp, frame, this);
                  // check for game start and game stop, if possible
                  markType = checkForMark(markType, info, listener);
                  break;
               case 'O':        // buttons changed/sent
                  timestamp = readTimestamp(is);
                  bytesRead = is.readNBytes(frame, 0, 8);
                  if (bytesRead < 8)
                     throw new IOException(String.format("%s: premature EOF!", filename));
                  // A packet whose leading bytes differ from KEY_PACKET_INTRO throws. This ends
                  // reading, and the exception is kept as the final one.
                  checkKeyPacket(frame);
                  // Keys are attached to the most recent frame. Packets before the first frame are
                  // only printed.
                  if (info != null) 
				         // if info is not set, no image was rendered before using these keys...
					      info.addButtons(timestamp, frame[KEY_MASK_INDEX], frame[KEY_PING_INDEX]);
				      else
					      System.out.println(
							   String.format("%s: keys before first frame: %s!", 
							      filename, new Buttons(frame[KEY_MASK_INDEX])));
                  break;
               default:
                  // ignore the unexpected byte
                  break;
               }
            }
         }
      catch (IOException e)
         {
         // print the error, but accept it
         finalException = e;
         e.printStackTrace();
         }
	   }

   /**
    * Returns the state to pass into the next call. A mark is recorded only on a change of state,
    * and the first frame (prev null) always records one. The listener gets either marksChanged or
    * frameCountChanged for each frame.
    */
   private MarkType checkForMark(MarkType prevMarkType, FrameKeyInfo info, DumpLoadingListener listener)
      {
	   MarkType newMarkType = getFrameType(info);
      if (newMarkType != prevMarkType)
         {
         // The state stays GAME_START, so vanishing right after a start never becomes a mark.
         if (newMarkType == MarkType.SHIP_VANISHES && prevMarkType == MarkType.GAME_START)
            {
	         // do not change ship-vanishes right after game start;
            // the ship may not be available yet
            if (listener != null) listener.frameCountChanged(info.getFrameInfo().getIndex() + 1);
            }
         else 
            {
            if (prevMarkType == MarkType.GAME_END && newMarkType == MarkType.SHIP_VANISHES)
               {
	            // a running game without ship directly after a game end
               // is the start of a new game
               newMarkType = MarkType.GAME_START;
               }
            // The mark index is the frame index, so marks are in ascending frame order.
            marks.add(new Mark(info.getFrameInfo().getIndex(), newMarkType));
            if (listener != null) listener.marksChanged(marks);
            prevMarkType = newMarkType;
            }
         }
      else
         {
         // inform the listener after reading one frame
         if (listener != null) listener.frameCountChanged(info.getFrameInfo().getIndex() + 1);
         }

	  return prevMarkType;
	   }

   /**
    * @return the filename
    */
   public String getFilename()
      {
      return filename;
      }

    private static long readTimestamp(InputStream is) throws IOException
      {
      // little endian
      long result = 0;
      for (int b = 0; b < 8; ++b)
         {
         int bb = is.read();
         if (bb < 0) throw new IOException("Premature EOF!");
         // Little endian: bytes 01 02 00 00 00 00 00 00 give 0x0201 = 513.
         result |= ((long) (bb & 0xff)) << (8 * b);
         }
      return result;
      }

   private static void checkKeyPacket(byte[] keyPacket)
      throws IOException
      {
      byte[] intro = KEY_PACKET_INTRO;
      // Only the first intro.length bytes are compared, so the packet must be at least that long.
      for (int i = intro.length - 1; i >= 0; --i)
         {
         if (keyPacket[i] != intro[i]) throw new IOException("Invalid key packet!");
         }
      }

   /**
    * Never yields GAME_START or DUMP_END. Those come only from checkForMark and init.
    */
   private static MarkType getFrameType(FrameKeyInfo info)
	   {
      // this method TRIES to find out what type of frame we have
      // no real scientific method, just some pragmatic approach to solve the task
	   return 
         info.getFrameInfo().isGameRunning()
            ? info.getFrameInfo().getSpaceShip() != null ? MarkType.SHIP_APPEARS : MarkType.SHIP_VANISHES 
            : MarkType.GAME_END;
	   }

	/**
	 * @return the list
	 */
	public List<FrameKeyInfo> getInfos()
		{
		// This is the live list, not a copy. Preparer threads iterate the same list.
		return infos;
		}

	/**
	 * @return the last (current) key-info
	 */
	public FrameKeyInfo getLastInfo()
		{
		return infos.isEmpty() ? null : infos.get(infos.size() - 1);
		}
	
	public List<Mark> getMarks()
	   {
	   return marks;
	   }

   public IOException getFinalException()
      {
      return finalException;
      }

    /**
    * Run a FramePreparer on the current list of FrameKeyInfo.<br>
    * This method returns immediately by starting a background thread for work.
    * @param p the FramePreparer
    */
   public void runPreparer(final FramePreparer p)
	   {
      // Returns at once. Runs on the same DumpFile still queue on the synchronized runPrep.
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            runPrep(p);
         }
      }).start();
	   }

	/**
	 * Run a FramePreparer on the current list of FrameKeyInfo.<br>
	 * This method blocks until the preparer is ready.
	 * @param p the FramePreparer
	 */
	public void runPreparerDirectly(FramePreparer p)
		{
		runPrep(p);
		}

	/**
	 * Synchronized so that preparers on one DumpFile never run at the same time. The preparer is
	 * called once per frame with up to the 256 most recent frames, newest last.
	 */
	private synchronized void runPrep(FramePreparer p)
		{
        LinkedList<FrameInfo> pending = new LinkedList<>();
		for (FrameKeyInfo info : infos)
			{
			pending.add(info.getFrameInfo());
			// Adding the 257th frame drops the oldest, so the size stays at 256.
			if (pending.size() > 256) pending.remove(0);
			p.prepareFrames(pending);
			}
		// Listeners are told only once, after every frame has been prepared.
		informDumpFileChangeListeners();
		}

	
	// --- methods for DumpFileChangeListener processing
	/**
	 * Add the DumpFileChangeListener to the list of listeners.
	 * @param listener
	 */
	public void addDumpFileChangeListener(DumpFileChangeListener listener)
	   {
	   synchronized (changeListeners) { changeListeners.add(listener); }
	   }
	/**
	 * Remove the DumpFileChangeListener from the list of listeners.
	 * @param listener
	 */
	public boolean removeDumpFileChangeListener(DumpFileChangeListener listener)
	   {
	   synchronized (changeListeners) { return changeListeners.remove(listener); }
	   }
	/**
	 * Inform all DumpFileChangeListeners in the changeListeners set.
	 */
	private void informDumpFileChangeListeners()
	   {
	   Collection<DumpFileChangeListener> tmp;
	   // The copy is taken under the lock, but callbacks run outside it. A listener may then add
	   // or remove listeners without deadlock or concurrent modification.
	   synchronized (changeListeners)
		   {
		   if (changeListeners.isEmpty()) return;
		   // copy list and call events on copy
		   // calling events may result in adding/removing listeners
		   // from the list being processed by the Iterator.
		   tmp = new ArrayList<>(changeListeners);
		   }
	   for (DumpFileChangeListener listener : tmp) listener.dumpFileChange();
	   }
	
	private MameDataListener mameDataListener;
	
	private interface MameDataListener
	   {
	   void mameDatagramAdded(int index, byte[] datagram);
	   }

    private int clientPort;
    private String ipAddress;
    private String playerName;


	@Override
	public int getKeysForPing(int frameNr, int ping) 
	{
		// Ping id 0 means the keys carry no ping, so there is nothing to match.
		if (ping == 0 /*no ping*/) return 0;
		
		// we can return the keys only if 
		// - they were pressed before or in framenr frame
		// - they were pressed less than 256 frames before
		
		// look for the last infos
      int minFrame = Math.max(frameNr - 255, 0);
      // This clamps to the last frame. With no frames the index becomes -1 and the loop does not
      // run, so 0 is returned.
      if (frameNr >= infos.size()) frameNr = infos.size() - 1;
      for (int idx = frameNr; idx >= minFrame; --idx)
         {
         if (Tools.byteToUnsigned(infos.get(idx).getButtons().get(0).getPingID()) == ping)
            return infos.get(idx).getButtons().get(0).getButtons().getKeys();
         }
      return 0;
	   }

    public long getTimestampForPing(int frameNr, int ping)
    {
        if (ping == 0 /*no ping*/) return 0;

        // we can return the timestamp only if
        // - the keys were pressed before or in framenr frame
        // - the keys were pressed less than 256 frames before

        // look for the last infos
        int minFrame = Math.max(frameNr - 255, 0);
        // Same window and clamping as getKeysForPing, but returns the timestamp of the first
        // button entry.
        if (frameNr >= infos.size()) frameNr = infos.size() - 1;
        for (int idx = frameNr; idx >= minFrame; --idx)
        {
            if (Tools.byteToUnsigned(infos.get(idx).getButtons().get(0).getPingID()) == ping)
                return infos.get(idx).getButtons().get(0).getTimestamp();
        }
        return 0;
    }

    @Override
	public boolean isStillKnown(int frameNr, int ping) 
		{
		// we can report this boolean if we know that
		// - ping != 0
		// - frameNr >= 0
		// - frameNr < maximum frame allowed
		
		return frameNr >= 0 && frameNr < infos.size() && ping != 0;
		}

   public int getClientPort()
      {
      return clientPort;
      }
   public String getIpAddress()
      {
      return ipAddress;
      }
   public String getPlayerName()
      {
      return playerName;
      }
   public FileType getFileType()
      {
      return fileType;
      }
   
   public String getShortInfo()
      {
      StringBuilder b = new StringBuilder(getFilename());
      // Only c't files set the IP address, so the bracketed part appears only for them.
      if (getIpAddress() != null)
         {
         b.append(" [").append(getIpAddress()).append(":").append(getClientPort());
         if (getPlayerName() != null) b.append("; ").append(getPlayerName());
         b.append("]");
         }
      return b.toString();
      }
   
   /**
    * Command line tool: show end scores (-s) or extract frames (-x).
    * @param args
    * @throws IOException 
    */
   public static void main(String[] args) throws IOException
	   {
      if (args.length == 0)
         {
         System.out.println("-s dumpfile*: show endscore");
         System.out.println("-x dumpfile [startidx [endidx]: extract frames starting with startidx (and ending with endidx) into file dump.bin suitable for vda.pl");
         System.exit(0);
         }
      if ("-s".equals(args[0]))
         {
         for (int argIndex = 1; argIndex < args.length; ++argIndex)
            {
            String arg = args[argIndex];
            DumpFile file = new DumpFile(arg);
            System.out.println(String.format("%s: %d frames and %d marks.", arg, file.getInfos().size(), file.getMarks().size()));
            // Runs the ScoreFixer blocking so the end score below is already fixed. The copy
            // started by the constructor is serialized with it by the lock in runPrep.
            file.runPrep(new ScoreFixer());
            if (!file.getInfos().isEmpty())
               {
               System.out.println("Score at end: " + file.getLastInfo().getFrameInfo().getScore());
               }
            }
         }
      else if ("-x".equals(args[0]))
         {
         if (args.length < 2)
            {
            System.err.println("Not enough arguments for -x: need at least dumpfile");
            System.exit(1);
            }
         String dumpFile = args[1];
         String outputFile = "dump.bin";
         // The extracted range is half-open, [startidx, endidx). Each frame writes its first 1024
         // bytes.
         final int startidx = args.length >= 3 ? Integer.parseInt(args[2]) : 0;
         final int endidx = args.length >= 4 ? Integer.parseInt(args[3]) : Integer.MAX_VALUE;
         
         final OutputStream out = new FileOutputStream(outputFile);
         
         MameDataListener listener = new MameDataListener()
               {
               @Override
               public void mameDatagramAdded(int index, byte[] datagram)
                  {
                  try
                     {
                     if (index >= startidx && index < endidx) out.write(datagram, 0, 1024);
                     }
                  catch (IOException e)
                     {
                     e.printStackTrace();
                     System.exit(2);
                     }
                  }
               };
         
         try
            {
            // The argument is tried as a URL first. A malformed URL makes it load as a local file
            // name.
            URL url = new URL(dumpFile);
            try (InputStream in = url.openStream())
               {
               new DumpFile(listener, in, dumpFile);
               }
            }
         catch (MalformedURLException e)
            {
            new DumpFile(listener, dumpFile);
            }
         
         // Loading happens entirely inside the constructor, so every frame has been written before
         // the file is closed.
         out.close();
         }
      else
         {
         System.err.println("Need switch -s or -x as first argument!");
         System.exit(1);
         }
	   }
	}
