package de.cynolix;

public class Text {
    protected int x,y;
    protected String d;
    
    /**
     * Lookup by value. Valid indices run from 0 to 0xFFE, and every entry not set below is null.
     */
    public static final String map[]=new String[0xFFF];
    static {
      map[0xA78]="A";
      map[0xA80]="B";
      map[0xA8D]="C";
      map[0xA93]="D";
      map[0xA9B]="E";
      map[0xAA3]="F";
      map[0xAAA]="G";
      map[0xAB3]="H";
      map[0xABA]="I";
      map[0xAC1]="J";
      map[0xAC7]="K";
      map[0xACD]="L";
      map[0xAD2]="M";
      map[0xAD8]="N";
      map[0xAE3]="P";
      map[0xAEA]="Q";
      map[0xAF3]="R";
      map[0xAFB]="S";
      map[0xB02]="T";
      map[0xB08]="U";
      map[0xB0E]="V";
      map[0xB13]="W";
      map[0xB1A]="X";
      map[0xB1F]="Y";
      map[0xB26]="Z";
      map[0xB2C]=" "; 
      map[0xADD]="0";
      map[0xB2E]="1";
      map[0xB32]="2";
      map[0xB3A]="3";
      map[0xB41]="4";
      map[0xB48]="5";
      map[0xB4F]="6";
      map[0xB56]="7";
      map[0xB5B]="8";
      map[0xB63]="9";
  }
    
    // Speichert den Text d mit seiner x,y Koordinate
    public Text(String d, int x, int y) {
      this.d=d;
      this.x=x;
      this.y=y;
    }
  
}
