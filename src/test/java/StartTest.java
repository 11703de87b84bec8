import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
  @Test
  public void firstStartListsTheCountriesAndKeepsTheChoice() throws Exception {
    Driver.start();
    // keys skip the intro and the splash, which run over six seconds left alone from their first drawing
    Driver.waitFor("the intro", () -> Driver.count(0xffffff) < Driver.pixels().length);
    long begin = System.currentTimeMillis();
    while (!"Select Country".equals(Driver.title())) Driver.press(Canvas.FIRE);
    // Finishing under three seconds shows the presses skipped the screens rather than waiting out
    // their six-second run.
    assertTrue(System.currentTimeMillis() - begin < 3000);
    assertEquals(Arrays.asList("New Zealand", "Canada", "United States"), Driver.rows());
    Driver.choose("Canada", "Select");
    Driver.waitMenu("Browse");
    assertEquals(Arrays.asList("Browse", "Record", "Graph", "Polling", "Export", "Options", "Help", "About", "Register", "Exit"), Driver.menuItems());
    // preferences: spacing, drives, flag, alignment, last selection, country, setup done
    assertEquals("1", Driver.store("_preferences", 6));
  }
}
