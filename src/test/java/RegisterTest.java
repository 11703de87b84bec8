/*
 * A wrong registration code is refused and nothing is saved. After the stored trial start is moved
 * 20 days back and the program restarts, Browse shows the expired notice and Register shows 0 days
 * left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RegisterTest {
  static final String TRIAL_STORE = "Elit_calc#$@#";

  @Test
  public void wrongCodeIsRefusedAndTheTrialEnds() throws Exception {
    Driver.startIn("Canada");
    Driver.menu("Register");
    Driver.waitMenu("Days Left: 14");
    // Accept here produces the Incorrect Code text, and Fire returns to the register menu.
    Driver.menu("Accept ");
    Driver.waitFor("the refusal", () -> Driver.shownText().startsWith("Incorrect Code:"));
    Driver.press(Canvas.FIRE);
    Driver.waitMenu("Days Left: 14");
    Driver.menu("Exit");
    Driver.waitMenu("Browse");
    assertEquals(0, InputHelper.getSaveStatus());

    // the trial began 20 days ago
    RecordStore rs = RecordStore.openRecordStore(TRIAL_STORE, false);
    // Record 2 holds the start day of the year as text. Subtracting 20 and adding 365 below 1
    // wraps into the previous year, so day 10 becomes -10 and then 355.
    int start = Integer.parseInt(new String(rs.getRecord(2))) - 20;
    byte[] day = String.valueOf(start < 1 ? start + 365 : start).getBytes();
    rs.setRecord(2, day, 0, day.length);
    rs.closeRecordStore();
    Driver.restart();
    Driver.menu("Browse");
    Driver.waitFor("the trial notice", () -> Driver.shownText().startsWith("Trial Expired:"));
    Driver.press(Canvas.FIRE);
    Driver.waitFor("the about text", () -> Driver.hasCommand("Back"));
    Driver.command("Back");
    Driver.menu("Register");
    Driver.waitMenu("Days Left: 0");
    Driver.menu("Exit");
    Driver.menu("About");
    Driver.waitFor("the about text", () -> Driver.hasCommand("Back") && Driver.shownText().contains("About:"));
  }
}
