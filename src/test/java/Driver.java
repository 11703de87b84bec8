import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Runs the program headless in MicroEmulator inside the test's JVM and works it as a user would:
 * keys on the canvas, soft commands by label. One program per JVM, so one test class per fork.
 */
public class Driver {
  static final long TIMEOUT = 20000;

  public static void start() throws Exception {
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "MidletHost"});
    waitFor("the canvas", () -> MainCanvas.instance != null && MidletHost.currentScreen != null);
  }

  public interface Check { boolean ok() throws Exception; }

  public static void waitFor(String what, Check check) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + title());
      Thread.sleep(50);
    }
  }

  public static String title() {
    Displayable d = MidletHost.currentScreen;
    return d == null ? null : d.getTitle();
  }

  /** Waits for the LCDUI screen titled so. */
  public static void waitScreen(String title) throws Exception {
    waitFor("screen " + title, () -> title.equals(title()));
  }

  /** A game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) pressed and held long enough to be polled. */
  public static void press(int gameAction) throws Exception {
    MainCanvas c = MainCanvas.instance;
    int key = c.getKeyCode(gameAction);
    c.keyPressed(key);
    Thread.sleep(250);
    c.keyReleased(key);
    Thread.sleep(150);
  }

  public static void press(int gameAction, int times) throws Exception {
    for (int i = 0; i < times; i++) press(gameAction);
  }

  /** Fires the command with this label on the current screen, waiting until it is there. */
  public static void command(String label) throws Exception {
    Command[] found = new Command[1];
    Displayable[] on = new Displayable[1];
    waitFor("command " + label, () -> {
      Displayable d = MidletHost.currentScreen;
      if (d == null) return false;
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      Vector v = (Vector) m.invoke(d);
      for (Object o : v) if (((Command) o).getLabel().equals(label)) { found[0] = (Command) o; on[0] = d; return true; }
      return false;
    });
    MidletHost.instance.commandAction(found[0], on[0]);
    Thread.sleep(300);
  }

  /** Picks the row with this text in the current LCDUI list and fires the command. */
  public static void choose(String row, String label) throws Exception {
    waitFor("list row " + row, () -> MidletHost.currentScreen instanceof List && rows().contains(row));
    List l = (List) MidletHost.currentScreen;
    l.setSelectedIndex(rows().indexOf(row), true);
    command(label);
  }

  public static java.util.List<String> rows() {
    java.util.List<String> r = new java.util.ArrayList<>();
    if (!(MidletHost.currentScreen instanceof List)) return r;
    List l = (List) MidletHost.currentScreen;
    for (int i = 0; i < l.size(); i++) r.add(l.getString(i));
    return r;
  }

  /** Reads a static field of the program by name. */
  public static Object field(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  /** The items of the canvas menu now shown. */
  public static Vector menuItems() throws Exception {
    return (Vector) field(Menu.class, "items");
  }

  /** Waits for the canvas menu holding this row, then moves to it and fires. */
  public static void menu(String row) throws Exception {
    waitFor("menu row " + row, () -> MidletHost.currentScreen == MainCanvas.instance && menuItems() != null && menuItems().contains(row));
    Thread.sleep(300);
    int target = menuItems().indexOf(row);
    while (Menu.getSelectedIndex() > target) press(Canvas.UP);
    while (Menu.getSelectedIndex() < target) press(Canvas.DOWN);
    press(Canvas.FIRE);
  }
}
