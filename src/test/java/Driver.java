import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the program headless in MicroEmulator inside the test's JVM and works it as a user would:
 * keys on the canvas, soft commands by label. One program per JVM, so one test class per fork.
 */
public class Driver {
  /**
   * In milliseconds, for every waitFor.
   */
  static final long TIMEOUT = 20000;

  /** The runtime's home: record stores and FileConnection roots (filesystem/c/, ...) live under it. */
  public static java.io.File home;

  public static void start() throws Exception {
    // A fresh home for each JVM, so record stores and file roots start empty. It must be set
    // before the runtime starts.
    home = java.nio.file.Files.createTempDirectory("microemu").toFile();
    System.setProperty("user.home", home.getPath());
    // The system class loader makes the program's classes the same ones whose statics the test
    // reads. The 240 by 320 screen is what pixel offsets such as y * 240 + x rely on.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "MidletHost"});
    waitFor("the canvas", () -> MainCanvas.instance != null && MidletHost.currentScreen != null);
  }

  /** Starts a fresh program, picks the country and waits for the main menu. */
  public static void startIn(String country) throws Exception {
    start();
    waitScreen("Select Country");
    choose(country, "Select");
    waitMenu("Browse");
  }

  public static void waitMenu(String row) throws Exception {
    waitFor("menu row " + row, () -> MidletHost.currentScreen == MainCanvas.instance && menuItems() != null && menuItems().contains(row));
  }

  public interface Check { boolean ok() throws Exception; }

