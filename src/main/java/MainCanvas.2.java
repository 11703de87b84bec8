import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable {

  public static MainCanvas instance;
  public static Graphics graphics;
  private static int[] counters;
  private static int lastPartyIndex;
  private static Command lastCommand;
  private static String filePath;
  private static int countryIndex;
  private static String fileName;
  private static Command actionCommand;
  private static int loopIndex;
  private static String[] partyNames;
  private static Entry[] entries;
  private static int[] partyScores;
  private static String storePrefix;
  private static Party[] parties;
  private static Command extraCommand;
  private static int partyCount;
  private static Policy[] policies;
  private static int[][] coalitions;
  private static String[] policyNames;
  private static Row[] rows;
  private static String rootPath;
  private static String folderPath;
  private static RecordStore recordStore;
  private static String text;
  private static String rootList;
  private static String[] roots;
  private static Cell[] cells;
  private static Slot[] slots;
  private static int partyIndex;
  private static int rootCount;

  private static void exportReport() {
    try {
      String listing = FileUtil.listRoots();
      rootList = new String(listing);
      int rootIndex = 0;
      loopIndex = 0;
      // Every root slot 0 to 20 is reset to "". This lets the split append characters without a
      // null prefix.
      while (20 >= loopIndex) {
        roots[loopIndex] = "";
        loopIndex++;
      }

      // split the root listing at '|' separators
      loopIndex = 0;
      // The loop runs to length() inclusive, so it reads one index past the last character.
      while (rootList.length() >= loopIndex) {
        if (StringUtil.charAt(rootList, loopIndex) != '|') {
          roots[rootIndex] = roots[rootIndex] + (char) StringUtil.charAt(rootList, loopIndex);
        } else if (rootIndex < 20) {
          rootIndex++;
        }
        loopIndex++;
      }

      // rootCount is one less than the number of separators seen. With "a|b|", rootIndex ends at
      // 2, so rootCount is 1.
      rootCount = rootIndex - 1;

      String root = rootDirectory();
      if (checkDirectory(rootPath = new String(root)) != 0) {
        folderPath = new String(subDirectory());
        fileName = new String(fileBaseName());
        text = new String("");

        loadPartyNames(countryIndex);

        // The line ending is written as '\n' then '\r', in that order.
        String newline = new String(String.valueOf('\n') + '\r');

        text = new String(text + "Policy Averages:" + newline + newline);

        partyIndex = 0;
        while (partyCount - 1 >= partyIndex) {
          text = new String(text + partyNames[partyIndex] + ": " + averageRating(partyIndex) + '%' + newline);
          partyIndex++;
        }

        text = new String(text + newline + newline);

        loopIndex = 1;
        while (partyCount >= loopIndex) {
          // Each party's 33 policies are listed. The header line uses the party index stored in
          // the policy, not the loop counter.
          for (int policy = 1; 33 >= policy; policy++) {
            text = new String(text + partyNames[policies[(loopIndex - 1) * 33 + policy].party] + newline);

            text = new String(text + policyNames[policy] + newline);

            text = new String(text + "Comment:" + newline);

            text = new String(text + policies[(loopIndex - 1) * 33 + policy].comment + newline);

            text = new String(text + "Percentage Rating:" + newline);

            text = new String(text + policies[(loopIndex - 1) * 33 + policy].rating + '%' + newline + newline);
          }
          loopIndex++;
        }

        filePath = new String(rootPath + folderPath + fileName + ".txt");

        // The target path is drawn on the canvas and repainted before the write, so it stays
        // visible while FileUtil.write runs.
        graphics.drawString(filePath, 0, 0, Graphics.TOP | Graphics.LEFT);
        MainCanvas canvas = instance;
        canvas.repaint();
        canvas.serviceRepaints();

        FileUtil.write(filePath, text);

        // The success message is built with AlertType.ERROR. That type also chooses the sound
        // played below.
        FW.alert = new Alert("File Success",
            "File: \"" + fileName + ".txt" + "\" Has been written to: " + rootPath + folderPath + ' ',
            Image.createImage("/icon.png"), AlertType.ERROR);
        Display.getDisplay(FW.midlet).setCurrent(FW.alert);
        FW.current = FW.alert;
        FW.alert.setCommandListener(FW.midlet);
        FW.alert.getType().playSound(Display.getDisplay(FW.midlet));

        // This blocks by polling every 100 ms until any command arrives. The command is consumed
        // so it is not seen twice, and it is kept in lastCommand.
        Command received;
        do {
          Thread.sleep(100);
          received = FW.pendingCommand;
          FW.pendingCommand = null;
          lastCommand = received;
        } while (received == null);
        return;
      }

      FW.alert = new Alert("File Error",
          "Cannot read directories. Make sure file permission is set to \"Allow Data Access\".",
          Image.createImage("/icon.png"), AlertType.ERROR);
      Display.getDisplay(FW.midlet).setCurrent(FW.alert);
      FW.current = FW.alert;
      FW.alert.setCommandListener(FW.midlet);
      FW.alert.getType().playSound(Display.getDisplay(FW.midlet));

      Command received;
      do {
        Thread.sleep(100);
        received = FW.pendingCommand;
        FW.pendingCommand = null;
        lastCommand = received;
      } while (received == null);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  private static void saveData() {
    text = new String("");
    loadPartyNames(countryIndex);

    // each policy is stored as party-country-comment-rating-
    for (int party = 1; partyCount >= party; party++) {
      for (int policy = 1; 33 >= policy; policy++) {
        // Policies are addressed as (party - 1) * 33 + policy with policy running 1 to 33. Party 1
        // therefore uses slots 1 to 33 and party 2 uses slots 34 to 66, and slot 0 is never used.
        text = new String(text + policies[(party - 1) * 33 + policy].party + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].country + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].comment + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].rating + '-');
      }
    }

    // The store is deleted before the write, so record 1 always holds the latest full dump, which
    // loadData reads back.
    RecordStoreUtil.delete(storePrefix + "data_");
    RecordStoreUtil.write(recordStore = RecordStoreUtil.open(storePrefix + "data_"), text);
    RecordStoreUtil.close(recordStore);

    text = new String("");

    Cleanup.run();
  }

  private static void loadData() {
    int position = 0;
    String[] fields = new String[6];

    counters[0] = 0;
    do {
      fields[counters[0]] = new String();
      counters[0]++;
    } while (counters[0] <= 5);

    text = new String("");

    // A status of 1 is taken to mean nothing is stored yet. In that case the defaults already in
    // policies are written out by saveData instead of being read.
    if (RecordStoreUtil.getStatus(recordStore = RecordStoreUtil.open(storePrefix + "data_")) != 1) {
      text = new String(RecordStoreUtil.read(recordStore, 1));

      RecordStoreUtil.close(recordStore);

      loadPartyNames(countryIndex);

      for (int party = 1; partyCount >= party; party++) {
        for (int policy = 1; 33 >= policy; policy++) {
          // fields[0] and fields[5] are never filled. Only slots 1 to 4 carry party, country,
          // comment and rating.
          for (int field = 1; 4 >= field; field++) {
            fields[field] = "";

            // Each of the four fields is read up to its '-' terminator. A '-' typed inside a
            // comment therefore ends that field early and shifts every later field out of step.
            do {
              if (StringUtil.charAt(text, position) != '-') {
                fields[field] = fields[field] + (char) StringUtil.charAt(text, position);
              }
              position++;
            } while (StringUtil.charAt(text, position) != '-');

            position++;
          }

          policies[(party - 1) * 33 + policy].party = StringUtil.parseInt(fields[1]);
          policies[(party - 1) * 33 + policy].country = StringUtil.parseInt(fields[2]);
          policies[(party - 1) * 33 + policy].comment = fields[3];
          policies[(party - 1) * 33 + policy].rating = StringUtil.parseInt(fields[4]);
        }
      }
    } else {
      RecordStoreUtil.close(recordStore);
      saveData();
    }

    text = new String("");

    Cleanup.run();
  }

  private static void initData() {
    new String();

    parties[0].name = "Labour Party";
    parties[0].country = 0;
    parties[0].red = 255;
    parties[0].green = 0;
    parties[0].blue = 0;

    parties[1].name = "National Party";
    parties[1].country = 0;
    parties[1].red = 0;
    parties[1].green = 0;
    parties[1].blue = 255;

    parties[2].name = "New Zealand First";
    parties[2].country = 0;
    parties[2].red = 0;
    parties[2].green = 0;
    parties[2].blue = 0;

    parties[3].name = "Green Party";
    parties[3].country = 0;
    parties[3].red = 0;
    parties[3].green = 255;
    parties[3].blue = 0;

    parties[4].name = "Maori Party";
    parties[4].country = 0;
    parties[4].red = 127;
    parties[4].green = 54;
    parties[4].blue = 24;

    parties[5].name = "United Future";
    parties[5].country = 0;
    parties[5].red = 255;
    parties[5].green = 0;
    parties[5].blue = 255;

    parties[6].name = "ACT";
    parties[6].country = 0;
    parties[6].red = 255;
    parties[6].green = 255;
    parties[6].blue = 0;

    parties[7].name = "Bloc Quebecois";
    parties[7].country = 1;
    parties[7].red = 0;
    parties[7].green = 54;
    parties[7].blue = 114;

    parties[8].name = "Conservative Party of Canada";
    parties[8].country = 1;
    parties[8].red = 0;
    parties[8].green = 54;
    parties[8].blue = 114;

    parties[9].name = "Liberal Party of Canada";
    parties[9].country = 1;
    parties[9].red = 255;
    parties[9].green = 0;
    parties[9].blue = 0;

    parties[10].name = "New Democratic Party";
    parties[10].country = 1;
    parties[10].red = 250;
    parties[10].green = 137;
    parties[10].blue = 114;

    parties[11].name = "Green Party of Canada";
    parties[11].country = 1;
    parties[11].red = 66;
    parties[11].green = 171;
    parties[11].blue = 72;

    parties[12].name = "Democratic Party";
    parties[12].country = 2;
    parties[12].red = 20;
    parties[12].green = 4;
    parties[12].blue = 200;

    parties[13].name = "Republican Party";
    parties[13].country = 2;
    parties[13].red = 255;
    parties[13].green = 0;
    parties[13].blue = 0;

    parties[14].name = "Libertarian Party";
    parties[14].country = 2;
    parties[14].red = 244;
    parties[14].green = 200;
    parties[14].blue = 95;

    parties[15].name = "Constitution Party ";
    parties[15].country = 2;
    parties[15].red = 19;
    parties[15].green = 52;
    parties[15].blue = 86;

    parties[16].name = "Green Party";
    parties[16].country = 2;
    parties[16].red = 0;
    parties[16].green = 255;
    parties[16].blue = 0;

    // This entry is tagged country 0, so it is grouped with the first country's parties.
    parties[17].name = "Progressive";
    parties[17].country = 0;
    parties[17].red = 100;
    parties[17].green = 100;
    parties[17].blue = 0;

    policyNames[1] = "Art and Culture";
    policyNames[2] = "Regional Issues";
    policyNames[3] = "Broadcasting";
    policyNames[4] = "Building & Construction";
    policyNames[5] = "Commerce";
    policyNames[6] = "Communications & IT";
    policyNames[7] = "Community Affairs";
    policyNames[8] = "Consumer Affairs";
    policyNames[9] = "Defence and Security";
    policyNames[10] = "Economic Development";
    policyNames[11] = "Education";
    policyNames[12] = "Energy";
    policyNames[13] = "Environment";
    policyNames[14] = "Ethnic Affairs";
    policyNames[15] = "Finance and Taxation";
    policyNames[16] = "Foreign Affairs";
    policyNames[17] = "Health";
    policyNames[18] = "Housing";
    policyNames[19] = "Immigration";
    policyNames[20] = "Infrastructure";
    policyNames[21] = "Justice - Law & Order";
    policyNames[22] = "Labour & Industrial Relations";
    policyNames[23] = "Local Government";
    policyNames[24] = "Police";
    policyNames[25] = "Primary Sector";
    policyNames[26] = "Small Business";
    policyNames[27] = "Social Services";
    policyNames[28] = "State Services";
    policyNames[29] = "Tourism";
    policyNames[30] = "Trade";
    policyNames[31] = "Transport";
    policyNames[32] = "Treaty Negotiations";
    policyNames[33] = "Women`s Affairs";

    // partyCount depends on countryIndex, so this must run before the policy loop that uses it.
    loadPartyNames(countryIndex);

    for (int party = 1; partyCount >= party; party++) {
      for (int policy = 1; 33 >= policy; policy++) {
        // Defaults give every policy rating 0 and comment "None", tagged with its zero-based party
        // and the current country.
        policies[(party - 1) * 33 + policy].party = party - 1;

        policies[(party - 1) * 33 + policy].country = countryIndex;

        policies[(party - 1) * 33 + policy].comment = "None";

        policies[(party - 1) * 33 + policy].rating = 0;
      }
    }
  }

  private static void editPolicy(int policy, int party) {
    try {
      new Command(new String(), 1, 1);
      new Command(new String(), 1, 1);
      new Command(new String(), 1, 1);

      ((Displayable) (FW.form = new Form(new String()))).setCommandListener(FW.midlet);
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;

      loadPartyNames(countryIndex);

      String title = new String("" + partyNames[party - 1] + ": " + policyNames[policy]);

      // The comment box allows at most 500 characters.
      FW.textBox = new TextBox(title, policies[(party - 1) * 33 + policy].comment, 500, 0);
      Display.getDisplay(FW.midlet).setCurrent(FW.textBox);
      FW.current = FW.textBox;
      ((Displayable) FW.textBox).setCommandListener(FW.midlet);

      Command okCommand = new Command("OK", 1, 1);
      FW.current.addCommand(okCommand);

      Command backCommand = new Command("Back", 1, 2);
      FW.current.addCommand(backCommand);

      // Any command, OK or Back, ends the wait. The typed comment is kept either way.
      Command received;
      do {
        Thread.sleep(100);
        received = FW.pendingCommand;
        FW.pendingCommand = null;
      } while (received == null);

      policies[(party - 1) * 33 + policy].comment = FW.textBox.getString();

      FW.current.removeCommand(backCommand);
      FW.current.removeCommand(okCommand);

      ((Displayable) (FW.form = new Form(new String()))).setCommandListener(FW.midlet);
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;

      // The rating input accepts -1 to 100, seeded with the stored rating.
      int ratingInput = NumberInput.create("Percentage Rating:", -1, 100, policies[(party - 1) * 33 + policy].rating);

      Command ratingOkCommand = new Command("OK", 1, 1);
      FW.current.addCommand(ratingOkCommand);

      Command ratingBackCommand = new Command("Back", 1, 2);
      FW.current.addCommand(ratingBackCommand);

      Command ratingReceived;
      do {
        Thread.sleep(100);
        ratingReceived = FW.pendingCommand;
        FW.pendingCommand = null;
      } while (ratingReceived == null);

      // The rating is taken whichever command arrived.
      policies[(party - 1) * 33 + policy].rating = NumberInput.getValue(ratingInput);

      FW.current.removeCommand(ratingBackCommand);
      FW.current.removeCommand(ratingOkCommand);

      Display.getDisplay(FW.midlet).setCurrent(instance);
      FW.current = instance;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  private static int averageRating(int party) {
    int total = 0;
    int count = 0;

    for (int policy = 1; 33 >= policy; policy++) {
      // This is zero-based, unlike the callers' loops. Party 0 reads slots 1 to 33, which is the
      // same block that (party - 1) * 33 addresses for party 1.
      total += policies[party * 33 + policy].rating;
      count++;
    }

    // count is always 33, so this is integer division truncating toward zero. For example, ratings
    // summing to 100 give 3.
    return total / count;
  }

  private static void assignPartyScores(int country) {
    int scoreIndex = 0;
    loopIndex = 0;
    while (lastPartyIndex >= loopIndex) {
      // Only named parties of the given country consume a score. Scores are handed out in array
      // order, so partyScores must be ordered the same way.
      if (parties[loopIndex].country == country & parties[loopIndex].name.compareTo("") != 0) {
        parties[loopIndex].score = partyScores[scoreIndex];
        scoreIndex++;
      }
      loopIndex++;
    }
  }

  private static void formCoalition(int coalition) {
    try {
      new Command(new String(), 1, 1);
      new Command(new String(), 1, 1);
      int[] unselected = new int[21];
      int[] itemIndexes = new int[21];

      loadPartyNames(countryIndex);

      ((Displayable) (FW.form = new Form(new String()))).setCommandListener(FW.midlet);
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;

      // The list is created with choice type 2, which is multiple selection, so any number of
      // parties can join the coalition.
      FW.list = new List("Form: Coalition " + coalition, 2);
      Display.getDisplay(FW.midlet).setCurrent(FW.list);
      FW.current = FW.list;
      ((Displayable) FW.list).setCommandListener(FW.midlet);

      for (int party = 0; partyCount - 1 >= party; party++) {
        itemIndexes[party] = FW.list.append(partyNames[party] + ' ', null);
      }

      Command doneCommand = new Command("Done", 4, 1);
      FW.current.addCommand(doneCommand);
      Thread.sleep(100);

      Command received;
      do {
        Thread.sleep(100);
        received = FW.pendingCommand;
        FW.pendingCommand = null;
        lastCommand = received;
      } while (received != doneCommand);

      int slot = 0;
      int unselectedCount = 0;
      // The loop runs to partyCount inclusive, one past the appended items. For that extra entry
      // itemIndexes holds 0, so it mirrors the first item's selection.
      for (int party = 0; partyCount >= party; party++) {
        if (FW.list.isSelected(itemIndexes[party])) {
          coalitions[coalition][slot] = party;
          slot++;
        } else {
          unselected[unselectedCount] = party;
          unselectedCount++;
        }
      }

      // -1 separates the chosen members from the remaining parties
      coalitions[coalition][slot] = -1;
      slot++;
      // This copies unselectedCount + 2 entries, two beyond those filled. They come from the
      // array's default 0 values.
      for (int i = 0; unselectedCount + 1 >= i; i++) {
        int party = unselected[i];
        coalitions[coalition][slot] = party;
        slot++;
      }

      ((Displayable) (FW.form = new Form(new String()))).setCommandListener(FW.midlet);
      Display.getDisplay(FW.midlet).setCurrent(FW.form);
      FW.current = FW.form;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

}
