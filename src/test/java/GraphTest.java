/*
 * Draws each graph view after one rating is recorded and checks it by counting pixels in the
 * parties' colours and in the key text's grey. It also toggles the key and scrolls the all-parties
 * chart.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GraphTest {
  static final int LABOUR = 0xff0000, NATIONAL = 0x0000ff, KEY_TEXT = 0xc8c8c8;

  /**
   * Waits for the command to appear, then leaves 300 ms for the repaint before any pixels are
   * counted.
   */
  static void shown(String command) throws Exception {
    Driver.waitFor(command, () -> Driver.hasCommand(command));
    Thread.sleep(300);
  }

  @Test
  public void graphsDrawTheRatingsAndTheKeyToggles() throws Exception {
    Driver.startIn("New Zealand");
    Driver.record("National Party", "Regional Issues", "Lower taxes", 70);
    Driver.menu("Graph");
    Driver.menu("By Policy");
    Driver.menu("Regional Issues");
    shown("HideKey");
    int national = Driver.count(NATIONAL), labour = Driver.count(LABOUR), key = Driver.count(KEY_TEXT);
    // National is rated 70 and Labour 0, so National's blue should cover more than three times as
    // many pixels as Labour's red.
    assertTrue(national + " vs " + labour, national > 3 * labour);
    // Soft key -6 hides the key, so ShowKey replaces HideKey and fewer grey pixels remain.
    Driver.key(-6);
    shown("ShowKey");
    assertTrue(Driver.count(KEY_TEXT) < key);
    Driver.command("ShowKey");
    shown("HideKey");
    // Showing the key again must restore exactly the grey count seen first.
    assertEquals(key, Driver.count(KEY_TEXT));
    Driver.command("Back");

    Driver.menu("By Party");
    Driver.menu("National Party");
    shown("Back");
    assertTrue(Driver.count(NATIONAL) > 1000);
    Driver.command("Back");

    Driver.menu("All Parties");
    shown("HideKey");
    assertTrue(Driver.count(NATIONAL) > 1000);
    Driver.press(Canvas.RIGHT);
    // Right scrolls the chart sideways, and scrollX records how far.
    int moved = (Integer) Driver.field(MainCanvas.class, "scrollX");
    assertTrue(moved > 0);
    Driver.press(Canvas.LEFT);
    assertTrue((Integer) Driver.field(MainCanvas.class, "scrollX") < moved);
    Driver.command("Back");

    Driver.menu("Overall Average");
    shown("Back");
    assertTrue(Driver.count(NATIONAL) > Driver.count(LABOUR));
    Driver.command("Back");
    Driver.menu("Exit");
    Driver.waitMenu("Browse");
  }
}
