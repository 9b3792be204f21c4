package de.torrino.asteroid.analysis;

import de.torrino.asteroid.Buttons;
import de.torrino.asteroid.FrameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a dump file together with the key entries recorded after it.
 */
public class FrameKeyInfo
   {
   /**
    * One key entry: the keys sent, when, and with which ping.
    */
   public static class ButtonInfo
      {
      private final long timestamp;
      private final byte pingID;
      private final Buttons buttons;

      public ButtonInfo(long timestamp, byte pingID, Buttons buttons)
         {
         this.timestamp = timestamp;
         this.pingID = pingID;
         this.buttons = buttons;
         }
      /**
       * @return the time the keys were sent, in ms
       */
      public long getTimestamp()
         {
         return timestamp;
         }
      /**
       * @return the ping byte sent with the keys, 0 for none
       */
      public byte getPingID()
         {
         return pingID;
         }
      public Buttons getButtons()
         {
         return buttons;
         }
      }

   private final FrameInfo frameInfo;
   private final List<ButtonInfo> buttons = new ArrayList<>();

   /**
    * Create the info of one frame.
    * @param index the index of the frame in the dump
    * @param timestamp the receive time in ms
    * @param frame the frame packet; it is copied, since the reader reuses its buffer
    */
   public FrameKeyInfo(int index, long timestamp, byte[] frame)
      {
      frameInfo = new FrameInfo(index, timestamp, frame.clone());
      }

   public FrameInfo getFrameInfo()
      {
      return frameInfo;
      }

   /**
    * @return the key entries of this frame, in the order read
    */
   public List<ButtonInfo> getButtons()
      {
      return buttons;
      }

   /**
    * Add the key byte of a c't dump file: it has no time of its own and no ping.
    * @param keys the key mask
    */
   public void addButtons(byte keys)
      {
      addButtons(frameInfo.getReceiveTime(), keys, (byte) 0);
      }

   /**
    * Add a key packet of the client's dump format.
    * @param timestamp the time the packet was sent, in ms
    * @param keys the key mask
    * @param ping the ping byte
    */
   public void addButtons(long timestamp, byte keys, byte ping)
      {
      buttons.add(new ButtonInfo(timestamp, ping, new Buttons(keys)));
      }
   }
