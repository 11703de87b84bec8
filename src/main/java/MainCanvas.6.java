import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable {
   public static Image screenImage;
   public static MainCanvas instance;
   public static Graphics graphics;
   public static int lastKeyCode;
   private static int heldKey;
   private static int screenHeight;
   private static Command lastCommand;
   private static Command backCommand;
   private static Command extraCommand;
   private static int bookIndex;
   private static Command saveCommand;
   private static String title;
   private static int index;
   private static int lineCount;
   private static InputStream inputStream;
   private static int action;
   private static String[] helpTexts;
   private static String[] partyNames;
   private static Screen[] screens;
   private static int deleteIndex;
   private static String storePrefix;
   private static Party[] parties;
   private static Command exitCommand;
   private static int itemCount;
   private static int pos;
   private static CountryRecord[] comments;
   private static int[][] allocation;
   private static String[] bookTitles;
   private static int flagA;
   private static int alignment;
   private static Coalition[] items;
   private static String caption;
   private static int textWidth;
   private static int screenWidth;

   /**
    * Shows the book menu with 33 titles plus Exit, 34 entries at indices 0 to 33, and blocks until
    * the user confirms or presses Back. Returns the highlighted index on confirm, or -1 on Back.
    */
   private static int selectBook(int preselected) {
      try {
         int selected = 0;
         Display.getDisplay(FW.instance).setCurrent(instance);
         FW.currentScreen = instance;
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
         instance.repaint();
         instance.serviceRepaints();
         // Command type 4 is OK with priority 2. The command is removed again before returning, so
         // repeated calls do not stack Back buttons.
         backCommand = new Command("Back", 4, 2);
         FW.currentScreen.addCommand(backCommand);
         action = 0;
         TextRenderer.init(2);
         TextRenderer.selectFont(1);
         TextRenderer.loadFont("Verdana_11w");
         TextRenderer.selectFont(0);
         TextRenderer.loadFont("Verdana_11");
         Menu.init();
         Menu.setCursorImage("/cursor2.png");
         // Leaves room for the top and bottom borders plus half a border of gap. With a 320 pixel
         // screen and 40 pixel borders that gives 320 - 80 - 20 = 220.
         int menuHeight = screenImage.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
         int halfBorder = Image.createImage("/blake_bott.png").getHeight() / 2;
         screenImage.getHeight();
         Image.createImage("/blake_bott.png").getHeight();
         // Centres the border images horizontally. With a 240 pixel screen and a 200 pixel image,
         // left is 20.
         int left = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
         Menu.setBounds(screenImage.getWidth() / 2 - 80, Image.createImage("/blake_bott.png").getHeight() + halfBorder, 170, menuHeight);
         Menu.setStyle(0, 1);
         // Anchor 20 is TOP | LEFT, so left and y give the image's top-left corner.
         graphics.drawImage(Image.createImage("/blake_top.png"), left, 0, 20);
         graphics.drawImage(Image.createImage("/blake_bott.png"), left, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 20);
         selectTitleFont();
         instance.repaint();
         instance.serviceRepaints();

         // long titles are shortened to fit the menu
         for(int book = 1; 33 >= book; ++book) {
            if (bookTitles[book].length() < 19) {
               Menu.addItem("/book1.png", bookTitles[book]);
            } else {
               String shortTitle = bookTitles[book].substring(0, 15);
               Menu.addItem("/book1.png", new StringBuffer().append(shortTitle).append("...").toString());
            }
         }

         Menu.addItem("/book2.png", "Exit ");

         // Steps forward preselected times from the first entry, so preselected is a zero-based
         // menu index and 0 leaves the first book highlighted.
         for(int step = 0; preselected - 1 >= step; ++step) {
            Menu.selectNext();
         }

         Menu.paint();
         instance.repaint();
         instance.serviceRepaints();
         int done = 0;

         do {
            // heldKey is read without clearing, so holding Down or Up keeps moving; the 100 ms
            // pause after each move sets the repeat rate.
            int held = heldKey;
            action = held != 0 ? instance.getGameAction(held) : 0;
            int pressed = lastKeyCode;
            // lastKeyCode is cleared as soon as it is read, so a single press is acted on only
            // once.
            lastKeyCode = 0;
            int pressedAction = pressed != 0 ? instance.getGameAction(pressed) : 0;
            Command command = FW.pendingCommand;
            // The pending command is taken and cleared so the same command is not handled on the
            // next pass.
            FW.pendingCommand = null;
            lastCommand = command;
            Thread.sleep(50L);
            if (action == 6) {
               // moving down from the last entry wraps to the top
               if (Menu.getSelectedIndex() == 33) {
                  for(int step = 0; 33 >= step; ++step) {
                     Menu.selectPrevious();
                  }
               } else {
                  Menu.selectNext();
               }

               Menu.paint();
               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
            }

            if (action == 1) {
               // moving up from the first entry wraps to the bottom
               if (Menu.getSelectedIndex() == 0) {
                  // Steps forward 34 times, once per entry, so that up from the top lands on the
                  // bottom entry.
                  for(int step = 0; 33 >= step; ++step) {
                     Menu.selectNext();
                  }
               } else {
                  Menu.selectPrevious();
               }

               Menu.paint();
               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
            }

            // Fire or any command confirms the current entry, not just Back. Back also ends the
            // loop but then overrides the result with -1 below.
            if (pressedAction == 8 | lastCommand != null) {
               selected = Menu.getSelectedIndex();
               done = -1;
               action = 0;
            }

            if (lastCommand == backCommand) {
               selected = -1;
            }
         } while(!(done == -1 | lastCommand == backCommand));

         Menu.hide();
         instance.repaint();
         instance.serviceRepaints();
         FW.currentScreen.removeCommand(backCommand);
         return selected;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns -1 when record 1 of the store holds a number greater than 1, and 0 otherwise. The
    * store is closed before the value is checked.
    */
   private static int checkRecordCount() {
      RecordStore store;
      int count = StringUtil.parseInt(RecordStoreUtil.readRecord(store = RecordStoreUtil.openStore(storePrefix), 1));
      RecordStoreUtil.closeStore(store);
      int result;
      if (count > 1) {
         result = -1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Builds one text block per collected entry for the given book. The entries come from
    * collectEntries(bookIndex), not from the book parameter. Always returns -1.
    */
   private static int buildReviewText(int book) {
      new String();
      collectEntries(bookIndex);
      int line = 1;

      // Clears five slots past the last one written, so text left over from a book with more
      // entries does not show through.
      for(int i = 1; itemCount + 5 >= i; ++i) {
         helpTexts[i] = "";
      }

      // Line 1 starts with the book title. Character 13 is the line break the text renderer uses,
      // and a pair of them leaves a blank line.
      helpTexts[line] = new StringBuffer().append(bookTitles[book]).append((char)32).append((char)13).append((char)13).toString();

      for(int entry = 1; itemCount >= entry; ++entry) {
         // comments holds 33 books per entry row. Entry 2 of book 5 is at (2 - 1) * 33 + 5 = 38.
         CountryRecord record = comments[(entry - 1) * 33 + book];
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Party: ").append(partyNames[record.partyIndex]).append((char)32).append((char)13).append((char)13).toString();
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Comment: ").append((char)32).append((char)13).append(record.comment).append((char)32).append((char)13).append((char)13).toString();
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Rating: ").append(record.rating).append((char)32).append((char)13).append((char)13).toString();
         ++line;
      }

      // lineCount ends as itemCount + 2, so lineCount - 2 in showScrollableText is the last filled
      // line.
      lineCount = line + 1;
      FrameTimer.update();
      return -1;
   }

   /**
    * Replaces the current display with a titled Form, opens /text.txt into inputStream, and stores
    * the picker result in index. Always returns 0.
    */
   private static int showSeekingScreen(int mode) {
      FW.form = new Form(new String());
      FW.form.setCommandListener(FW.instance);
      Display.getDisplay(FW.instance).setCurrent(FW.form);
      FW.currentScreen = FW.form;
      FW.form.append("   ");
      FW.form.setTitle("Seeking...");
      Display.getDisplay(FW.instance).setCurrent(FW.form);
      FW.currentScreen = FW.form;
      pos = 1;
      FrameTimer.update();
      inputStream = StringUtil.openResource("/text.txt");
      index = ValuePicker.pick("", 0, 180, 1);
      FrameTimer.update();
      return 0;
   }

   /**
    * Shows helpTexts as scrolling text, one entry per logical line, until Back is pressed. Down
    * and Up move one line, and the text is rebuilt from a window around the current line on each
    * move.
    */
   private static void showScrollableText(int mode) {
      try {
         new Command(new String(), 1, 1);
         int needsScroll = 0;
         // deleteIndex is set to 5 just before the test below, so the display block always runs.
         deleteIndex = 5;
         FrameTimer.update();
         // lastLine is the last filled helpTexts slot, equal to itemCount.
         int lastLine = lineCount - 2;
         int pageStart = 1;
         if (deleteIndex == 5) {
            title = new String("");

            for(index = 1; 19 >= index; ++index) {
               title = new String(new StringBuffer().append(title).append(' ').append(' ').toString());
            }

            for(index = 1; 1 >= index; ++index) {
               title = new String(new StringBuffer().append(title).append(helpTexts[index]).append(index).append(' ').toString());
            }

            Display.getDisplay(FW.instance).setCurrent(instance);
            FW.currentScreen = instance;
            screenWidth = screenImage.getWidth();
            screenHeight = screenImage.getHeight();
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            instance.repaint();
            instance.serviceRepaints();
            TextRenderer.init(1);
            TextRenderer.selectFont(0);
            TextRenderer.loadFont("Verdana_11");
            ScrollBar.setImage(Image.createImage("/vscroll3.png"));
            ScrollBar.setPosition(screenWidth - ScrollBar.getWidth(), 0, screenHeight);
            ScrollBar.setStep(16);
            TextRenderer.setViewport(0, 0, screenWidth - ScrollBar.getWidth() - 4, screenHeight);
            TextRenderer.setAlignment(alignment);
            TextRenderer.setFlag(flagA);
            TextRenderer.setMode(1);
            int firstPass = -1;
            int line = 0;
            instance.repaint();
            instance.serviceRepaints();
            FW.currentScreen.removeCommand(extraCommand);
            FW.currentScreen.removeCommand(backCommand);
            backCommand = new Command("Back", 4, 2);
            FW.currentScreen.addCommand(backCommand);
            graphics.setColor(255, 255, 255);
            instance.repaint();
            instance.serviceRepaints();

            Command command;
            do {
               int held = heldKey;
               // the first pass renders the opening page without a key press
               if ((action = held != 0 ? instance.getGameAction(held) : 0) == 6 | firstPass == -1) {
                  firstPass = 0;
                  if (line < lastLine) {
                     ++line;
                     title = new String("");
                     // Lines are grouped into pages of 50. For example, line 130 uses pageStart
                     // 100 and start 30. needsScroll marks a page other than the first so the
                     // renderer is moved on after the text is replaced.
                     if (line < 50) {
                        pageStart = 1;
                     }

                     if (line >= 50) {
                        pageStart = 50;
                        needsScroll = 1;
                     }

                     if (line >= 100) {
                        pageStart = 100;
                        needsScroll = 1;
                     }

                     if (line >= 150) {
                        pageStart = 150;
                        needsScroll = 1;
                     }

                     if (line >= 200) {
                        pageStart = 200;
                        needsScroll = 1;
                     }

                     if (line >= 250) {
                        pageStart = 250;
                        needsScroll = 1;
                     }

                     if (line >= 300) {
                        pageStart = 300;
                        needsScroll = 1;
                     }

                     if (line >= 350) {
                        pageStart = 350;
                        needsScroll = 1;
                     }

                     if (line >= 400) {
                        pageStart = 400;
                        needsScroll = 1;
                     }

                     if (line >= 450) {
                        pageStart = 450;
                        needsScroll = 1;
                     }

                     if (line >= 500) {
                        pageStart = 500;
                        needsScroll = 1;
                     }

                     int start;
                     if ((start = line - pageStart) < 1) {
                        start = 0;
                     }

                     // The bound reduces to 70, so the window covers pageStart + start to
                     // pageStart + 70. For example, with pageStart 100 and start 30 that is lines
                     // 130 to 170, clipped to 1 to lastLine.
                     for(index = start; start + (50 - start) + 20 >= index; ++index) {
                        if (index + pageStart > 0 & index + pageStart <= lastLine) {
                           // Line 1, the title line, gets blank lines before and after it.
                           if (index + pageStart == 1) {
                              title = new String(new StringBuffer().append(title).append(' ').append('\r').append('\r').toString());
                           }

                           title = new String(new StringBuffer().append(title).append(helpTexts[index + pageStart]).append(' ').toString());
                           if (index + pageStart == 1) {
                              title = new String(new StringBuffer().append(title).append(' ').append('\r').append('\r').toString());
                           }
                        }
                     }

                     // index is the shared static counter left at 71 by the loop above. When the
                     // window reaches past lastLine, 20 blank lines are added so the last entries
                     // can still scroll up the screen.
                     if (index + pageStart > lastLine) {
                        for(index = 1; 20 >= index; ++index) {
                           title = new String(new StringBuffer().append(title).append(' ').append('\r').toString());
                        }
                     }

                     // setText returns the text height used to size the scroll bar, which is why
                     // textWidth is passed as the content length to ScrollBar.paint.
                     textWidth = TextRenderer.setText(title, 0);
                     if (needsScroll == 1 & line != 1) {
                        TextRenderer.scrollDown(10);
                     }

                     graphics.fillRect(0, 0, screenWidth, screenHeight);
                     TextRenderer.paint();
                     graphics.setColor(0, 255, 255);
                     graphics.setColor(255, 255, 255);
                     ScrollBar.paint(0, textWidth, TextRenderer.getOffset(), screenHeight);
                     needsScroll = 0;
                  }
               }

               // The Up path mirrors the Down path but changes page only when line lands exactly
               // on a multiple of 50.
               if (action == 1 && line > 1) {
                  --line;
                  title = new String("");
                  if (line < 50) {
                     pageStart = 1;
                  }

                  if (line == 50) {
                     pageStart = 1;
                     needsScroll = 1;
                  }

                  if (line == 100) {
                     pageStart = 50;
                     needsScroll = 1;
                  }

                  if (line == 150) {
                     pageStart = 100;
                     needsScroll = 1;
                  }

                  if (line == 200) {
                     pageStart = 150;
                     needsScroll = 1;
                  }

                  if (line == 250) {
                     pageStart = 200;
                     needsScroll = 1;
                  }

                  if (line == 300) {
                     pageStart = 250;
                     needsScroll = 1;
                  }

                  if (line == 350) {
                     pageStart = 300;
                     needsScroll = 1;
                  }

                  if (line == 400) {
                     pageStart = 350;
                     needsScroll = 1;
                  }

                  if (line == 450) {
                     pageStart = 450;
                     needsScroll = 1;
                  }

                  if (line == 500) {
                     pageStart = 500;
                     needsScroll = 1;
                  }

                  int start;
                  if ((start = line - pageStart) < 1) {
                     start = 0;
                  }

                  for(index = start; start + (50 - start) + 20 >= index; ++index) {
                     if (index + pageStart > 0 & index + pageStart <= lastLine) {
                        if (index + pageStart == 1) {
                           title = new String(new StringBuffer().append(title).append(' ').append('\r').append('\r').toString());
                        }

                        title = new String(new StringBuffer().append(title).append(helpTexts[index + pageStart]).append(' ').toString());
                        if (index + pageStart == 1) {
                           title = new String(new StringBuffer().append(title).append(' ').append('\r').append('\r').toString());
                        }
                     }
                  }

                  if (index + pageStart > lastLine) {
                     for(index = 1; 20 >= index; ++index) {
                        title = new String(new StringBuffer().append(title).append(' ').append('\r').toString());
                     }
                  }

                  textWidth = TextRenderer.setText(title, 0);
                  if (needsScroll == 1 & line != 1) {
                     TextRenderer.scrollUp(10);
                  }

                  // Resets the shared counter after the padding loop may have left it at 21.
                  index = 0;
                  graphics.fillRect(0, 0, screenWidth, screenHeight);
                  TextRenderer.paint();
                  graphics.setColor(0, 0, 255);
                  graphics.setColor(255, 255, 255);
                  ScrollBar.paint(0, textWidth, TextRenderer.getOffset(), screenHeight);
               }

               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
               command = FW.pendingCommand;
               FW.pendingCommand = null;
               lastCommand = command;
            } while(command != backCommand);
         }

         FW.currentScreen.removeCommand(extraCommand);
         FW.currentScreen.removeCommand(backCommand);
         // Replaces the long text with a short placeholder so the renderer does not keep the whole
         // document after the screen closes.
         textWidth = TextRenderer.setText(title = new String("..........."), 0);
         TextRenderer.paint();
         FrameTimer.update();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }
}
