import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas of the MIDlet.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    public static Image screenImage;
    public static Graphics graphics;
    private static RecordStore recordStore;
    private static InputStream inputStream;
    private static ChoiceItem[] choiceItems;
    private static Party[] parties;
    private static Coalition[] items;
    private static ColorEntry[] colors;
    private static int[][] allocation;
    private static MainCanvas instance;
    private static Command lastCommand;
    private static Command selectCommand;
    private static Command addCommand;
    private static Command exitCommand;
    private static Command backCommand;
    private static Command extraCommand;
    private static Command cancelCommand;
    private static int chosenIndex;
    private static int lastSelection;
    private static int heldKey;
    private static int bookIndex;
    private static int soundOn;
    private static int driveCount;
    private static int alignment;
    private static int textWidth;
    private static int screenWidth;
    private static int screenHeight;
    private static int flagA;
    private static int flagD;
    private static int[] countryIds;
    private static int itemCount;
    private static int lineCount;
    private static int countryCount;
    private static int entryCount;
    private static int index;
    private static int offsetX;
    private static int offsetY;
    private static int entryCount2;
    private static int action;
    private static int gameState;
    private static String fileName2;
    private static String title;
    private static String storePrefix;
    private static String statusText;
    private static String[] countryNames;
    private static String[] helpTexts;
    private static String[] countryStatus;
    private static Screen[] screens;

    /**
     * Builds the help text from helpTexts[startLine .. lineCount-2] and shows it in a scrolling
     * view until Back is chosen. Index 0 is never read, and startLine is clamped to at least 1.
     */
    private static void showScrollText(int startLine) {
        try {
            Command clicked = null;

            // The Command built here is never added to a screen or kept.
            new Command(new String(), Command.SCREEN, 1);
            gameState = 5;
            FrameTimer.tick();
            // gameState was set to 5 just above, so this branch is taken unless FrameTimer.tick()
            // changes gameState.
            if (gameState == 5) {

                title = new String("");
                if (startLine < 2) {
                    startLine = 1;
                }
                for (index = startLine; index <= lineCount - 2; index = (index + 1)) {
                    // The first line gets one trailing space and no line breaks. Every later line
                    // is followed by two carriage returns, so it starts a new paragraph.
                    if (index == 1) {
                        title = new String(title + helpTexts[index] + ' ');
                    } else {
                        title = new String(title + helpTexts[index] + ' ' + '\r' + '\r');
                    }
                }
                // Short texts are padded with blank lines
                if (lineCount - 2 < 20) {
                    for (index = 1; index <= lineCount - 2; index = index + 1) {
                        title = new String(title + ' ' + '\r');
                    }
                }
                title = new String(title + ' ' + '\r' + '\r');

                Display.getDisplay(FW.midlet).setCurrent(instance);
                FW.currentScreen = instance;
                screenWidth = screenImage.getWidth();
                screenHeight = screenImage.getHeight();
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                instance.repaint();
                instance.serviceRepaints();

                TextRenderer.init(1);
                TextRenderer.setAlignment(0);
                TextRenderer.setFont("Verdana_11");

                ScrollBar.setImage(Image.createImage("/vscroll3.png"));
                ScrollBar.setBounds(screenWidth - ScrollBar.getWidth(), 0, screenHeight);
                ScrollBar.setStep(16);

                // The text area ends 4 pixels left of the scroll bar, so wrapped text does not run
                // under it.
                TextRenderer.setArea(0, 0, screenWidth - ScrollBar.getWidth() - 4, screenHeight);
                TextRenderer.setMargin(0);

                TextRenderer.setSize(flagA);
                TextRenderer.setStyle(1);

                // This measure of the whole assembled text is later passed to ScrollBar.draw as
                // the content extent. If title changes after this line, the scroll bar goes out of
                // step.
                textWidth = TextRenderer.measureWidth(title, 0);

                TextRenderer.reset();

                ScrollBar.draw(0, textWidth, 0, screenHeight);
                instance.repaint();
                instance.serviceRepaints();

                FW.currentScreen.removeCommand(extraCommand);
                FW.currentScreen.removeCommand(backCommand);

                backCommand = new Command("Back", Command.OK, 2);
                FW.currentScreen.addCommand(backCommand);

                graphics.setColor(255, 255, 255);
                instance.repaint();
                instance.serviceRepaints();

                while (true) {
                    // heldKey holds the raw key code. It is turned into a game action only when
                    // non-zero, because getGameAction rejects invalid key codes.
                    action = (heldKey != 0 ? instance.getGameAction(heldKey) : 0);

                    if (action == DOWN) {
                        TextRenderer.scrollDown(10);
                        // The whole screen is cleared before each scroll step, otherwise the
                        // shifted text would draw over the old frame.
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        TextRenderer.reset();
                        ScrollBar.draw(0, textWidth, TextRenderer.getHeight(), screenHeight);
                    }

                    if (action == UP) {
                        TextRenderer.scrollUp(10);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        TextRenderer.reset();
                        ScrollBar.draw(0, textWidth, TextRenderer.getHeight(), screenHeight);
                    }

                    instance.repaint();
                    instance.serviceRepaints();
                    // The loop polls every 100 ms. It consumes FW.pendingCommand, so any command
                    // other than Back is read and dropped.
                    Thread.sleep(100);
                    clicked = FW.pendingCommand;
                    FW.pendingCommand = null;
                    lastCommand = clicked;
                    if (clicked == backCommand) {
                        break;
                    }
                }
            }

            FW.currentScreen.removeCommand(extraCommand);
            FW.currentScreen.removeCommand(backCommand);

            // Afterwards the title is replaced with a short placeholder and measured again. This
            // keeps textWidth from holding the help text's size.
            title = new String("...........");
            textWidth = TextRenderer.measureWidth(title, 0);

            TextRenderer.reset();
            FrameTimer.tick();
        } catch (Throwable thrown) {
            // rethrow wraps every throwable, including checked IOException and
            // InterruptedException, so this method declares none.
            throw rethrow(thrown);
        }
    }

    private static void drawSplash() {
        try {
            Display.getDisplay(FW.midlet).setCurrent(instance);
            FW.currentScreen = instance;
            // The first image is centred in both axes. Each offset is (screen size - image size) /
            // 2.
            offsetY = MathUtil.toInt(MathUtil.floor((screenImage.getHeight() - Image.createImage("/blake_elit1.png").getHeight()) / 2));
            offsetX = MathUtil.toInt(MathUtil.floor((screenImage.getWidth() - Image.createImage("/blake_elit1.png").getWidth()) / 2));
            graphics.drawImage(Image.createImage("/blake_elit1.png"), offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

            // offsetY is computed with an extra 170-pixel allowance but is not used below. Only
            // offsetX places the top and bottom images.
            offsetY = MathUtil.toInt(MathUtil.floor((((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight())) - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.floor((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            graphics.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, Graphics.TOP | Graphics.LEFT);

            // The bottom image sits flush with the lower edge: y = screen height - image height.
            graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, (screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight()), Graphics.TOP | Graphics.LEFT);

            selectTitleFont();

            instance.repaint();
            instance.serviceRepaints();

            // Holds the splash until a key is pressed or the wait of 200 runs out.
            waitForKey(200);
            FrameTimer.tick();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * This both reads and writes preferences. If the store's record count is 1, the seven current
     * values are appended. Otherwise records 1 to 7 are read back in the same order: flagA,
     * driveCount, flagD, alignment, lastSelection, bookIndex, sound. The write order and the read
     * indices must stay matched.
     */
    private static void loadPreferences() {
        RecordStore store = RecordStoreUtil.openStore(storePrefix + "_preferences");

        if (RecordStoreUtil.recordCount(store) == 1) {
            RecordStoreUtil.writeRecord(store, flagA + "");
            RecordStoreUtil.writeRecord(store, driveCount + "");
            RecordStoreUtil.writeRecord(store, flagD + "");
            RecordStoreUtil.writeRecord(store, alignment + "");
            RecordStoreUtil.writeRecord(store, lastSelection + "");
            RecordStoreUtil.writeRecord(store, bookIndex + "");
            // Sound is stored as 0 or 1. In memory, any non-zero stored value becomes -1.
            if (soundOn == 0) {
                RecordStoreUtil.writeRecord(store, 0 + "");
            } else {
                RecordStoreUtil.writeRecord(store, 1 + "");
            }
        } else {
            flagA = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 1));
            driveCount = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 2));
            flagD = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 3));
            alignment = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 4));
            lastSelection = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 5));
            bookIndex = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 6));
            if (StringUtil.parseInt(RecordStoreUtil.readRecord(store, 7)) == 0) {
                soundOn = 0;
            } else {
                soundOn = -1;
            }
        }
        RecordStoreUtil.closeStore(store);
    }

    private static void resetSettings() {
        flagA = 1;
        driveCount = 5;
        flagD = 0;
        alignment = 0;
    }

    private static void loadTitleText() {
        inputStream = StringUtil.openResource("/title.txt");
        if (inputStream != null) {
            statusText = new String(StringUtil.readAll(inputStream));
        }
        // The stream is closed even when opening failed and it is null.
        StringUtil.closeStream(inputStream);
    }

    /**
     * Sets the title font, which can step up from small plain to small bold to medium plain while
     * statusText still fits the screen width. Every path ends on medium plain because the last
     * setFont always runs.
     */
    private static void selectTitleFont() {
        try {
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (graphics.getFont().stringWidth(statusText) < screenImage.getWidth()) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            if (graphics.getFont().stringWidth(statusText) < screenImage.getWidth()) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            }
            // These measurements are taken but their results are not used
            screenImage.getWidth();
            graphics.getFont().stringWidth(statusText);
            Image.createImage("/blake_top.png").getHeight();
            graphics.getFont().getHeight();
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void showIntroFade() {
        try {
            // This 1x1 image is created and thrown away.
            Image.createImage(1, 1);

            Display.getDisplay(FW.midlet).setCurrent(instance);
            FW.currentScreen = instance;
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());

            offsetY = MathUtil.toInt(MathUtil.floor((((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight())) - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.floor((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            graphics.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, Graphics.TOP | Graphics.LEFT);

            selectTitleFont();

            graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, (screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight()), Graphics.TOP | Graphics.LEFT);

            instance.repaint();
            instance.serviceRepaints();

            screenHeight = screenImage.getHeight();
            screenWidth = screenImage.getWidth();
            String text = new String("appmaker.example");
            // Fade the text in, then out; a key press skips the current fade
            for (index = 0; index <= 255; index = index + 2) {
                graphics.setColor(255 - index, 255 - index, 255 - index);
                graphics.drawString(text, (screenWidth - graphics.getFont().stringWidth(text)) / 2, (screenHeight - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                instance.repaint();
                instance.serviceRepaints();
                // waitForKey(1) paces each frame. A non-zero result means a key was pressed, which
                // ends this fade early.
                if (waitForKey(1) != 0) {
                    break;
                }
            }

            // The reverse fade runs from black back to white, which blends the text into the white
            // background.
            for (index = 0; index <= 255; index = index + 2) {
                graphics.setColor(index, index, index);
                graphics.drawString(text, (screenWidth - graphics.getFont().stringWidth(text)) / 2, (screenHeight - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                instance.repaint();
                instance.serviceRepaints();
                if (waitForKey(1) != 0) {
                    break;
                }
            }

            instance.repaint();
            instance.serviceRepaints();
            FrameTimer.tick();
            waitForKey(200);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Lets the user pick a country or add a new one. The result goes into chosenIndex and
     * bookIndex, and preferences are then rewritten with the choice.
     */
    private static void runCountryMenu() {
        try {
            Command clicked = null;
            Display.getDisplay(FW.midlet).setCurrent(FW.selectScreen);
            FW.currentScreen = FW.selectScreen;

            // The colour table is filled in place, so colors must already hold at least 12
            // entries.
            colors[0].red = 0;
            colors[0].green = 0;
            colors[0].blue = 0;
            colors[0].name = "Black";
            colors[1].red = 237;
            colors[1].green = 28;
            colors[1].blue = 36;
            colors[1].name = "Dark Red";
            colors[2].red = 0;
            colors[2].green = 0;
            colors[2].blue = 255;
            colors[2].name = "Blue";
            colors[3].red = 255;
            colors[3].green = 0;
            colors[3].blue = 0;
            colors[3].name = "Red";
            colors[4].red = 0;
            colors[4].green = 153;
            colors[4].blue = 0;
            colors[4].name = "Green";
            colors[5].red = 251;
            colors[5].green = 153;
            colors[5].blue = 2;
            colors[5].name = "Orange";
            colors[6].red = 255;
            colors[6].green = 255;
            colors[6].blue = 0;
            colors[6].name = "Yellow";
            colors[7].red = 0;
            colors[7].green = 0;
            colors[7].blue = 139;
            colors[7].name = "Dark blue";
            colors[8].red = 255;
            colors[8].green = 215;
            colors[8].blue = 0;
            colors[8].name = "Gold";
            colors[9].red = 150;
            colors[9].green = 75;
            colors[9].blue = 0;
            colors[9].name = "Brown";
            colors[10].red = 139;
            colors[10].green = 0;
            colors[10].blue = 255;
            colors[10].name = "Violet";
            colors[11].red = 255;
            colors[11].green = 183;
            colors[11].blue = 197;
            colors[11].name = "Pink";
            int chosen = 0;

            FW.countryList = new List("Select Country", List.IMPLICIT);
            Display.getDisplay(FW.midlet).setCurrent(FW.countryList);
            FW.currentScreen = FW.countryList;
            FW.countryList.setCommandListener(FW.midlet);

            // Both loops include countryCount itself, so countryStatus, countryIds and
            // countryNames need countryCount + 1 slots.
            for (index = 0; index <= countryCount; index = (index + 1)) {
                countryStatus[index] = "";
            }
            for (index = 0; index <= countryCount; index = (index + 1)) {
                countryIds[index] = FW.countryList.append(countryNames[index], Image.createImage("/country.png"));
            }

            selectCommand = new Command("Select", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);
            addCommand = new Command("Add New", Command.OK, 1);
            FW.currentScreen.addCommand(addCommand);

            // This blocks until any command arrives, polling every 100 ms.
            while (true) {
                Thread.sleep(100);
                clicked = FW.pendingCommand;
                FW.pendingCommand = null;
                lastCommand = clicked;
                if (clicked != null) {
                    break;
                }
            }
            for (index = 0; index <= countryCount; index = (index + 1)) {
                // List indices are mapped back to country indices through countryIds. If nothing
                // matches, chosen stays 0.
                if (FW.countryList.getSelectedIndex() == countryIds[index]) {
                    chosen = index;
                }
            }

            // -1 marks a new country to be added
            if (lastCommand == addCommand) {
                chosen = -1;
            }
            chosenIndex = chosen;

            if (chosen == -1) {
                int previousEntryCount = entryCount;
                // countryCount is raised before the name is stored, so countryNames must have room
                // for the new index.
                countryCount = (countryCount + 1);
                fileName2 = new String(promptCountryName());
                entryCount2 = entryCount;
                countryNames[countryCount] = fileName2;
                chosenIndex = manageParties();
                collectEntries(countryCount);
                // The new total is the item count collected for the new country plus the count
                // from before. entryCount2 keeps the value read before collectEntries runs.
                entryCount = itemCount + previousEntryCount;
                FW.alertScreen = new Alert("Country Selected :", "Country: \"" + countryNames[countryCount] + '\"', Image.createImage("/icon.png"), AlertType.INFO);
                Display.getDisplay(FW.midlet).setCurrent(FW.alertScreen);
                FW.currentScreen = FW.alertScreen;
                FW.alertScreen.setCommandListener(FW.midlet);

                while (true) {
                    Thread.sleep(100);
                    clicked = FW.pendingCommand;
                    FW.pendingCommand = null;
                    lastCommand = clicked;
                    if (clicked != null) {
                        break;
                    }
                }

                // After a country is added, it becomes the current one and is saved along with the
                // data and ratings.
                chosen = countryCount;
                bookIndex = countryCount;
                saveCountries();
                initData();
                saveRatings();
            } else {
                chosen = chosenIndex;
                bookIndex = chosenIndex;
            }

            // Deleting the store first leaves it empty, so loadPreferences takes its write branch
            // only if opening the store adds one record. Otherwise it reads back stale values.
            soundOn = -1;
            RecordStoreUtil.deleteStore(storePrefix + "_preferences");
            loadPreferences();

            // bookIndex and soundOn are set again after loadPreferences, which may have
            // overwritten them with stored values.
            bookIndex = chosen;
            soundOn = -1;

            Display.getDisplay(FW.midlet).setCurrent(instance);
            FW.currentScreen = instance;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void clearScreen() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
    }

}
