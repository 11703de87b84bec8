/*
 * Sets seat counts for two parties and the total, then charts coalition 1 and all parties by pixel
 * colours and the key's grey. After a restart it checks that the total, the seats and the start of
 * the coalition order come back from the stores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class PollingTest {
  static final int LABOUR = 0xff0000, NATIONAL = 0x0000ff;

  static int[] seats() throws Exception {
    return (int[]) Driver.field(MainCanvas.class, "partySeats");
  }

  static int total() throws Exception {
    return (Integer) Driver.field(MainCanvas.class, "totalSeats");
  }

  /** Coalition 1's chart order: members, -1, the other parties, each followed by a space. */
  static String coalition() throws Exception {
    StringBuilder b = new StringBuilder();
    // Row 1 of allocation holds coalition 1's order.
    for (int party : ((int[][]) Driver.field(MainCanvas.class, "allocation"))[1]) b.append(party).append(' ');
    return b.toString();
  }

  @Test
  public void seatsAndCoalitionsAreChartedAndKept() throws Exception {
    Driver.startIn("New Zealand");
    Driver.menu("Polling");
    Driver.waitMenu("Set Coalition 1");
    Driver.select(0);
    // Right on rows 0 and 1 raises Labour's and National's seats, and on row 8 it raises the
    // total, which that row then shows as "Seats : n".
    Driver.press(Canvas.RIGHT);
    Driver.select(1);
    Driver.press(Canvas.RIGHT);
    Driver.select(8);
    Driver.press(Canvas.RIGHT);
    int labour = seats()[0], national = seats()[1], total = total();
    assertTrue(labour > 0 && national > 0 && total > 0);
    assertEquals("Seats : " + total, Driver.menuItems().get(8));

    Driver.menu("Set Coalition 1");
    Driver.waitScreen("Form: Coalition 1");
    List list = (List) MidletHost.currentScreen;
    // Ticking list rows 0 and 1 makes the first two parties the members.
    list.setSelectedIndex(0, true);
    list.setSelectedIndex(1, true);
    Driver.command("Done");
    Driver.waitFor("the seat chart", () -> Driver.hasCommand("HideKey"));
    Thread.sleep(300);
    String order = coalition();
    // Members 0 and 1 come first, optionally followed by 8, then the -1 separator and the
    // remaining parties in index order.
    assertTrue(order, order.matches("0 1 (8 )?-1 2 3 4 5 6 7 .*"));
    int key = Driver.count(GraphTest.KEY_TEXT);
    assertTrue(key > 0 && Driver.count(LABOUR) > 0 && Driver.count(NATIONAL) > 0);
    Driver.command("HideKey");
    Driver.waitFor("the key hidden", () -> Driver.hasCommand("ShowKey"));
    Thread.sleep(300);
    // With the key hidden, no grey key pixels remain.
    assertEquals(0, Driver.count(GraphTest.KEY_TEXT));
    Driver.command("Done");

    Driver.menu("All Parties");
    Driver.waitFor("the seat chart", () -> Driver.hasCommand("HideKey"));
    Thread.sleep(300);
    assertTrue(Driver.count(LABOUR) > 0 && Driver.count(NATIONAL) > 0);
    Driver.command("Done");
    Driver.menu("Exit");
    Driver.waitMenu("Browse");

    // Record 1 of the percentages_ store holds the total seats as text.
    assertEquals(String.valueOf(total), Driver.store("percentages_", 1));
    Driver.restart();
    Driver.menu("Polling");
    Driver.waitMenu("Set Coalition 1");
    assertEquals(total, total());
    assertEquals(labour, seats()[0]);
    assertEquals(national, seats()[1]);
    // the store keeps the order's first itemCount + 1 entries
    assertEquals(order.substring(0, 18), coalition().substring(0, 18));
  }
}
