/*
 * Draws one scrollable list menu, kept in static state, into the shared off-screen graphics. Call
 * init once MainCanvas.screenImage exists and a TextRenderer font is loaded, then addItem and
 * setCursorImage, then paint on each frame. setBounds saves the background under the menu area so
 * that paintBuffer can restore it before the rows are drawn again. moveUp and moveDown shift the
 * cursor row and the first shown item, and getSelectedIndex adds the two together.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu
 {
  /**
   * The cursor's row inside the visible window; the item index is topIndex plus this row.
   */
  private static int selected;
  private static int originX;
  private static int originY;
  private static int width;
  private static int height;
  private static int topIndex;
  private static int offset;
  private static int visibleCount;
  private static int rowHeight;
  private static int maxIconWidth;
  /**
   * Vertical shift that centres the text in rows an icon has made taller than the font.
   */
  private static int extraOffset;
  private static int rowFont;
  private static int selectedFont;

  private static Vector items;
  private static Vector icons;
  private static Image cursorImage=null;
  private static Image cursorOverlay=null;
  
  private static Image buffer=null;

  public static void init()
   {
   items=new Vector();
   icons=new Vector();

   selectedFont=0;
   rowFont=0;
   extraOffset=0;
   maxIconWidth=0;
   topIndex=0;
   selected=0;
   offset=3;
   
   // Needs MidletHost.currentScreen, MainCanvas.screenImage and a loaded TextRenderer font, since
   // setBounds reads all three.
   setBounds(0,0,MidletHost.currentScreen.getWidth(),MidletHost.currentScreen.getHeight());
   }
   
  public static void setBounds(int x,int y,int w,int h)
   {
	originX=x;
	originY=y;
	height=h;
	width=w;
	rowHeight=TextRenderer.getFontHeight();  
    // How many rows fit the area; addItem recomputes it when an icon raises rowHeight.
    visibleCount=height/rowHeight;

    // keep a copy of the background under the menu area
    buffer=Image.createImage(width,height);
	Graphics graphics=buffer.getGraphics();
    graphics.drawImage(MainCanvas.screenImage,-originX,-originY,Graphics.TOP|Graphics.LEFT);
   }
   
  public static void addItem(String imgIcon,String strText)
   {
	// An icon name of "none", in any case and with any surrounding spaces, keeps a null slot, so
	// icons and items stay parallel by index.
	if (imgIcon.toLowerCase().trim().compareTo("none")==0) icons.addElement(null);
	else
	 {
	  try
	   {
		Image iconImage=Image.createImage(imgIcon);
		icons.addElement(iconImage);

		if (maxIconWidth<iconImage.getWidth()) maxIconWidth=iconImage.getWidth();
		// Example: a 20-pixel icon with a 12-pixel font gives extraOffset 4 and rowHeight 20, so a
		// 100-pixel area shows 5 rows.
		if (iconImage.getHeight()>rowHeight)
		 { extraOffset=(iconImage.getHeight()-TextRenderer.getFontHeight())/2;
		   rowHeight=iconImage.getHeight();
		   visibleCount=height/rowHeight;
		 }
	   }
	  // A missing or unreadable icon is stored as null too.
	  catch (Exception e) { icons.addElement(null); }
	 }
    
    items.addElement(strText);
   }

  public static void setCursorImage(String imgCursor)
   {
    try { cursorOverlay=Image.createImage(imgCursor); }
    catch (Exception e) {}
   }
   
  /**
   * Unselected rows use font, the selected row always uses font index 1, and shadow is not stored.
   */
  public static void setHighlight(int font,int shadow)
   { rowFont=font; selectedFont=1; }

  public static void paint()
   {
    int columnOffset=offset;
    // The text column starts after the widest icon: offset 3 and a 16-pixel icon put text at x
    // 3+16+3=22.
    if (maxIconWidth!=0) columnOffset=columnOffset+maxIconWidth+offset;
    
    // The clamp is kept in visibleCount, so it also holds for later paints.
    if (items.size()<visibleCount) visibleCount=items.size();

    paintBuffer();

    // The cursor is drawn before the rows, so icons and text land on top of it.
    drawImage(cursorOverlay,originX,originY+selected*rowHeight);

     for (int i=0; i<visibleCount; i++)
      {
	   drawImage((Image) icons.elementAt(i+topIndex),originX+offset,originY+i*rowHeight);
	   
	   // The selected row uses font index selectedFont and the other rows use rowFont.
	   if (i==selected) TextRenderer.setFont(selectedFont);
	   else TextRenderer.setFont(rowFont);
	   
	   TextRenderer.drawString((String) items.elementAt(i+topIndex),originX+columnOffset,originY+i*rowHeight+extraOffset);
      }
   }
   
  private static void drawImage(Image img,int x,int y)
   {
	// Exceptions are swallowed, so a null icon or a missing cursor image draws nothing.
	try { MainCanvas.graphics.drawImage(img,x,y,Graphics.TOP|Graphics.LEFT); } catch (Exception e) {}
   }

  public static void paintBuffer()
   { drawImage(buffer,originX,originY); }
   
  public static int getSelectedIndex()
   { return selected+topIndex; }

  public static void moveUp()
   {
	// The cursor moves up first; at the top row the window scrolls back until item 0 is shown.
	if (selected>0) selected--;
	else { if (topIndex>0) topIndex--; }
   }
   
  public static void moveDown()
   {
	 // Moves only while a later item exists; the cursor walks down to the last visible row and
	 // then the window scrolls.
	 if (topIndex+selected<items.size()-1)
	   { if (selected<visibleCount-1) selected++;
		 else topIndex++;
	   }
   }
   

 }
