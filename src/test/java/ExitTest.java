/*
 * Records a comment and rating, raises one party's poll seats, exits and restarts the program in
 * the same runtime and stores, then checks that the chosen country, the recorded text and the seat
 * count all come back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitSavesAndTheNextStartRestores() throws Exception {
    Driver.startIn("Canada");
    Driver.record("Bloc Quebecois", "Health", "More clinics", 40);
    Driver.menu("Polling");
    Driver.waitMenu("Set Coalition 1");
    Driver.press(Canvas.RIGHT);
    // Right on the first Polling row raises party 0's seats, which are read from partySeats now so
    // they can be compared after the restart.
    int seats = ((int[]) Driver.field(MainCanvas.class, "partySeats"))[0];
    assertTrue(seats > 0);
    Driver.menu("Exit");

    Driver.restart();
    Driver.waitMenu("Browse");
    // Canada is index 1 in the country table, so a saved index of 1 shows the choice survived the
    // exit.
    assertEquals(1, Driver.field(MainCanvas.class, "countryIndex"));
    Driver.menu("Browse");
    Driver.menu("Health");
    Driver.waitFor("the policy text", () -> Driver.hasCommand("Back"));
    assertTrue(Driver.shownText().contains("Party: Bloc Quebecois Comment: More clinics Rating: 40"));
    Driver.command("Back");
    Driver.menu("Exit ");
    Driver.menu("Polling");
    Driver.waitMenu("Bloc Quebecois " + seats);
  }
}
