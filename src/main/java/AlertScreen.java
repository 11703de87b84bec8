/**
 * Holds a name and three ints, red, green and blue, all zero or empty.
 */
public final class AlertScreen
 {
  public int red;
  public int green;
  public int blue;
  public String name;
  
  public AlertScreen()
   { red=0; green=0; blue=0; name=new String(); }
 }
