/*
 * Opens Help and then About, checking that each text starts unscrolled with its opening words and
 * that Down scrolls it. Soft key -7 returns to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {
  static void readAndLeave(String menuRow, String opening, String later) throws Exception {
    Driver.menu(menuRow);
    Driver.waitFor("the text screen", () -> Driver.hasCommand("Back"));
    String text = Driver.shownText();
    // The opening words must appear within the first 20 characters of the collapsed text.
    assertTrue(text.indexOf(opening) >= 0 && text.indexOf(opening) < 20);
    assertTrue(text.contains(later));
    assertEquals(0, TextRenderer.getScrollPixels());
    Driver.press(Canvas.DOWN);
    assertTrue(TextRenderer.getScrollPixels() > 0);
    Driver.key(-7);
    Driver.waitMenu("Browse");
  }

  @Test
  public void helpAndAboutShowTheirTextScrollAndGoBack() throws Exception {
    Driver.startIn("Canada");
    readAndLeave("Help", "Help: Set Country:", "Select one of the countries listed or select Add New.");
    readAndLeave("About", "About: Thank you", "Most importantly have fun.");
  }
}
