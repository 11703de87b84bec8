/*
 * Raises spacing, centres the alignment and adds, edits and deletes a country's parties through
 * Options. A restart then proves that all of it was stored, and the centred Browse title is
 * measured against the left-aligned one. It finishes by deleting the last of thirteen parties and
 * checking that no other party changes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
  /** name red green blue of each party of the country, from the program's party table. */
  static String parties(int country) throws Exception {
    StringBuilder b = new StringBuilder();
    // Every country's parties share one array, so only entries with this country id and a
    // non-empty name are listed.
    for (Coalition p : (Coalition[]) Driver.field(MainCanvas.class, "partyList"))
      if (p.countryId == country && p.name.length() > 0) b.append(p.name + " " + p.red + " " + p.green + " " + p.blue + ";");
    return b.toString();
  }

  /** Browse's first text row (the policy title): the column of its left-most dark pixel. */
  static int browseTitleStart() throws Exception {
    Driver.menu("Browse");
    Driver.menu("Regional Issues");
    Driver.waitFor("the Back command", () -> Driver.hasCommand("Back"));
    int[] px = Driver.pixels();
    int width = MainCanvas.screenImage.getWidth(), start = width;
    // Only the first text row's height and the left half are scanned. A pixel counts as dark when
    // its R+G+B total is below 384 (black is 0, white 765).
    for (int y = 0; y < TextRenderer.getFontHeight(); y++)
      for (int x = 0; x < width / 2; x++) {
        int p = px[y * width + x];
        if (x < start && ((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255) < 384) start = x;
      }
    Driver.command("Back");
    Driver.menu("Exit ");
    Driver.waitMenu("Browse");
    return start;
  }

  @Test
  public void settingsAndANewCountryWithItsPartiesAreKept() throws Exception {
    Driver.startIn("New Zealand");
    // Taken before the options change, so this is the left-aligned position.
    int left = browseTitleStart();
    Driver.menu("Options");
    Driver.waitMenu("Spacing: 1");
    // Down on the Back row leaves each row's setting with its row
    Driver.select(3);
    Driver.press(Canvas.DOWN);
    Driver.select(0);
    // Right on the Spacing row raises it from 1 to 2, and on the Alignment row it switches to
    // Centre.
    Driver.press(Canvas.RIGHT);
    Driver.waitMenu("Spacing: 2");
    Driver.select(1);
    Driver.press(Canvas.RIGHT);
    Driver.waitMenu("Alignment: Centre");

    // Row 2 opens the country list.
    Driver.select(2);
    Driver.press(Canvas.FIRE);
    Driver.waitScreen("Select Country");
    // Add New asks for a country name, then a party name and a colour. Blue stores 0 0 255 and Red
    // 255 0 0, as the assertion below shows.
    Driver.command("Add New");
    Driver.type("Country Name", "Australia", "Done");
    Driver.type("Party Name", "Liberal", "Done");
    Driver.choose("Blue", "OK");
    Driver.waitScreen("Add Party");
    Driver.waitRows("Liberal");
    Driver.command("Add New");
    Driver.type("Party Name", "Labor", "Done");
    Driver.choose("Red", "OK");
    Driver.waitRows("Liberal", "Labor");
    // Australia gets id 3, after the three listed countries at 0 to 2.
    assertEquals("Liberal 0 0 255;Labor 255 0 0;", parties(3));
    Driver.choose("Labor", "Edit");
    Driver.type("Party Name", "Labour", "Done");
    Driver.choose("Red", "OK");
    Driver.waitRows("Liberal", "Labour");
    Driver.choose("Liberal", "Delete");
    Driver.waitRows("Labour");
    Driver.command("Done");
    // Finishing a country shows an alert, and Options shows the new country row only after it is
    // dismissed.
    Driver.waitScreen("Country Selected :");
    Driver.dismiss();
    Driver.waitMenu("Country:Australia");

    Driver.select(2);
    Driver.press(Canvas.FIRE);
    // The new country is listed last, after the three existing ones.
    Driver.waitRows("New Zealand", "Canada", "United States", "Australia");
    Driver.choose("Australia", "Select");
    Driver.menu("Back");
    // The restart reloads everything from the stores, so the checks below read saved values.
    Driver.restart();
    Driver.waitMenu("Browse");
    Driver.menu("Options");
    Driver.waitMenu("Country:Australia");
    assertEquals("Spacing: 2", Driver.menuItems().get(0));
    assertEquals("Alignment: Centre", Driver.menuItems().get(1));
    assertEquals("Labour 255 0 0;", parties(3));
    Driver.menu("Back");
    int centre = browseTitleStart();
    // The left-aligned title starts within 5 px of the edge, and the centred one starts more than
    // 20 px further right.
    assertTrue(left + " " + centre, left < 5 && centre > left + 20);

    // one party's text fits the screen: Down leaves it where it is
    Driver.menu("Browse");
    Driver.menu("Regional Issues");
    Driver.waitFor("the Back command", () -> Driver.hasCommand("Back"));
    Driver.press(Canvas.DOWN);
    assertEquals(0, TextRenderer.getScrollPixels());
    Driver.command("Back");
    Driver.menu("Exit ");

    // a party below the twelfth row is the one deleted
    Driver.menu("Options");
    Driver.select(2);
    Driver.press(Canvas.FIRE);
    Driver.waitScreen("Select Country");
    Driver.command("Add New");
    Driver.type("Country Name", "Chile", "Done");
    // Chile becomes country 4, and each new party waits for the Add Party list before the next is
    // added.
    for (int i = 1; i <= 13; i++) {
      if (i > 1) Driver.command("Add New");
      Driver.type("Party Name", "P" + i, "Done");
      Driver.choose("Blue", "OK");
      Driver.waitScreen("Add Party");
    }
    // The expected table is the current one without P13, so the delete must remove only that entry
    // and leave Australia's Labour alone.
    String kept = parties(4).replace("P13 0 0 255;", "");
    Driver.choose("P13", "Delete");
    Driver.waitFor("P13 to go", () -> Driver.rows().size() == 12);
    assertEquals(kept, parties(4));
    assertEquals("Labour 255 0 0;", parties(3));
  }
}
