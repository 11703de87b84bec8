/*
 * Small helpers that turn failures into defaults: parseInt and charAt return 0, and openResource
 * returns null. readLine reads byte-wise text lines from a resource stream. grabIcon copies a
 * rectangle of the current off-screen screen image into a new image.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StringUtil
 {
  public static int parseInt(String str)
   { try { return Integer.parseInt(str); } catch (Exception e) { return 0; } }
   
  public static int charAt(String str,int pos)
   { try { return str.charAt(pos); } catch (Exception e) { return 0; } }

  public static InputStream openResource(String name)
   {
    try { return MidletHost.instance.getClass().getResourceAsStream(name); }
	catch (Exception e) { return null; }
   }
   
  public static void closeStream(InputStream stream)
   {
    try { stream.close(); } catch (Exception e) {}
   }
   
  /**
   * Skips leading CR and LF bytes, then stops at the next line break or at the end of the stream,
   * turning each byte into one char; at the end of the stream it returns "".
   */
  public static String readLine(InputStream stream)
   {
	StringBuffer result=new StringBuffer();
	boolean wasEnter=false;
	
	try
	 {
	  byte[] temp=new byte[2];
	  while (true)
	   {
	    // stop at the end of the stream
	    if (stream.read(temp,0,1)==-1) break;
	    if (temp[0]==10 || temp[0]==13) { if (wasEnter) break; }
		else { wasEnter=true; result.append((char) temp[0]); }
	   }
	 }
	catch (Exception e) { return result.toString(); }
	return result.toString();
   }

  /**
   * Any failure returns a 1x1 image, so callers never get null.
   */
  private static Image cropImage(Image src,int x,int y,int w,int h)
   {
	 try
	  {
	   Image img=Image.createImage(w,h);
	   // Drawing at (-x,-y) puts source point (x,y) at the new image's origin.
	   img.getGraphics().drawImage(src,-x,-y,Graphics.TOP|Graphics.LEFT);
	   
	   return img;
	  }
	 catch (Exception e) { return Image.createImage(1,1); }
   }
   
  /**
   * Copies the given rectangle from MainCanvas.screenImage as it is when called.
   */
  public static Image grabIcon(int x,int y,int w,int h)
   {
	return cropImage(MainCanvas.screenImage,x,y,w,h);
   }
   
 }
