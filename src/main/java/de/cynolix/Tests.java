package de.cynolix;

public class Tests {
  public static final int MAX_LIFE=72;

  public static void main(String arg[]) {
      int lifeSpanStart=69;
      int lifeSpanOffset=MAX_LIFE-lifeSpanStart;
      
      for(int f=0;f<10;f++) {
          // With start 69: frame 0 gives 72-3=69, frame 1 gives 72.
          int lifeSpan = MAX_LIFE - ((f + lifeSpanOffset)&0x03); 
          System.out.println(String.format("Frame#%2d: lifespan=%2d", f,lifeSpan));
      }
  }
}
