/*
 * Exports the report to a folder under the emulated c/ root, checks the file's averages and
 * per-policy blocks, then exports from the e/ root and expects the File Error alert.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExportTest {
  @Test
  public void exportWritesTheReportIntoTheChosenFolder() throws Exception {
    Driver.startIn("New Zealand");
    // FileConnection roots live under the runtime's home, so c/ gets three folders here and e/
    // gets none.
    File root = new File(Driver.home, ".microemulator/filesystem");
    for (String folder : new String[] {"misc", "old", "reports"}) new File(root, "c/" + folder).mkdirs();
    new File(root, "e").mkdirs();
    Driver.record("National Party", "Regional Issues", "Lower taxes", 70);

    Driver.menu("Export");
    Driver.choose("c/", "Open");
    // every folder of c/, though there are only two roots; the last row is the one a root-count bound hid
    Driver.waitFor("the folder list", () -> "Select a directory".equals(Driver.title()) && Driver.hasCommand("Open"));
    java.util.List<String> rows = Driver.rows();
    // The listing order is not fixed, so the rows are sorted before being compared.
    assertEquals(java.util.Arrays.asList("misc/", "old/", "reports/"), rows.stream().sorted().collect(java.util.stream.Collectors.toList()));
    // Whichever folder is listed third is opened, and the report path below is built from that
    // same row.
    String folder = rows.get(2);
    Driver.choose(folder, "Open");
    Driver.type("Enter the Filename", "report", "OK");
    Driver.waitScreen("File Success");
    Driver.dismiss();
    Driver.waitMenu("Browse");
    // ISO-8859-1 maps each byte to one character, and the report's lines end in "\n\r".
    String report = new String(Files.readAllBytes(new File(root, "c/" + folder + "report.txt").toPath()), "ISO-8859-1");
    // National's 2% comes from one rating of 70 spread over 33 policies: 70 / 33 = 2 in whole
    // percent, and Labour has no ratings, so it shows 0%.
    assertTrue(report, report.startsWith("Policy Averages:\n\r\n\rLabour Party: 0%\n\rNational Party: 2%\n\r"));
    assertTrue(report, report.contains("National Party\n\rRegional Issues\n\rComment:\n\rLower taxes\n\rPercentage Rating:\n\r70%\n\r"));
    assertTrue(report, report.contains("Labour Party\n\rArt and Culture\n\rComment:\n\rNone\n\rPercentage Rating:\n\r0%\n\r"));

    Driver.menu("Export");
    Driver.choose("e/", "Open");
    Driver.waitScreen("File Error");
    Driver.dismiss();
    Driver.waitMenu("Browse");
  }
}
