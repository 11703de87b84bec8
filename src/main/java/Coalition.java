/**
 * Holds a country id, name, red, green and blue values and a seat count, all zero or empty at
 * first.
 */
public final class Coalition
 {
  public int countryId;
  public String name;
  public int red;
  public int green;
  public int blue;
  public int seats;
  
  public Coalition()
   {
	countryId=0;
	name=new String();
	red=0;
	green=0;
	blue=0;
	seats=0;
   }
 }
