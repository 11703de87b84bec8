/**
 * Plain data holder. All ints start at 0 and name starts empty.
 */
public final class AlertScreen
 {
  public int score;
  public int rank;
  public int level;
  public String name;
  
  public AlertScreen()
   { score=0; rank=0; level=0; name=new String(); }
 }
