/*
 * Draws a single vertical scroll bar held in static state. setImage, setPosition and
 * setDefaultMargin must all be called before drawThumb, which scales the thumb from the content
 * and view sizes it is given. getHalfWidth reports the bar's drawn width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollBar
 {
  private static Image image=null;
  private static int x;
  private static int y;
  private static int height;
  private static int margin;

  public static void setImage(Image img)
   { image=img; }
   
  public static void setPosition(int x1,int y1,int height1)
   {
	x=x1;
	y=y1;
	height=height1;
   }

  public static void setDefaultMargin(int defaultMargin)
   {
	margin=defaultMargin;
   }
   
  // the image holds the track in its left half and the thumb in its right half
  public static void drawThumb(int first,int contentHeight,int scrolled,int viewHeight)
   {
	// Example: height 100 and margin 5 give a track of 90. With contentHeight 300, scrolled 60 and
	// viewHeight 100, thumbTop is 18 and halfThumb is 15, so the thumb covers y+23 to y+53. A
	// contentHeight of 0 throws ArithmeticException.
	int track=height-2*margin;
	int halfWidth=image.getWidth()/2;
	int imageHeight=image.getHeight();
	int thumbTop=(scrolled*track)/contentHeight;
	int halfThumb=(viewHeight*track)/contentHeight/2;

	// The track is drawn as two clipped halves, the upper from the image top and the lower aligned
	// to the image bottom, so the image's ends form the bar's ends.
	MainCanvas.graphics.setClip(x,y,halfWidth,height/2);
	MainCanvas.graphics.drawImage(image,x,y,Graphics.TOP|Graphics.LEFT);
	MainCanvas.graphics.setClip(x,y+height/2,halfWidth,height/2);
	MainCanvas.graphics.drawImage(image,x,y+height-imageHeight,Graphics.TOP|Graphics.LEFT);
	
	MainCanvas.graphics.setClip(x,y+margin+thumbTop,halfWidth,halfThumb);
	// x-halfWidth brings the image's right half into the clip.
	MainCanvas.graphics.drawImage(image,x-halfWidth,y+margin+thumbTop,Graphics.TOP|Graphics.LEFT);
	MainCanvas.graphics.setClip(x,y+margin+thumbTop+halfThumb,halfWidth,halfThumb);
	MainCanvas.graphics.drawImage(image,x-halfWidth,y+margin+thumbTop+halfThumb*2-imageHeight,Graphics.TOP|Graphics.LEFT);
	
	
	// Resets the clip to the whole screen for whatever is drawn next.
	MainCanvas.graphics.setClip(0,0,MidletHost.currentScreen.getWidth(),MidletHost.currentScreen.getHeight());
   }
   
  public static int getHalfWidth()
   { return image.getWidth()/2; }
   
 }
