/*
 * Adds a Gauge to the shared MidletHost.form and reads one back by its item index. A nonzero mode
 * makes the gauge interactive. Both methods return -1 on any exception, such as a bad index or an
 * item that is not a Gauge.
 */
import javax.microedition.lcdui.Gauge;

public final class ValuePicker
 {
  public static int appendGauge(String label,int mode,int maxInterval,int initialValue)
   {
    try
	 {
	  boolean interactive=(mode!=0);
	  Gauge gauge=new Gauge(label,interactive,maxInterval,initialValue);
	  return MidletHost.form.append(gauge);
	 }
	catch (Exception e)  { return -1; }
   }
   
   
  public static int getGaugeValue(int index)
   {
	try
	 {
	  Gauge gauge=(Gauge) MidletHost.form.get(index);
	  
	  return gauge.getValue();
	 }
	catch (Exception e) { return -1; }
   }

 }
