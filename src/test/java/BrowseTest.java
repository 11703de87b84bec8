import static org.junit.Assert.*;

import org.junit.Test;

public class BrowseTest {
  @Test
  public void browseShowsEachPartysCommentAndRating() throws Exception {
    Driver.startIn("New Zealand");
    Driver.record("National Party", "Regional Issues", "Lower taxes \u2014 now", 70);
    // The soft keys on the main menu, which shows no command, leave none for the policy list.
    Driver.key(-7);
    Driver.key(-6);
    Driver.menu("Browse");
    Driver.menu("Regional Issues");
    // The Back command is the sign that the policy text screen is up.
    Driver.waitFor("the Back command", () -> Driver.hasCommand("Back"));
    String text = Driver.shownText();
    assertTrue(text, text.contains("Party: National Party"));
    assertTrue(text, text.contains("Comment:"));
    // the dash has no glyph
    assertTrue(text, text.contains("Lower taxes ? now"));
    assertTrue(text, text.contains("Rating: 70"));
    // Labour Party has no record, so it is listed first with None and Rating 0, and National Party
    // follows.
    assertTrue(text, text.matches("(?s).*Party: Labour Party.*None.*Rating: 0.*Party: National Party.*"));
    Driver.key(-7);
    // The row's label ends in a space and is matched exactly.
    Driver.menu("Exit ");
    Driver.waitMenu("Browse");
  }
}
