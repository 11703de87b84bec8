import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExportTest {
  @Test
  public void exportWritesTheReportIntoTheChosenFolder() throws Exception {
    Driver.startIn("New Zealand");
    File root = new File(Driver.home, ".microemulator/filesystem");
    new File(root, "c/reports").mkdirs();
    new File(root, "e").mkdirs();
    Driver.record("National Party", "Regional Issues", "Lower taxes", 70);

    Driver.menu("Export");
    Driver.choose("c/", "Open");
    Driver.choose("reports/", "Open");
    Driver.type("Enter the Filename", "report", "OK");
    Driver.waitScreen("File Success");
    Driver.dismiss();
    Driver.waitMenu("Browse");
    String report = new String(Files.readAllBytes(new File(root, "c/reports/report.txt").toPath()), "ISO-8859-1");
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