  /**
   * Polls every 50 ms until the check holds. An exception from the check ends the wait at once,
   * and a timeout names the screen then shown.
   */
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
    key(MainCanvas.instance.getKeyCode(gameAction));
  }

  /** A key code pressed and released on the canvas, as the host hands on the soft keys (-6, -7). */
  public static void key(int code) throws Exception {
    MainCanvas c = MainCanvas.instance;
    c.keyPressed(code);
    Thread.sleep(120);
    c.keyReleased(code);
    Thread.sleep(250);
  }

  /** Moves the canvas menu's cursor to this item. */
  public static void select(int target) throws Exception {
    while (Menu.getSelectedIndex() != target) step(Menu.getSelectedIndex() > target ? Canvas.UP : Canvas.DOWN);
  }

  /** Exit from the main menu, then the program started again in the same runtime and stores. */
  public static void restart() throws Exception {
    // MainCanvas.instance is cleared below, so the wait after initMIDlet sees the new canvas
    // rather than the old one.
    menu("Exit");
    waitFor("the program to end", () -> MidletHost.instance == null);
    MainCanvas.instance = null;
    ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
    waitFor("the canvas", () -> MainCanvas.instance != null && MidletHost.currentScreen != null);
  }

  /** Holds a key until the canvas menu's selection moves by one. */
  static void step(int gameAction) throws Exception {
    MainCanvas c = MainCanvas.instance;
    int key = c.getKeyCode(gameAction), from = Menu.getSelectedIndex();
    c.keyPressed(key);
    try {
      waitFor("the menu cursor to move", () -> Menu.getSelectedIndex() != from);
    } finally {
      c.keyReleased(key);
    }
    Thread.sleep(150);
  }

  /**
   * getCommands is not public on Displayable, so it is reached by reflection. This returns the
   * first command whose label matches exactly, or null when no screen is current.
   */
  static Command findCommand(String label) throws Exception {
    Displayable d = MidletHost.currentScreen;
    if (d == null) return null;
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    for (Object o : (Vector) m.invoke(d)) if (((Command) o).getLabel().equals(label)) return (Command) o;
    return null;
  }

  public static boolean hasCommand(String label) throws Exception {
    return findCommand(label) != null;
  }

  /** The text the renderer has laid out on the canvas, each run of white space as one space. */
  public static String shownText() throws Exception {
    StringBuilder b = new StringBuilder();
    for (Object line : (Vector) field(TextRenderer.class, "lines")) b.append(line);
    return b.toString().replaceAll("\\s+", " ");
  }

  /** Fires the command with this label on the current screen, waiting until it is there. */
  public static void command(String label) throws Exception {
    waitFor("command " + label, () -> hasCommand(label));
    // Calls the program's command handler directly, as a soft key would; the 300 ms lets the
    // program act on it.
    MidletHost.instance.commandAction(findCommand(label), MidletHost.currentScreen);
    Thread.sleep(300);
  }

  /** Dismisses the alert now shown, as its own dismiss command does. */
  public static void dismiss() throws Exception {
    MidletHost.instance.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, MidletHost.currentScreen);
    Thread.sleep(300);
  }

  /** Picks the row with this text in the current LCDUI list and fires the command. */
  public static void choose(String row, String label) throws Exception {
    waitFor("list row " + row, () -> MidletHost.currentScreen instanceof List && rows().contains(row));
    List l = (List) MidletHost.currentScreen;
    // indexOf takes the first row with this text.
    l.setSelectedIndex(rows().indexOf(row), true);
    command(label);
  }

  /**
   * Order and count must match exactly.
   */
  public static void waitRows(String... expected) throws Exception {
    waitFor("rows " + java.util.Arrays.toString(expected), () -> rows().equals(java.util.Arrays.asList(expected)));
  }

  /** Types into the text box titled so and fires its command. */
  public static void type(String title, String text, String label) throws Exception {
    // setString replaces the whole content.
    waitScreen(title);
    ((TextBox) MidletHost.currentScreen).setString(text);
    command(label);
  }

  /**
   * This is empty when the current screen is not a List.
   */
  public static java.util.List<String> rows() {
    java.util.List<String> r = new java.util.ArrayList<>();
    if (!(MidletHost.currentScreen instanceof List)) return r;
    List l = (List) MidletHost.currentScreen;
    for (int i = 0; i < l.size(); i++) r.add(l.getString(i));
    return r;
  }

  /** Record: party, policy, comment in the text box, rating on the gauge, OK. */
  public static void record(String party, String policy, String comment, int rating) throws Exception {
    menu("Record");
    menu(party);
    menu(policy);
    type(party + ": " + policy, comment, "OK");
    // The form holds only the gauge at this step.
    waitFor("the rating gauge", () -> MidletHost.currentScreen == MidletHost.form && MidletHost.form.size() == 1);
    Gauge gauge = (Gauge) MidletHost.form.get(0);
    // Right presses reach the form as the device's keypad sends them: through MicroEmulator's display.
    DisplayAccess device = MIDletBridge.getMIDletAccess(MidletHost.instance).getDisplayAccess();
    int right = MainCanvas.instance.getKeyCode(Canvas.RIGHT);
    // One Right per step from the gauge's value. No press is sent when the rating is at or below
    // it. The wait after times out if a press moves the gauge by other than one.
    for (int i = gauge.getValue(); i < rating; i++) {
      device.keyPressed(right);
      device.keyReleased(right);
    }
    waitFor("the gauge to reach " + rating + " by Right presses", () -> gauge.getValue() == rating);
    command("OK");
    // Leaves the record menu for the main menu.
    menu("Exit");
    waitMenu("Browse");
  }

  /** A record of a store of the program's. */
  public static String store(String name, int id) {
    RecordStore rs = RecordStoreUtil.openStore("Policy_Tracker_" + name);
    try {
      return RecordStoreUtil.readRecord(rs, id);
    } finally {
      RecordStoreUtil.closeStore(rs);
    }
  }

  /** The canvas's off-screen image as RGB pixels. */
  public static int[] pixels() {
    javax.microedition.lcdui.Image img = MainCanvas.screenImage;
    int[] px = new int[img.getWidth() * img.getHeight()];
    // Filled row by row, so pixel (x, y) is px[y * width + x].
    img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    return px;
  }

  /** How many pixels of the canvas have this colour (0xRRGGBB). */
  public static int count(int rgb) {
    int n = 0;
    // The alpha byte is masked off before comparing.
    for (int p : pixels()) if ((p & 0xffffff) == rgb) n++;
    return n;
  }

  /** Calls a static method of the class, private or not, by name and argument count. */
  public static Object call(Class<?> c, String name, Object... args) throws Exception {
    for (Method m : c.getDeclaredMethods()) {
      if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
      m.setAccessible(true);
      try {
        return m.invoke(null, args);
      } catch (java.lang.reflect.InvocationTargetException e) {
        throw (Exception) e.getCause();
      }
    }
    throw new NoSuchMethodException(name);
  }

  /**
   * Static fields only.
   */
  public static void set(Class<?> c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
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
    // The menu's rows can change while it is drawn, so the 300 ms pause comes before the row's
    // index is read.
    waitMenu(row);
    Thread.sleep(300);
    select(menuItems().indexOf(row));
    press(Canvas.FIRE);
  }
}
