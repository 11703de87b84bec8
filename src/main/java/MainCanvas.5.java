import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
extends GameCanvas
implements Runnable {
  private static int[] counters;
  public static int lastKeyCode;
  private static Screen[] screens;
  public static Graphics graphics;
  private static String fileContent;
  private static int screenWidth;
  private static int spacing;
  public static Image screenImage;
  public static MainCanvas instance;
  private static Coalition[] items;
  private static Party[] parties;
  private static String[] countryNames;
  private static Command selectCommand;
  private static int bookIndex;
  private static String[] partyNames;
  private static Command exitCommand;
  private static int itemCount;
  private static int screenHeight;
  private static int offsetY;
  private static int alignment;
  private static int offsetX;
  private static int[] seatCounts;
  private static int entryCount;
  private static int action;
  private static String title;
  private static int index;
  private static int heldKey;

  /*
   * Code entry screen: nine characters starting at 'A', changed with left/right.
   * Firing row 10 returns the negated sum of the characters, row 11 returns 11,
   * any other row returns 0.
   */
  private static int selectBook() {
    try {
      int n = 0;
      String[] stringArray = new String[11];
      counters[0] = 0;
      do {
        stringArray[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      String[] stringArray2 = new String[11];
      counters[0] = 0;
      do {
        stringArray2[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      int[] nArray = new int[11];
      int n2 = 0;
      int n3 = 0;
      int n4 = 0;
      int n5 = 0;
      int n6 = 0;
      int n7 = 0;
      int n8 = 0;
      int n9 = 0;
      int n10 = 0;
      int n11 = 0;
      int n12 = 0;
      int n13 = 0;
      int n14 = 0;
      int n15 = 0;
      int n16 = 0;
      Display.getDisplay(FW.instance).setCurrent(instance);
      FW.current = instance;
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextBox.init(2);
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      Menu.init();
      Menu.setCursor("/cursor2.png");
      Menu.setMargins(1,1);
      // The menu is centred vertically over the 170-pixel area left after the bottom banner. The
      // value is converted to fixed point and back.
      int n17 = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      n17 = MathUtil.toInt(n17);
      int n18 = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      n18 = MathUtil.toInt(n18);
      int n19 = screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() * 2 - Image.createImage("/blake_bott.png").getHeight() / 2;
      int n20 = Image.createImage("/blake_bott.png").getHeight() / 2;
      Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n17 + Image.createImage("/blake_bott.png").getHeight(),170,150);
      Menu.setMargins(1,1);
      int n21 = 0;
      // This loop runs nine times (0..8) and adds one menu row per character, each starting at 'A'
      // (65).
      while (10 - 2 >= n21) {
        nArray[n21] = 65;
        String string = new StringBuffer().append("").append(n21 + 1).toString();
        String string2 = new StringBuffer().append(string).append(". :").toString();
        char c = (char)nArray[n21];
        String string3 = new StringBuffer().append(string2).append(c).toString();
        Menu.addItem("/book1.png",string3);
        ++n21;
      }
      int n22 = 14 - Trial.daysUsed();
      // The value is reset to 0 when it falls outside 0..14, so the days-left row never shows a
      // negative count or more than 14.
      int n23 = (n22 <= 14 ? 0 : -1) | (n22 >= 0 ? 0 : -1);
      if (n23 != 0) {
        n22 = 0;
      }
      String string = new StringBuffer().append("Days Left: ").append(n22).toString();
      Menu.addItem("NONE",string);
      Menu.addItem("/key.png","Accept ");
      Menu.addItem("/book2.png","Exit");
      n21 = 0;
      Menu.draw();
      graphics.drawImage(Image.createImage("/blake_top.png"),n18,0,20);
      graphics.drawImage(Image.createImage("/blake_bott.png"),n18,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),20);
      // The screen is fully drawn before the first repaint. The sleep that follows stops a key
      // still held from the previous screen from being taken as input right away.
      MainCanvas.A();
      instance.repaint();
      instance.serviceRepaints();
      boolean bl = false;
      Thread.sleep(100);
      int n24 = 0;
      while (true) {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int n25 = lastKeyCode;
        // lastKeyCode is cleared once it is read, so one press is acted on only once.
        lastKeyCode = 0;
        n2 = n25 != 0 ? instance.getGameAction(n25) : 0;
        // Canvas.DOWN is 6. It is read from the held key, so keeping the key down repeats the move
        // about every 150 ms (50 ms poll plus 100 ms pause).
        if ((action == 6 ? -1 : 0) != 0) {
          // The row tracker stops at 11, the last of the 12 rows (nine characters, days left,
          // Accept, Exit). It has to stay in step with the Menu cursor because only the tracker
          // decides what left, right and fire act on.
          int n27 = n24 <= 10 ? -1 : 0;
          if (n27 != 0) {
            n24 += 1;
          }
          Menu.moveDown();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        // Canvas.UP is 1. The tracker stops at 0 while Menu.moveUp is still called.
        if ((action == 1 ? -1 : 0) != 0) {
          int n29 = n24 <= 0 ? 0 : -1;
          if (n29 != 0) {
            n24 += -1;
          }
          Menu.moveUp();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        // Canvas.LEFT is 2. It is read from the last pressed key, not the held one, so each press
        // changes a character by one step. Rows 0..8 are the nine characters. A character never
        // goes below 0.
        if ((n2 == 2 ? -1 : 0) != 0) {
          n21 = -1;
          int n30 = n24 <= 8 ? -1 : 0;
          if (n30 != 0) {
            int n31 = nArray[n24] <= 0 ? 0 : -1;
            if (n31 != 0) {
              nArray[n24] = nArray[n24] + -1;
            }
          }
        }
        // Canvas.RIGHT is 5. A character stops rising once it reaches 128.
        if ((n2 == 5 ? -1 : 0) != 0) {
          n21 = -1;
          int n33 = n24 <= 8 ? -1 : 0;
          if (n33 != 0) {
            int n34 = nArray[n24] >= 128 ? 0 : -1;
            if (n34 != 0) {
              nArray[n24] = nArray[n24] + 1;
            }
          }
        }
        // After any left/right press the menu is rebuilt so the changed character shows. The
        // rebuild adds an extra row holding the character sum, so the rebuilt menu has 13 rows
        // while the first one has 12.
        if ((n21 == -1 ? -1 : 0) != 0) {
          Menu.close();
          Menu.init();
          Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n17 + Image.createImage("/blake_bott.png").getHeight(),170,150);
          Menu.setMargins(1,1);
          int n36 = 0;
          while (10 - 2 >= n36) {
            String string4 = new StringBuffer().append("").append(n36 + 1).toString();
            String string5 = new StringBuffer().append(string4).append(". :").toString();
            char c = (char)nArray[n36];
            String string6 = new StringBuffer().append(string5).append(c).toString();
            Menu.addItem("/book1.png",string6);
            ++n36;
          }
          // The sum of the nine character codes shows in the extra row. For example, nine 'A's
          // give 9 * 65 = 585.
          n22 = 0;
          n36 = 0;
          while (10 - 2 >= n36) {
            n22 += nArray[n36];
            ++n36;
          }
          int n37 = 14 - Trial.daysUsed();
          int n38 = (n37 <= 14 ? 0 : -1) | (n37 >= 0 ? 0 : -1);
          if (n38 != 0) {
            n37 = 0;
          }
          String string7 = new StringBuffer().append("Days Left: ").append(n37).toString();
          Menu.addItem("NONE",string7);
          String string8 = new StringBuffer().append("Days Left: ").append('\u0020').toString();
          String string9 = new StringBuffer().append(string8).append(n22).toString();
          Menu.addItem("NONE",string9);
          Menu.addItem("/key.png","Accept ");
          Menu.addItem("/book2.png","Exit");
          n21 = 0;
          n36 = 0;
          // A freshly built menu starts on row 0, so the cursor is moved down n24 times to land
          // back on the tracked row.
          if ((n24 == 0 ? 0 : -1) != 0) {
            n36 = 1;
            while (n24 >= n36) {
              Menu.moveDown();
              ++n36;
            }
          }
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
        }
        // Canvas.FIRE is 8. On row 10 the result is the negated character sum, so nine 'A's return
        // -585. On row 11 the result is 11. On every other row it is 0. Any fire press ends the
        // loop.
        if ((n2 == 8 ? -1 : 0) != 0) {
          n22 = 0;
          int n39 = n24 == 10 ? -1 : 0;
          if (n39 != 0) {
            int n40 = 0;
            while (10 - 2 >= n40) {
              n22 += nArray[n40];
              ++n40;
            }
            n22 *= -1;
          }
          n = n22;
          bl = true;
          action = 0;
          if ((n24 == 11 ? -1 : 0) != 0) {
            n = 11;
            bl = true;
            action = 0;
          }
        }
        // The loop only ends on fire. The bl flag is set nowhere else.
        if (bl == true) break;
      }
      Menu.close();
      instance.repaint();
      instance.serviceRepaints();
      return n;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Strings of 19 characters or more are cut to their first 15 characters plus "...". For example,
   * a 20-character label becomes 18 characters long. Shorter strings are returned as a copy.
   */
  private static String truncateLabel(String string) {
    Object unusedObject = null;
    if (string.length() >= 19) {
      String string2;
      String string3 = string2 = string.substring(0,15);
      String string4 = new StringBuffer().append(string3).append("...").toString();
      String string5 = new String(string4);
      return string5;
    }
    String string6 = new String(string);
    return string6;
  }

  /*
   * Options screen: left/right change the spacing (1..10) or the alignment
   * (left, centre, right). Returns the selected row when fired.
   */
  private static int showSettings() {
    try {
      int n = 0;
      String[] stringArray = new String[11];
      counters[0] = 0;
      do {
        stringArray[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      String[] stringArray2 = new String[11];
      counters[0] = 0;
      do {
        stringArray2[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      String[] stringArray3 = new String[11];
      counters[0] = 0;
      do {
        stringArray3[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      int n2 = 0;
      int n3 = 0;
      int n4 = 0;
      int n5 = 0;
      int n6 = 0;
      int n7 = 0;
      int n8 = 0;
      int n9 = 0;
      int n10 = 0;
      int n11 = 0;
      int n12 = 0;
      int n13 = 0;
      int n14 = 0;
      Display.getDisplay(FW.instance).setCurrent(instance);
      FW.current = instance;
      stringArray3[0] = "All";
      stringArray3[1] = "Last";
      stringArray2[0] = "Left";
      stringArray2[1] = "Centre";
      stringArray2[2] = "Right";
      stringArray[0] = "Spacing: 1";
      stringArray[1] = "Alignment: Left";
      // bookIndex must be a valid index into countryNames. The label is shortened so it fits the
      // 170-pixel menu.
      String string = countryNames[bookIndex];
      string = new StringBuffer().append("Country:").append(string).toString();
      String string2 = MainCanvas.truncateLabel(string);
      stringArray[2] = string2;
      stringArray[3] = "Back";
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextBox.init(2);
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      Menu.init();
      Menu.setCursor("/cursor2.png");
      Menu.setMargins(1,1);
      int n15 = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      n15 = MathUtil.toInt(n15);
      int n16 = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      n16 = MathUtil.toInt(n16);
      int n17 = screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() * 2 - Image.createImage("/blake_bott.png").getHeight() / 2;
      int n18 = Image.createImage("/blake_bott.png").getHeight() / 2;
      Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n15 + Image.createImage("/blake_bott.png").getHeight(),170,150);
      Menu.setMargins(1,1);
      int n19 = 0;
      // This loop covers 0..2 but only adds rows for 0 and 1. The country and Back rows are added
      // after it.
      while (2 >= n19) {
        if ((n19 != 0 ? 0 : -1) != 0) {
          String string3 = new StringBuffer().append("Spacing: ").append(spacing).toString();
          Menu.addItem("/book1.png",string3);
        }
        if ((n19 != 1 ? 0 : -1) != 0) {
          String string4 = stringArray2[alignment];
          String string5 = new StringBuffer().append("Alignment: ").append(string4).toString();
          Menu.addItem("/book1.png",string5);
        }
        ++n19;
      }
      Menu.addItem("/book1.png",stringArray[2]);
      Menu.addItem("/book2.png",stringArray[3]);
      n19 = 0;
      Menu.draw();
      graphics.drawImage(Image.createImage("/blake_top.png"),n16,0,20);
      graphics.drawImage(Image.createImage("/blake_bott.png"),n16,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),20);
      MainCanvas.A();
      instance.repaint();
      instance.serviceRepaints();
      boolean bl = false;
      Thread.sleep(100);
      int n20 = 0;
      while (true) {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int n21 = lastKeyCode;
        lastKeyCode = 0;
        n2 = n21 != 0 ? instance.getGameAction(n21) : 0;
        if ((action == 6 ? -1 : 0) != 0) {
          // The row tracker runs from 0 to 4, although this menu has four rows (spacing,
          // alignment, country, Back).
          int n23 = n20 >= 4 ? 0 : -1;
          if (n23 != 0) {
            n20 += 1;
          }
          Menu.moveDown();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if ((action == 1 ? -1 : 0) != 0) {
          int n25 = n20 <= 0 ? 0 : -1;
          if (n25 != 0) {
            n20 += -1;
          }
          Menu.moveUp();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        // Left lowers spacing, but not below 1, on row 0. It moves alignment toward Left, but not
        // below index 0, on row 1.
        if ((n2 == 2 ? -1 : 0) != 0) {
          n19 = -1;
          int n26 = n20 == 0 ? -1 : 0;
          if (n26 != 0) {
            int n27 = spacing <= 1 ? 0 : -1;
            if (n27 != 0) {
              spacing += -1;
            }
          }
          int n29 = n20 == 1 ? -1 : 0;
          if (n29 != 0) {
            int n30 = alignment <= 0 ? 0 : -1;
            if (n30 != 0) {
              alignment += -1;
            }
          }
        }
        // Right raises spacing up to 10 on row 0. It moves alignment up to index 2 (Right) on row
        // 1. alignment indexes the Left/Centre/Right labels, so it must stay within 0..2.
        if ((n2 == 5 ? -1 : 0) != 0) {
          n19 = -1;
          int n32 = n20 == 0 ? -1 : 0;
          if (n32 != 0) {
            int n33 = spacing >= 10 ? 0 : -1;
            if (n33 != 0) {
              spacing += 1;
            }
          }
          int n35 = n20 == 1 ? -1 : 0;
          if (n35 != 0) {
            int n36 = alignment >= 2 ? 0 : -1;
            if (n36 != 0) {
              alignment += 1;
            }
          }
        }
        // After any left/right press the menu is rebuilt with the new values, and the cursor is
        // moved back to the tracked row.
        if ((n19 == -1 ? -1 : 0) != 0) {
          Menu.close();
          Menu.init();
          Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n15 + Image.createImage("/blake_bott.png").getHeight(),170,150);
          Menu.setMargins(1,1);
          int n38 = 0;
          while (2 >= n38) {
            if ((n38 != 0 ? 0 : -1) != 0) {
              String string6 = new StringBuffer().append("Spacing: ").append(spacing).toString();
              Menu.addItem("/book1.png",string6);
            }
            if ((n38 != 1 ? 0 : -1) != 0) {
              String string7 = stringArray2[alignment];
              String string8 = new StringBuffer().append("Alignment: ").append(string7).toString();
              Menu.addItem("/book1.png",string8);
            }
            ++n38;
          }
          Menu.addItem("/book1.png",stringArray[2]);
          Menu.addItem("/book2.png",stringArray[3]);
          n19 = 0;
          n38 = 0;
          if ((n20 == 0 ? 0 : -1) != 0) {
            n38 = 1;
            while (n20 >= n38) {
              Menu.moveDown();
              ++n38;
            }
          }
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
        }
        // The Menu's own selected index is returned here, not the row tracker, so the caller gets
        // the row where the cursor actually is.
        if ((n2 == 8 ? -1 : 0) != 0) {
          n = Menu.getSelectedIndex();
          bl = true;
          action = 0;
        }
        if (bl == true) break;
      }
      Menu.close();
      instance.repaint();
      instance.serviceRepaints();
      return n;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /*
   * Main menu with the cursor first moved down to the given row.
   * Returns the selected row when fired.
   */
  private static int showMainMenu(int n) {
    try {
      int n2 = 0;
      String[] stringArray = new String[11];
      counters[0] = 0;
      do {
        stringArray[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      int n3 = 0;
      int n4 = 0;
      int n5 = 0;
      Display.getDisplay(FW.instance).setCurrent(instance);
      FW.current = instance;
      stringArray[0] = "Browse";
      stringArray[1] = "Record";
      stringArray[2] = "Graph";
      stringArray[3] = "Polling";
      stringArray[4] = "Export";
      stringArray[5] = "Options";
      stringArray[6] = "Help";
      stringArray[7] = "About";
      stringArray[8] = "Register";
      stringArray[9] = "Exit";
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextBox.init(2);
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      Menu.init();
      Menu.setCursor("/curs.png");
      Menu.setMargins(1,1);
      offsetY = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      offsetY = MathUtil.toInt(offsetY);
      offsetX = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      offsetX = MathUtil.toInt(offsetX);
      Menu.setBounds(screenImage.getWidth() / 2 - 80 / 2,offsetY + Image.createImage("/blake_bott.png").getHeight(),100,150);
      int n6 = 0;
      // Rows 0..7 use the book icon. Register and Exit get their own icons, so the returned index
      // matches stringArray positions 0..9.
      while (8 - 1 >= n6) {
        Menu.addItem("/book1.png",stringArray[n6]);
        ++n6;
      }
      Menu.addItem("/key.png",stringArray[8]);
      Menu.addItem("/book2.png",stringArray[9]);
      n6 = 0;
      // The cursor is moved down n times from row 0, so n selects the starting row. If n is 0 or
      // less, the cursor stays at the top.
      while (n - 1 >= n6) {
        Menu.moveDown();
        ++n6;
      }
      Menu.draw();
      graphics.drawImage(Image.createImage("/blake_top.png"),offsetX,0,20);
      graphics.drawImage(Image.createImage("/blake_bott.png"),offsetX,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),20);
      MainCanvas.A();
      instance.repaint();
      instance.serviceRepaints();
      boolean bl = false;
      Thread.sleep(100);
      do {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int pressed = lastKeyCode;
        lastKeyCode = 0;
        int gameAction = pressed != 0 ? instance.getGameAction(pressed) : 0;
        if ((action == 6 ? -1 : 0) != 0) {
          Menu.moveDown();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if ((action == 1 ? -1 : 0) != 0) {
          Menu.moveUp();
          Menu.draw();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        // Only fire ends this menu. Up and down come from the held key, so they repeat while the
        // key is held.
        if ((gameAction == 8 ? -1 : 0) != 0) {
          n2 = Menu.getSelectedIndex();
          bl = true;
          action = 0;
        }
      } while (bl != true);
      Menu.close();
      instance.repaint();
      instance.serviceRepaints();
      return n2;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /*
   * Copies every named entry of the given group into the party arrays.
   */
  private static void collectEntries(int group) {
    int unusedCount = 0;
    int count = 0;
    MainCanvas.index = 0;
    // The static field index is used as the loop counter, so it holds entryCount + 1 when the loop
    // finishes.
    while (MainCanvas.entryCount >= MainCanvas.index) {
      int sameGroup = MainCanvas.items[MainCanvas.index].group != group ? 0 : -1;
      int hasName = MainCanvas.items[MainCanvas.index].name.compareTo("") == 0 ? 0 : -1;
      if ((sameGroup & hasName) != 0) {
        MainCanvas.partyNames[count] = MainCanvas.items[MainCanvas.index].name;
        MainCanvas.parties[count].red = MainCanvas.items[MainCanvas.index].red;
        MainCanvas.parties[count].green = MainCanvas.items[MainCanvas.index].green;
        MainCanvas.parties[count].blue = MainCanvas.items[MainCanvas.index].blue;
        MainCanvas.seatCounts[count] = MainCanvas.items[MainCanvas.index].seats;
        ++count;
      }
      ++MainCanvas.index;
    }
    MainCanvas.itemCount = count;
  }

  private static void showIncorrectCode() {
    try {
      Object unusedObject = null;
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      TextBox.setBounds(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      // '\r' pairs make blank lines in the TextBox layout. The text is built up piece by piece
      // before a single layout call.
      String text = new StringBuffer().append("Incorrect Code: ").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("The code you have entered is incorrect. ").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Please Re-enter your code.").toString();
      text = new String(text);
      // The layout result is stored in index, so any loop relying on index must set it again
      // afterwards.
      MainCanvas.index = TextBox.layoutText(text, 0);
      TextBox.draw();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      // The message stays until any key is pressed, checked every 100 ms. lastKeyCode is cleared
      // on every pass, so an earlier press still waiting is used as the dismissal.
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static void showThankYou() {
    try {
      Object unusedObject = null;
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      TextBox.setBounds(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      String text = new StringBuffer().append("Thank you:").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Thank you for registering Pollitis 1.0.").toString();
      text = new String(text);
      MainCanvas.index = TextBox.layoutText(text, 0);
      TextBox.draw();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      // This waits for any key, in the same way as the other message screens.
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static void showTrialExpired() {
    try {
      Object unusedObject = null;
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextBox.setStyle(1);
      TextBox.setFont("Verdana_11");
      TextBox.setBounds(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      String text = new StringBuffer().append("Trial Expired:").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Your Trial has expired please Register Pollitis 1.0.").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("A registration code can be obtained from Examplesoft.example.").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Thank You.").toString();
      text = new String(text);
      MainCanvas.index = TextBox.layoutText(text, 0);
      TextBox.draw();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      // This waits for any key, in the same way as the other message screens.
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }
}
