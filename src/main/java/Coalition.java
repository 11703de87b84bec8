/**
 * Plain data holder. All ints start at 0 and name starts empty.
 */
public final class Coalition
 {
  public int pos;
  public String name;
  public int beg;
  public int end;
  public int eff;
  public int shift;
  
  public Coalition()
   {
	pos=0;
	name=new String();
	beg=0;
	end=0;
	eff=0;
	shift=0;
   }
 }
