/**
 * Holds an x and y offset pair, both starting at zero.
 */
public final class MenuEntry
 {
  public int offsetX;
  public int offsetY;
  
  public MenuEntry()
   { offsetX=0; offsetY=0; }
   
 }
