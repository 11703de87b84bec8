import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
  @Test
  public void firstStartReachesCountryListThenMainMenu() throws Exception {
    Driver.start();
    Driver.waitScreen("Select Country");
    assertEquals(Arrays.asList("New Zealand", "Canada", "United States"), Driver.rows());
    Driver.choose("Canada", "Select");
    Driver.waitFor("main menu", () -> MidletHost.currentScreen == MainCanvas.instance && Driver.menuItems() != null && Driver.menuItems().contains("Browse"));
    System.out.println(Driver.menuItems());
  }
}
