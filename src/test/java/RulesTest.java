/*
 * Calls the program's helpers directly, many private ones through reflection, inside a program
 * started once for the class. It covers trial day counting, record store helpers, line reading,
 * text wrapping, menu scrolling, scroll bar drawing, folder parsing, label truncation, averages,
 * coalition forming, party collection and the countries store. The tests share the program's
 * static tables, and some put back what they change, such as trialDays(0) and collectEntries(0) at
 * their ends.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run inside one started program (its tables, stores and files). */
public class RulesTest {
  /**
   * The canvas class whose private statics and methods most tests reach by reflection.
   */
  static final Class<MainCanvas> C = MainCanvas.class;

  @BeforeClass
  public static void startProgram() throws Exception {
    Driver.startIn("New Zealand");
  }

  /**
   * Sets startDay to today plus the offset and returns daysSinceStart. This places the trial start
   * any number of days from today without touching the clock.
   */
  static int trialDays(int startOffset) throws Exception {
    int today = (Integer) Driver.call(InputHelper.class, "dayOfYear");
    Driver.set(InputHelper.class, "startDay", today + startOffset);
    return InputHelper.daysSinceStart();
  }

  @Test
  public void trialCountsDaysAcrossTheYearEndAndEndsAtFourteen() throws Exception {
    // Thirteen days in, the status is still 0; at fourteen it becomes -1.
    assertEquals(13, trialDays(-13));
    assertEquals(0, InputHelper.getStatus());
    assertEquals(14, trialDays(-14));
    assertEquals(-1, InputHelper.getStatus());
    // started on day 360, today day 5: 5 - 360 + 365
    assertEquals(10, trialDays(355));
    assertEquals(0, InputHelper.getStatus());
    // An offset of 0 puts the start back on today for the other tests.
    trialDays(0);
  }

