/**
 * Holds three int colour fields, red, green and blue, all starting at zero.
 */
public final class Party
 {
  public int red=0;
  public int green=0;
  public int blue=0;
  
  public Party()
   { red=0; green=0; blue=0;}
 }
