/**
 * Plain data holder. All ints start at 0 and label starts empty.
 */
public final class CountryRecord
 {
  public int first;
  public int second;
  public int third;
  public String label;
  
  public CountryRecord()
   { first=0; second=0; third=0; label=new String(); }
 }