  @Test
  public void recordStoreHelpersOnAnEmptyStoreAndAMissingRecord() throws Exception {
    RecordStore rs = RecordStoreUtil.openStore("rules_empty");
    // On an empty store the next id is 1, and reading a missing record gives "", which parseInt
    // turns into 0.
    assertEquals(1, RecordStoreUtil.getNextRecordId(rs));
    assertEquals("", RecordStoreUtil.readRecord(rs, 1));
    assertEquals(1, RecordStoreUtil.addRecord(rs, "12"));
    assertEquals("12", RecordStoreUtil.readRecord(rs, 1));
    assertEquals("", RecordStoreUtil.readRecord(rs, 2));
    assertEquals(0, StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 2)));
    assertEquals(2, RecordStoreUtil.addRecord(rs, "5"));
    // setRecord replaces record 2 in place and leaves record 1 as it was.
    RecordStoreUtil.setRecord(rs, "34", 2);
    assertEquals("12", RecordStoreUtil.readRecord(rs, 1));
    assertEquals("34", RecordStoreUtil.readRecord(rs, 2));
    RecordStoreUtil.closeStore(rs);
  }

  @Test
  public void readLineSkipsLeadingBreaksAndEndsAtTheNext() {
    InputStream in = new ByteArrayInputStream("\r\nab\r\n\ncd".getBytes());
    // The leading CR LF is skipped and reading stops at the next break. The blank line is skipped
    // before "cd", and the end of the stream gives "".
    assertEquals("ab", StringUtil.readLine(in));
    assertEquals("cd", StringUtil.readLine(in));
    assertEquals("", StringUtil.readLine(in));
  }

  static void loadFont() {
    TextRenderer.init(1);
    TextRenderer.setFont(0);
    TextRenderer.loadFont("Verdana_11");
  }

  @Test
  public void wrapTextBreaksOnCarriageReturnAndOnWidth() throws Exception {
    loadFont();
    // A 60 px wide area is narrow enough to force width breaks.
    TextRenderer.setArea(0, 0, 60, 100);
    int height = TextRenderer.getFontHeight();
    // The CR forces a break, so two lines of font height result. The first line keeps its CR, and
    // the last gets a trailing space.
    assertEquals(2 * height, TextRenderer.wrapText("one two\rthree", 0));
    assertEquals(Arrays.asList("one two\r", "three "), Driver.field(TextRenderer.class, "lines"));
    // a short text does not scroll
    TextRenderer.scrollDown(10);
    assertEquals(0, TextRenderer.getScrollPixels());
    TextRenderer.render();
    // a dash has no glyph and shows as '?'; \u0451 is Windows-1251's 184
    TextRenderer.wrapText("a \u2014 \u0451", 0);
    assertEquals(Arrays.asList("a ? \u00b8 "), Driver.field(TextRenderer.class, "lines"));
    TextRenderer.render();
    TextRenderer.enableLineSpacing(3);
    // Spacing goes only between lines, so two lines take 2 * (h + 3) - 3.
    assertEquals(2 * (height + 3) - 3, TextRenderer.wrapText("one \rtwo", 0));
    TextRenderer.enableLineSpacing(0);
    String words = "alpha beta gamma delta epsilon zeta";
    TextRenderer.wrapText(words, 0);
    Vector lines = (Vector) Driver.field(TextRenderer.class, "lines");
    assertTrue(lines.size() > 2);
    // Joined back together, the lines give the words plus one trailing space, and each trimmed
    // line measures under the 60 px width.
    assertEquals(words + " ", String.join("", lines));
    for (Object line : lines) assertTrue(line + "", (Integer) Driver.call(TextRenderer.class, "measureWidth", ((String) line).trim()) < 60);
  }

  @Test
  public void menuScrollsPastTheWindowEdgeAndStopsAtTheEnds() throws Exception {
    loadFont();
    Menu.init();
    // The window is five rows tall, so only items 0 to 4 fit at first.
    Menu.setBounds(0, 0, 100, 5 * TextRenderer.getFontHeight());
    for (int i = 0; i < 7; i++) Menu.addItem("none", "item " + i);
    Menu.addItem("/missing.png", "item 7");
    for (int i = 0; i < 4; i++) Menu.moveDown();
    assertEquals(4, Menu.getSelectedIndex());
    assertEquals(0, Driver.field(Menu.class, "topIndex"));
    // Moving to index 5 scrolls topIndex by one row, keeping the cursor on the bottom visible row.
    Menu.moveDown();
    assertEquals(5, Menu.getSelectedIndex());
    assertEquals(1, Driver.field(Menu.class, "topIndex"));
    // Five more moves from 5 would reach 10, but the cursor stops at the last item, 7.
    for (int i = 0; i < 5; i++) Menu.moveDown();
    assertEquals(7, Menu.getSelectedIndex());
    // the last row's icon is missing
    Menu.paint();
    // Ten Up moves stop at item 0, and the window scrolls back to the top.
    for (int i = 0; i < 10; i++) Menu.moveUp();
    assertEquals(0, Menu.getSelectedIndex());
    assertEquals(0, Driver.field(Menu.class, "topIndex"));
  }

  @Test
  public void scrollBarAndIconUseTheirPositionAndSize() throws Exception {
    // track (left half) blue, thumb (right half) red
    int[] rgb = new int[4 * 100];
    // In each 4-pixel row, columns 0 and 1 are blue and columns 2 and 3 are red.
    for (int i = 0; i < rgb.length; i++) rgb[i] = i % 4 < 2 ? 0xff0000ff : 0xffff0000;
    ScrollBar.setImage(javax.microedition.lcdui.Image.createRGBImage(rgb, 4, 100, false));
    MainCanvas.graphics.setColor(0xffffff);
    MainCanvas.graphics.fillRect(0, 0, 240, 320);
    ScrollBar.setPosition(100, 50, 100);
    ScrollBar.setDefaultMargin(5);
    ScrollBar.drawThumb(0, 100, 0, 50);
    int[] px = Driver.pixels();
    // At column 100, row 40 stays white, row 53 shows the track's blue and row 60 the thumb's red.
    assertEquals(0xffffff, px[40 * 240 + 100] & 0xffffff);
    assertEquals(0x0000ff, px[53 * 240 + 100] & 0xffffff);
    assertEquals(0xff0000, px[60 * 240 + 100] & 0xffffff);
    // The icon copies a 30 by 40 region from (90, 55), so its pixel (10, 5) is screen pixel (100,
    // 60), the red checked above.
    javax.microedition.lcdui.Image icon = StringUtil.grabIcon(90, 55, 30, 40);
    assertEquals(30, icon.getWidth());
    assertEquals(40, icon.getHeight());
    int[] corner = new int[1];
    icon.getRGB(corner, 0, 1, 10, 5, 1, 1);
    assertEquals(0xff0000, corner[0] & 0xffffff);
  }

  @Test
  public void parsePipeFieldsSplitsAFolderListing() throws Exception {
    File root = new File(Driver.home, ".microemulator/filesystem");
    new File(root, "c/alpha").mkdirs();
    new File(root, "c/beta").mkdirs();
    new File(root, "e/x").mkdirs();
    // Listing c/ returns -1 and fills directoryNames with its two folders. Their order is not
    // fixed, so they are compared as sets.
    assertEquals(-1, Driver.call(C, "parsePipeFields", "c/"));
    String[] fields = (String[]) Driver.field(C, "directoryNames");
    assertEquals(new HashSet<>(Arrays.asList("alpha/", "beta/")), new HashSet<>(Arrays.asList(fields[0], fields[1])));
    assertEquals(2, Driver.field(C, "parsedFieldCount"));
    // "x/|" is under five characters
    assertEquals(0, Driver.call(C, "parsePipeFields", "e/"));
  }

  @Test
  public void truncateLabelCutsFromNineteenCharacters() throws Exception {
    // Eighteen characters pass unchanged. At nineteen, the label is cut to its first 15 characters
    // plus "...", which is again 18.
    assertEquals("Eighteen chars abc", Driver.call(C, "truncateLabel", "Eighteen chars abc"));
    assertEquals("Nineteen chars ...", Driver.call(C, "truncateLabel", "Nineteen chars abcd"));
  }

  @Test
  public void averageRatingIsTheWholePercentOverAllPolicies() throws Exception {
    CountryRecord[] policies = (CountryRecord[]) Driver.field(C, "policies");
    // the third party's policies are slots 67 to 99
    for (int policy = 1; policy <= 33; policy++) policies[2 * 33 + policy].rating = policy == 5 ? 80 : 1;
    assertEquals((80 + 32) / 33, Driver.call(C, "averageRating", 2));
  }

  @Test
  public void formCoalitionPutsMembersBeforeTheSeparatorAndTheRestAfter() throws Exception {
    // formCoalition waits on the list screen, so it runs on its own thread while this one ticks
    // rows 2 and 4 and fires Done. join then waits up to 5 s.
    Thread form = new Thread(() -> {
      try {
        Driver.call(C, "formCoalition", 2);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    form.start();
    Driver.waitScreen("Form: Coalition 2");
    List list = (List) MidletHost.currentScreen;
    list.setSelectedIndex(2, true);
    list.setSelectedIndex(4, true);
    Driver.command("Done");
    form.join(5000);
    int[] order = Arrays.copyOf(((int[][]) Driver.field(C, "allocation"))[2], 10);
    // Members 2 and 4 come first, then -1, then the remaining parties in index order; only the
    // first 10 entries are compared.
    assertArrayEquals(new int[] {2, 4, -1, 0, 1, 3, 5, 6, 7, 8}, order);
  }

  @Test
  public void collectEntriesKeepsOnlyTheCountrysNamedParties() throws Exception {
    Coalition[] parties = (Coalition[]) Driver.field(C, "partyList");
    int last = (Integer) Driver.field(C, "entryCount");
    // The slot at index entryCount gets Canada's id but an empty name. collectEntries must still
    // count only Canada's five named parties.
    parties[last].countryId = 1;
    parties[last].name = "";
    Driver.call(C, "collectEntries", 1);
    assertEquals(5, Driver.field(C, "itemCount"));
    String[] names = (String[]) Driver.field(C, "partyNames");
    assertEquals("Bloc Quebecois", names[0]);
    assertEquals("Conservative Party of Canada", names[1]);
    // Collecting country 0 again restores the New Zealand parties that the other tests rely on.
    Driver.call(C, "collectEntries", 0);
  }

  @Test
  public void countriesStoreRoundTrip() throws Exception {
    String[] countries = (String[]) Driver.field(C, "countryNames");
    Coalition[] parties = (Coalition[]) Driver.field(C, "partyList");
    // Adds a fourth country with parties in slots 18 and 19, saves, blanks them in memory and
    // lowers countryCount. Loading must then restore every field.
    Driver.set(C, "countryCount", 3);
    Driver.set(C, "entryCount", 19);
    countries[3] = "Australia";
    parties[18].name = "Liberal";
    parties[19].name = "Labor";
    parties[18].countryId = parties[19].countryId = 3;
    parties[18].blue = parties[19].red = 255;
    Driver.call(C, "saveCountries");
    countries[3] = "";
    parties[18].name = parties[19].name = "";
    parties[18].blue = parties[19].red = 0;
    Driver.set(C, "countryCount", 2);
    // loadCountries restores countryCount and entryCount from the store as well as the names,
    // country ids and colours.
    Driver.call(C, "loadCountries");
    assertEquals(3, Driver.field(C, "countryCount"));
    assertEquals(19, Driver.field(C, "entryCount"));
    assertEquals("Australia", countries[3]);
    assertEquals("Liberal 3 0 0 255", parties[18].name + " " + parties[18].countryId + " " + parties[18].red + " " + parties[18].green + " " + parties[18].blue);
    assertEquals("Labor 3 255 0 0", parties[19].name + " " + parties[19].countryId + " " + parties[19].red + " " + parties[19].green + " " + parties[19].blue);
  }
}
