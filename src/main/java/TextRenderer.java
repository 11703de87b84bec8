/*
 * Renders text with bitmap fonts. Each font is a strip image plus a table of cumulative glyph
 * edges. init allocates slots for count fonts, and loadFont fills the slot chosen by setFont.
 * wrapText splits text into lines that fit the area width. render draws the lines visible at the
 * current scroll position, which scrollUp and scrollDown move. Characters are first mapped to
 * Windows-1251 codes, and the area, font, spacing, alignment and lines are shared static state.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer
 {
  public static int currentFont;
  private static int x;
  private static int y;
  private static int width;
  private static int height;
  /**
   * Together with lineOffset this is the scroll position: the index of the first line drawn, plus
   * a pixel offset into it of at most one font height.
   */
  private static int firstLine;
  private static int lineOffset;
  private static int lineCount;
  private static int lineSpacing;
  private static int charSpacing;
  private static int alignment;
  /**
   * Indexed [code][font]: glyph code covers strip pixels glyphWidths[code-1] to glyphWidths[code].
   * Codes below 32 stay 0, so space's width is its own entry.
   */
  private static short[][] glyphWidths;
  private static Image[] fontImages;
  private static InputStream dataStream;
  private static Vector lines;

  /**
   * Works like StringUtil.readLine but reads the font data stream.
   */
  private static String readLine()
   {
	StringBuffer result=new StringBuffer();
	boolean wasEnter=false;
	
	try
	 {
	  byte[] temp=new byte[2];
	  while (true)
	   {
	    // stop at the end of the stream
	    if (dataStream.read(temp,0,1)==-1) break;
	    if (temp[0]==10 || temp[0]==13) { if (wasEnter) break; }
		else { wasEnter=true; result.append((char) temp[0]); }
	   }
	 }
	catch (Exception e) { return result.toString(); }
	return result.toString();
   }

  public static void init(int count)
   {
	alignment=0;
	lineSpacing=0;
	charSpacing=0;
	lineOffset=0;
	firstLine=0;
	y=0;
	x=0;
    width=MidletHost.currentScreen.getWidth();
    height=MidletHost.currentScreen.getHeight();
	// One 256-entry table and one image per font slot; setFont picks the slot.
	glyphWidths=new short[256][count];
	fontImages=new Image[count];
	
	lines=new Vector();
   }
   
  public static void setArea(int x1,int y1,int w1,int h1)
   {
	x=x1; y=y1; width=w1; height=h1;
   }
   
  // loads the glyph strip image and the cumulative glyph offsets for codes 32..255
  public static void loadFont(String font)
   {
	// Loads into the current slot, so setFont must be called first.
	try { fontImages[currentFont]=Image.createImage("/"+font+".png"); }
	catch (Exception e) {}
	dataStream=MidletHost.instance.getClass().getResourceAsStream("/"+font+".dat");
	
	// A missing stream, or a file that is short or not numeric, makes parseInt throw out of
	// loadFont.
	for (int i=32;i<256;i++)
	  glyphWidths[i][currentFont]=(short) Integer.parseInt(readLine());
	  
	try { dataStream.close(); } catch (Exception e) {}
   }
   
  public static void drawString(String str,int x1,int y1)
   {
	int code;
	int gx=0;
	short glyphWidth=0;
	short glyphStart=0;
	
	for (int i=0;i<str.length();i++)
	 {
	  // map Cyrillic characters to Windows-1251 glyph codes
	  code=str.charAt(i);
	  // Ё and ё take their Windows-1251 positions 168 and 184. Other Cyrillic letters shift by
	  // 848, for example 'а' 1072 becomes 224, and any other character above 255 shows as '?'.
	  if (code==1025) code=168;
	  if (code==1105) code=184;
	  if (code>1103 || (code>255 && code<1040)) code='?';
	  if (code>255) code=code-848;
	  
	  if (code<256)
	   {
        glyphStart=0;
		glyphWidth=0;
		if (code>32)
		 {
		  // Example: entries of 100 at code 64 and 108 at code 65 give 'A' a start of 100 and a
		  // width of 8. The clip is 8 pixels wide, and the strip is drawn 100 pixels to the left
		  // so its pixel 100 lands in the clip.
		  glyphStart=glyphWidths[code-1][currentFont];
		  glyphWidth=(short) (glyphWidths[code][currentFont]-glyphStart);
		  
		  MainCanvas.graphics.setClip(x1+gx,y1,glyphWidth,fontImages[currentFont].getHeight());
		  MainCanvas.graphics.drawImage(fontImages[currentFont],x1+gx-glyphStart,y1,Graphics.TOP|Graphics.LEFT);
	     }
	   }

	  // Space and control codes draw nothing. Their advance is glyphWidths[code] plus charSpacing,
	  // which is the space's width for space and 0 for control codes.
	  gx=gx+glyphWidths[code][currentFont]-glyphStart+charSpacing;
	 }
	 
	MainCanvas.graphics.setClip(0,0,MidletHost.currentScreen.getWidth(),MidletHost.currentScreen.getHeight());
   }
   
  private static Image captureRegion(int x1,int y1,int w1,int h1)
   {
	Image result=Image.createImage(w1,h1);
	
	Graphics graphics=result.getGraphics();
	// Copies the screen image under the rectangle, so render can put it back after drawing.
	graphics.drawImage(MainCanvas.screenImage,-x1,-y1,Graphics.TOP|Graphics.LEFT);
   
    return result;
   }
   
  public static void render()
   {
	Image above=null;
	Image below=null;
	int aboveY=0;
	int offset=0;
	
	// save the background above and below the text area so scrolled lines are masked
	if (y>0)
	 {
	  // Saves up to one font height above the area, cut off at the top of the screen.
	  aboveY=y-getFontHeight(); if (aboveY<0) aboveY=0;
	  above=captureRegion(x,aboveY,width,y-aboveY);
	 }

	if (y+height<MidletHost.currentScreen.getHeight())
	 {
	  offset=getFontHeight();
	  
	  // The saved strip below the area is cut short at the bottom of the screen.
	  if ((y+height+offset)>MidletHost.currentScreen.getHeight())
	   offset=MidletHost.currentScreen.getHeight()-y-height;
	  
	  below=captureRegion(x,y+height,width,offset);
	 }
   
    offset=getFontHeight();

	// Example: height 95, font 10 and no spacing give 95/10+1=10 lines. When at least 11 lines
	// remain, one more is drawn so a partly scrolled last line still shows.
	int shown=height/(offset+lineSpacing)+1;
	if (lineCount-firstLine<shown+1) shown=lineCount-firstLine;
	else shown++;
	
	for (int i=0;i<shown;i++)
	 {
	  String s=(String) lines.elementAt(i+firstLine);
	  
      int ax=0;   
	  switch (alignment)
	   {
	    case 1:
		 ax=(width-measureWidth(s))/2;
		 break;
	    case 2:
		 ax=width-measureWidth(s);
		 break;
		default:
		 ax=0;
	   }
	  
	  // Lines are shifted up by lineOffset; redrawing the saved strips afterwards covers whatever
	  // spills outside the area.
	  drawString(s,x+ax,y+i*(offset+lineSpacing)-lineOffset);
	 }
	 
	if (above!=null)
	  { MainCanvas.graphics.drawImage(above,x,aboveY,Graphics.TOP|Graphics.LEFT); }
	if (below!=null)
	  { MainCanvas.graphics.drawImage(below,x,y+height,Graphics.TOP|Graphics.LEFT); }
   }
  
  /**
   * The height of the current font's strip image; loadFont must have loaded an image for this
   * slot.
   */
  public static int getFontHeight()
   { return fontImages[currentFont].getHeight(); }
   
  private static int measureWidth(String s)
   {
	int result=0;
	int code;
	
	for (int i=0;i<s.length();i++)
	 {
	  code=s.charAt(i);
	  if (code==1025) code=168;
	  if (code==1105) code=184;
	  if (code>1103 || (code>255 && code<1040)) code='?';
	  if (code>255) code=code-848;
	  
      // Each glyph's width is the gap between its edge and the previous one. Spacing is added
      // after every glyph and the last one taken away, so an empty string gives -charSpacing.
      result=result+glyphWidths[code][currentFont]-glyphWidths[code-1][currentFont]+charSpacing;
	 }
	 
	return result-charSpacing;
   }
   
  public static void setFont(int font)
   { currentFont=font; }

  public static void enableLineSpacing(int amount)
   { lineSpacing=amount; }
   
  public static void setCharSpacing(int amount)
   { charSpacing=amount; }

  public static void setAlignment(int align)
   { alignment=align; }
   
  public static void scrollDown(int dy)
   { 
	// Moves 10 pixels. Near the end it jumps to the last page instead. For example 20 lines, font
	// 10 and height 95 give firstLine 10 and lineOffset 5. Text that fits the area stays at the top.
	int ny=firstLine*getFontHeight()+lineOffset+10;
	if (ny+height<lineCount*getFontHeight())
     { firstLine=ny/getFontHeight(); lineOffset=ny-firstLine*getFontHeight(); }
	else
	 { firstLine=lineCount-height/getFontHeight()-1;
	   lineOffset=(lineCount-firstLine)*getFontHeight()-height;
	   if (firstLine<0) { firstLine=0; lineOffset=0; } } 
   }
   
  public static void scrollUp(int dy)
   {
	// Example: firstLine 2, lineOffset 3, font 10 and dy 8 give 15, which becomes firstLine 1 and
	// lineOffset 5. A result of zero or less resets to the top.
	int ny=firstLine*getFontHeight()+lineOffset-dy;
	if (ny>0) { firstLine=ny/getFontHeight(); lineOffset=ny-firstLine*getFontHeight(); }
	else { lineOffset=0; firstLine=0; }
   }
   
   /**
    * The pixel distance scrolled, the same value scrollUp and scrollDown start from.
    */
   public static int getScrollPixels()
    { return firstLine*getFontHeight()+lineOffset; }

  public static int wrapText(String text,int bounds)
   {
	// The added space ends the last word, so it gets measured and placed too.
	text=text+" ";
		
	int code;
	String word="";
	String str="";
	
	lines.removeAllElements();
	lineCount=0;
	
	int length=text.length();
	int lx=0;
	short charWidth=0;

	for (int i=0;i<length;i++)
	 {
      code=text.charAt(i);
	  if (code==1025) code=168;
	  if (code==1105) code=184;
	  if (code>1103 || (code>255 && code<1040)) code='?';
	  // Codes are mapped as in drawString, and lines store the mapped codes, which drawString then
	  // leaves unchanged.
	  if (code>255) code=code-848;

	  if (code==32)
	   { charWidth=glyphWidths[32][currentFont]; }
	  else charWidth=(short) (glyphWidths[code][currentFont]-glyphWidths[code-1][currentFont]);
	  
	  word=word+String.valueOf((char) code);
		
	  if (code==32 || code==13 || code==10)
	   {
	    int ww=measureWidth(word);
	    // Breaks before a word that would reach the width, ignoring that word's trailing space. CR
	    // and LF always break after their word.
	    if (lx+ww-charWidth>=width)
	     {
		  lx=0;
		  lines.addElement(str);
		  lineCount++;
		  str="";
		 }
	     
	    str=str+word;
	    lx=lx+ww;
	    word="";
	    if ((code==13) || code==10) { lx=0; lines.addElement(str); lineCount++; str=""; }
	   }
	 }   	 
	
	// Any text after the last break becomes the final line.
	if (str.length()>0)
	 {
	  lines.addElement(str);
	  lineCount++;
	 }
	 
   // Returns the total text height in pixels: 3 lines, font 10 and spacing 2 give 3*12-2=34.
   return (lineCount*(getFontHeight()+lineSpacing))-lineSpacing;
  }

 }
