/**
 * Plain data holder. All fields start at 0.
 */
public final class Party
 {
  public int first=0;
  public int second=0;
  public int third=0;
  
  public Party()
   { first=0; second=0; third=0;}
 }
