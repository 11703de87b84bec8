/**
 * Plain data holder. All ints start at 0 and comment starts empty.
 */
public final class CountryRecord
 {
  public int party;
  public int country;
  public int rating;
  public String comment;
  
  public CountryRecord()
   { party=0; country=0; rating=0; comment=new String(); }
 }
