import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas that handles drawing and user interaction
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Shared across the program through static fields, with instance as the single canvas.
     */
    public static Image image;
    public static MainCanvas instance;
    public static Graphics graphics;
    /**
     * Key state is kept static so polling loops can read it without the canvas object.
     */
    public static int keyStates;
    private static int lastKey;
    private static int[] loopIndex;
    private static int lineLimit;
    private static int status;
    private static int phase;
    private static Command seatCommand;
    private static Command selectCommand;
    private static Command menuCommand;
    private static int scrollPos;
    private static String title;
    private static int originX;
    private static int originY;
    private static int spacing;
    private static int total;
    private static int selection;
    private static int cursor;
    private static String[] labels;
    private static Command exitCommand;
    private static String subtitle;
    private static String[] seatLabels;
    private static int theme;
    private static String message;
    private static Command cancelCommand;
    private static int seatTotal;
    private static String inputText;
    private static int partyChoice;
    private static int policyChoice;
    private static int itemCount;
    private static int entryCount;
    private static int recordId;
    private static InputStream input;
    private static int action;
    private static int menuChoice;
    private static String[] texts;
    private static int lastSelection;
    private static String[] partyNames;
    private static PartyEntry[] parties;
    private static int[] partyValues;
    private static int index;
    private static String buffer;
    private static int dirty;
    private static int scrollX;
    private static Command saveCommand;
    private static int precision;
    private static String storePrefix;
    private static DataEntry[] entries;
    private static Command helpCommand;
    private static int dataCount;
    private static int level;
    private static int pos;
    private static TextEntry[] textEntries;
    private static int[][] grid;
    private static String[] policyNames;
    private static int areaLeft;
    private static int areaTop;
    private static int areaRight;
    private static int areaBottom;
    private static OptionEntry[] options;
    private static String header;
    private static String footer;
    private static int setupDone;
    private static RecordStore recordStore;
    private static String statusText;
    private static int[] partyTotals;
    private static Command keyCommand;
    private static Command backCommand;
    private static int showKey;
    private static int state;
    private static int code;
    private static Command optionsCommand;
    private static String name;
    private static ListEntry[] listEntries;
    private static String[] columnLabels;
    private static String[] rowLabels;
    private static GroupEntry[] groups;
    private static ChartEntry[] charts;
    private static Command chosenCommand;
    private static int seatIndex;
    private static int ticks;
    private static int sum;
    private static int selectedRow;
    private static int span;

    /**
     * Sets up all state, then runs the main menu until the user chooses to quit
     */
    private static void mainLoop() {
        try {
            new Random();
            loopIndex = new int[25];
            keyStates = 0;
            lastKey = 0;
            input = null;
            ticks = 0;
            status = 0;
            state = 0;
            action = 0;
            phase = 0;
            menuChoice = 0;
            seatCommand = new Command(new String(), 1, 1);
            selectCommand = new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            exitCommand = new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            inputText = new String();
            storePrefix = new String();
            scrollPos = 0;
            total = 0;
            pos = 0;
            itemCount = 0;
            index = 0;
            cursor = 0;
            entryCount = 0;
            selection = 0;
            code = 0;
            sum = 0;
            texts = new String[301];
            loopIndex[0] = 0;
            // Each do-while runs to the bound inclusive, so every slot, 0 through 300, gets an
            // object. Later code can index any slot without a null check.
            do {
                texts[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 300);
            entries = new DataEntry[201];
            loopIndex[0] = 0;
            do {
                entries[loopIndex[0]] = new DataEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 200);
            textEntries = new TextEntry[301];
            loopIndex[0] = 0;
            do {
                textEntries[loopIndex[0]] = new TextEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 300);
            policyNames = new String[51];
            loopIndex[0] = 0;
            do {
                policyNames[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 50);
            // 4 rows of 21 columns, left zero-filled by Java.
            grid = new int[4][21];
            partyNames = new String[31];
            loopIndex[0] = 0;
            do {
                partyNames[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 30);
            parties = new PartyEntry[31];
            loopIndex[0] = 0;
            do {
                parties[loopIndex[0]] = new PartyEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 30);
            partyValues = new int[31];
            listEntries = new ListEntry[11];
            loopIndex[0] = 0;
            do {
                listEntries[loopIndex[0]] = new ListEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 10);
            title = new String();
            name = new String();
            subtitle = new String();
            header = new String();
            footer = new String();
            message = new String();
            seatTotal = 0;
            columnLabels = new String[21];
            loopIndex[0] = 0;
            do {
                columnLabels[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 20);
            rowLabels = new String[31];
            loopIndex[0] = 0;
            do {
                rowLabels[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 30);
            selectedRow = 0;
            helpCommand = new Command(new String(), 1, 1);
            menuCommand = new Command(new String(), 1, 1);
            partyTotals = new int[31];
            buffer = new String();
            groups = new GroupEntry[13];
            loopIndex[0] = 0;
            do {
                groups[loopIndex[0]] = new GroupEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 12);
            charts = new ChartEntry[21];
            loopIndex[0] = 0;
            do {
                charts[loopIndex[0]] = new ChartEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 20);
            recordId = 0;
            level = 0;
            precision = 0;
            saveCommand = new Command(new String(), 1, 1);
            cancelCommand = new Command(new String(), 1, 1);
            setupDone = 0;
            seatLabels = new String[21];
            loopIndex[0] = 0;
            do {
                seatLabels[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 20);
            areaLeft = 0;
            areaTop = 0;
            areaBottom = 0;
            areaRight = 0;
            lastSelection = 0;
            dirty = 0;
            lineLimit = 0;
            theme = 0;
            dataCount = 0;
            seatIndex = 0;
            partyChoice = 0;
            policyChoice = 0;
            span = 0;
            scrollX = 0;
            originX = 0;
            originY = 0;
            spacing = 0;
            keyCommand = new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            backCommand = new Command(new String(), 1, 1);
            chosenCommand = new Command(new String(), 1, 1);
            showKey = 0;
            optionsCommand = new Command(new String(), 1, 1);
            labels = new String[6];
            loopIndex[0] = 0;
            do {
                labels[loopIndex[0]] = new String();
                loopIndex[0]++;
            } while (loopIndex[0] <= 5);
            options = new OptionEntry[7];
            loopIndex[0] = 0;
            do {
                options[loopIndex[0]] = new OptionEntry();
                loopIndex[0]++;
            } while (loopIndex[0] <= 6);
            Image.createImage(1, 1);
            statusText = new String();
            theme = 0;
            // These defaults are set before the stored preferences are loaded, so stored values
            // can replace them.
            lineLimit = 18;
            precision = 2;
            setupDone = 0;
            initText();
            initLayout();
            // The prefix must be set before openStore and every Storage.prepare, because all store
            // names start with it.
            storePrefix = new String("Policy_Tracker_");
            // The store is opened before any load below. The loads then run in this order before
            // the menus are built from their data.
            openStore();
            Input.flush();
            storePreferences();
            loadPolicies();
            loadParties();
            storePercentages();
            loadSeats();
            Registration.load();
            buildMenus();
            buildLists();
            // setupDone still 0 after loading means no saved settings, so setup runs before the
            // first menu.
            if (setupDone == 0) {
                editSettings();
            }
            do {
                // action is reset to 1 before each menu, as after every screen, so the previous
                // action is not reused.
                action = 1;
                menuChoice = -1;
                // Unregistered copies whose trial is over are sent to the notice screen
                if ((menuChoice = mainMenu(0)) != 7 & menuChoice != 8
                        & (Registration.isTrialOver() & ~Registration.isRegistered()) != 0) {
                    // The notice is shown here, and menuChoice is then forced to 7 so the notice
                    // branch below runs as well. All other branches are skipped for this pass.
                    showTrialOver();
                    menuChoice = 7;
                }
                if (menuChoice == 0) {
                    do {
                        if (editMode() != -1) {
                            action = 1;
                            selection = choosePolicy(selection);
                            Input.flush();
                            if (selection > -1) {
                                // choosePolicy is 0-based, while the policy and party tables are
                                // used from slot 1, so every index is shifted by one.
                                viewPolicy(selection + 1);
                                // More than 52 entries switch to the long list drawer. The 2
                                // subtracted entries are not counted toward the 51 limit.
                                if (entryCount - 2 < 51) {
                                    drawShortList(1);
                                } else {
                                    drawLongList(1);
                                }
                                Input.flush();
                                action = 1;
                                lastSelection = selection;
                            }
                        } else {
                            action = 1;
                            selection = choosePolicy(selection);
                            Input.flush();
                            if (selection > -1) {
                                // A nonzero result means the policy changed. The dirty flag is
                                // cleared and the list is redrawn. Otherwise nothing is redrawn.
                                if (editPolicy(selection + 1) != 0) {
                                    dirty = 0;
                                    if (entryCount - 2 < 51) {
                                        drawShortList(1);
                                    } else {
                                        drawLongList(1);
                                    }
                                }
                                action = 1;
                                lastSelection = selection;
                            }
                        }
                    } while (selection != -1);
                }
                if (menuChoice == 1) {
                    do {
                        // A policy is only asked for after a party was picked. Cancelling the
                        // party (-1) ends the loop.
                        if ((partyChoice = chooseParty(1)) != -1) {
                            policyChoice = choosePolicy(selection);
                        }
                        Input.flush();
                        // policyChoice may still hold an earlier value when partyChoice is -1, so
                        // both are checked.
                        if (partyChoice != -1 && policyChoice != -1) {
                            // Both choices are shifted to the 1-based slots, and the data is saved
                            // at once after each assignment.
                            assignPolicy(policyChoice + 1, partyChoice + 1);
                            saveData();
                            Input.flush();
                            action = 1;
                            lastSelection = selection;
                        }
                    } while (partyChoice != -1);
                    Input.flush();
                }
                if (menuChoice == 2) {
                    do {
                        selection = chooseView(1);
                        Input.flush();
                        if (selection == 1) {
                            partyChoice = chooseParty(0);
                        }
                        Input.flush();
                        if (selection == 0) {
                            // choosePolicy receives the current selection, which is 0 here.
                            policyChoice = choosePolicy(selection);
                        }
                        Input.flush();
                        if (selection == 0 && policyChoice != -1) {
                            showKey = -1;
                            do {
                                clearScreen();
                                drawPolicy(policyChoice + 1);
                                // Style 1 draws the title with the key and 2 without. The seat
                                // screen uses style 3 and draws no title while the key is hidden.
                                if (showKey != 0) {
                                    drawTitle(policyNames[policyChoice + 1], 1);
                                } else {
                                    drawTitle(policyNames[policyChoice + 1], 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    // A new command is made each pass so its label matches the
                                    // current key state. It is compared by identity below, so it
                                    // must be the one just added.
                                    keyCommand = new Command("HideKey", 1, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", 1, 1);
                                }
                                FW.current.addCommand(keyCommand);
                                backCommand = new Command("Back", 1, 2);
                                FW.current.addCommand(backCommand);
                                do {
                                    // Polls every 100 ms for a command set by the listener. The
                                    // pending field is cleared on read so each command is handled
                                    // once.
                                    Thread.sleep(100);
                                    chosenCommand = FW.pendingCommand;
                                    FW.pendingCommand = null;
                                } while (chosenCommand == null);
                                if (chosenCommand == keyCommand) {
                                    // showKey flips between 0 and -1. It starts at -1, so the key
                                    // is shown first, and 0 means hidden.
                                    showKey = ~showKey;
                                }
                                // Both commands are removed before the next pass adds new ones, so
                                // labels never pile up.
                                FW.current.removeCommand(backCommand);
                                FW.current.removeCommand(keyCommand);
                                Input.flush();
                                action = 1;
                                lastSelection = selection;
                            } while (chosenCommand != backCommand);
                            showKey = 0;
                        }
                        if (selection == 1 && partyChoice != -1) {
                            clearScreen();
                            instance.repaint();
                            instance.serviceRepaints();
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            // Sets the visible column window, whose last column is 33 - span +
                            // scrollX. With dataCount 10, span is 23, so columns 1 to 10 show.
                            // With fewer than 4 data columns, span 27 still shows columns 1 to 6.
                            if (dataCount < 4) {
                                span = 27;
                            } else {
                                span = 33 - dataCount;
                            }
                            scrollX = 0;
                            applyTheme(theme);
                            showKey = -1;
                            Input.flush();
                            do {
                                drawPartyChart(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                instance.repaint();
                                instance.serviceRepaints();
                                backCommand = new Command("Back", 1, 2);
                                FW.current.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    // The key is read once into a local. getGameAction is only
                                    // called for a nonzero key, because MIDP rejects key codes
                                    // that are not valid, and 0 stands for no key pressed.
                                    int key = lastKey;
                                    action = key != 0 ? instance.getGameAction(key) : 0;
                                    chosenCommand = FW.pendingCommand;
                                    FW.pendingCommand = null;
                                    // Up and down change the visible span, left and right scroll it
                                    if (action == UP) {
                                        clearScreen();
                                        // Up widens span, which shrinks the window from the right.
                                        // The cap of 32 keeps the last column at least 1 +
                                        // scrollX, so one column always shows.
                                        if (span < 32) {
                                            span++;
                                        }
                                        drawPartyChart(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == DOWN) {
                                        clearScreen();
                                        // Down narrows span, which extends the window by one
                                        // column. It stops at span 1, where the window ends at
                                        // column 32 + scrollX.
                                        if (span > 1) {
                                            span--;
                                        }
                                        drawPartyChart(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == RIGHT) {
                                        clearScreen();
                                        // Right shifts both window ends together. scrollX stays in
                                        // 0..33.
                                        if (scrollX < 33) {
                                            scrollX++;
                                        }
                                        drawPartyChart(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == LEFT) {
                                        clearScreen();
                                        if (scrollX >= 1) {
                                            scrollX--;
                                        }
                                        drawPartyChart(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                } while (chosenCommand == null);
                                FW.current.removeCommand(backCommand);
                                Input.flush();
                                action = 1;
                                lastSelection = selection;
                                FW.current.removeCommand(backCommand);
                                action = 1;
                                lastSelection = selection;
                                // Resets selection to 1 so this branch, not the menu, runs again
                                // until Back is chosen.
                                selection = 1;
                            } while (chosenCommand != backCommand);
                            showKey = 0;
                            Input.flush();
                        }
                        if (selection == 2) {
                            showKey = -1;
                            clearScreen();
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            if (dataCount < 4) {
                                span = 27;
                            } else {
                                span = 33 - dataCount;
                            }
                            scrollX = 0;
                            applyTheme(theme);
                            drawAllParties(1, 1, dataCount);
                            do {
                                clearScreen();
                                drawAllParties(1, 1 + scrollX, 33 - span + scrollX);
                                if (showKey != 0) {
                                    drawTitle("All Party Policies:", 1);
                                } else {
                                    drawTitle("All Party Policies:", 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", 1, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", 1, 1);
                                }
                                FW.current.addCommand(keyCommand);
                                backCommand = new Command("Back", 1, 2);
                                FW.current.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    int key = lastKey;
                                    action = key != 0 ? instance.getGameAction(key) : 0;
                                    chosenCommand = FW.pendingCommand;
                                    FW.pendingCommand = null;
                                    if (action == UP) {
                                        clearScreen();
                                        // Here span may reach 33, which puts the last column at
                                        // scrollX, one left of the first.
                                        if (span < 33) {
                                            span++;
                                        }
                                        drawAllParties(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawTitle("All Party Policies:", 1);
                                        } else {
                                            drawTitle("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == DOWN) {
                                        clearScreen();
                                        if (span > 1) {
                                            span--;
                                        }
                                        drawAllParties(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawTitle("All Party Policies:", 1);
                                        } else {
                                            drawTitle("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == RIGHT) {
                                        clearScreen();
                                        if (scrollX < 33) {
                                            scrollX++;
                                        }
                                        drawAllParties(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawTitle("All Party Policies:", 1);
                                        } else {
                                            drawTitle("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == LEFT) {
                                        clearScreen();
                                        if (scrollX >= 1) {
                                            scrollX--;
                                        }
                                        drawAllParties(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawTitle("All Party Policies:", 1);
                                        } else {
                                            drawTitle("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    instance.repaint();
                                    instance.serviceRepaints();
                                } while (chosenCommand == null);
                                if (chosenCommand == keyCommand) {
                                    showKey = ~showKey;
                                }
                                FW.current.removeCommand(backCommand);
                                FW.current.removeCommand(keyCommand);
                                action = 1;
                                lastSelection = selection;
                            } while (chosenCommand != backCommand);
                            Input.flush();
                            showKey = 0;
                        }
                        if (selection == 3) {
                            showKey = -1;
                            do {
                                clearScreen();
                                drawAverages();
                                if (showKey != 0) {
                                    drawTitle("Average for All Parties:", 1);
                                } else {
                                    drawTitle("Average for All Parties:", 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", 1, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", 1, 1);
                                }
                                FW.current.addCommand(keyCommand);
                                backCommand = new Command("Back", 1, 2);
                                FW.current.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    chosenCommand = FW.pendingCommand;
                                    FW.pendingCommand = null;
                                } while (chosenCommand == null);
                                if (chosenCommand == keyCommand) {
                                    showKey = ~showKey;
                                }
                                FW.current.removeCommand(backCommand);
                                FW.current.removeCommand(keyCommand);
                            } while (chosenCommand != backCommand);
                            Input.flush();
                        }
                    } while (selection != -1);
                    Input.flush();
                }
                if (menuChoice == 6) {
                    showHelp();
                }
                if (menuChoice == 5) {
                    do {
                        selection = settingsMenu();
                        Input.flush();
                        // Entry 2 opens settings, and entry 3 leaves this menu.
                        if (selection == 2) {
                            editSettings();
                        }
                    } while (selection != 3);
                }
                if (menuChoice == 7) {
                    showNotice();
                    Input.flush();
                }
                if (menuChoice == 3) {
                    do {
                        selection = seatMenu();
                        applyTheme(theme);
                        // Selections up to dataCount are not seat methods. Offsets 1 and 2 past it
                        // pick a seat method, and larger ones become -1, which skips
                        // calculateSeats but still draws.
                        if (selection > dataCount && seatTotal > 0) {
                            if ((seatIndex = selection - dataCount) > 2) {
                                seatIndex = -1;
                            }
                            if (seatIndex != -1) {
                                calculateSeats(seatIndex);
                            }
                            showKey = -1;
                            // The canvas is made current again before commands are attached, since
                            // the seat loop waits on commands from FW.current.
                            Display.getDisplay(FW.midlet).setCurrent(instance);
                            FW.current = instance;
                            do {
                                clearScreen();
                                drawSeats(seatIndex);
                                if (showKey != 0) {
                                    drawTitle("Number of Seats per Party", 3);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", 1, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", 1, 1);
                                }
                                FW.current.addCommand(keyCommand);
                                backCommand = new Command("Done", 1, 2);
                                FW.current.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    seatCommand = FW.pendingCommand;
                                    FW.pendingCommand = null;
                                } while (seatCommand == null);
                                if (seatCommand == keyCommand) {
                                    showKey = ~showKey;
                                }
                                FW.current.removeCommand(backCommand);
                                FW.current.removeCommand(keyCommand);
                            } while (seatCommand != backCommand);
                        }
                        // Storage.prepare picks the store name before each save. Percentages are
                        // written after every seat menu pass, so changes survive a crash.
                        Storage.prepare(storePrefix + "percentages_");
                        storePercentages();
                        Input.flush();
                    } while (selection != -1);
                    Input.flush();
                }
                if (menuChoice == 8) {
                    // Only -1 counts as registered here. Any other value goes through code entry.
                    if (Registration.isRegistered() != -1) {
                        // A negative result carries the code the user entered
                        do {
                            code = enterCode();
                            Input.flush();
                            if (code < 0) {
                                // enterCode returns the entered code negated, so negating again
                                // recovers it. A mismatch is negated back to negative so the loop
                                // asks again. Any non-negative return ends the loop without
                                // registering.
                                if ((code = -code) == 653) {
                                    Registration.register();
                                    showRegistered();
                                } else {
                                    showWrongCode();
                                    // Keeps code negative so the do-while repeats the prompt.
                                    code = -code;
                                }
                            }
                        } while (code < 0);
                    } else {
                        showRegistered();
                    }
                }
                if (menuChoice == 4) {
                    // A fresh empty form is shown and made FW.current before fillForm, so its
                    // commands go to the midlet listener. The canvas is restored afterwards.
                    FW.form = new Form(new String());
                    FW.form.setCommandListener(FW.midlet);
                    Display.getDisplay(FW.midlet).setCurrent(FW.form);
                    FW.current = FW.form;
                    Display.getDisplay(FW.midlet).setCurrent(FW.form);
                    FW.current = FW.form;
                    Input.flush();
                    fillForm();
                    Display.getDisplay(FW.midlet).setCurrent(instance);
                    FW.current = instance;
                    Input.flush();
                }
                action = 1;
            } while (menuChoice != 9);
            saveData();
            Storage.prepare(storePrefix + "_preferences");
            storePreferences();
            Storage.prepare(storePrefix + "percentages_");
            storePercentages();
            FW.midlet.destroyApp(true);
        } catch (Throwable error) {
            // Any error, checked or not, leaves through rethrow, so this method declares no
            // exceptions.
            throw rethrow(error);
        }
    }
}
