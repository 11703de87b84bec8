/*
 * Runs a party-policy tracker on a full-screen MIDP canvas: each screen draws into screenImage
 * through the shared graphics object and then calls repaint and serviceRepaints, and paint only
 * copies that image to the display. One worker thread enters mainLoop through run, allocates the
 * static tables, loads preferences, countries, policy data and seats from record stores whose
 * names begin with storePrefix, and then hands each main-menu choice to a blocking sub-screen.
 * Those screens poll instead of reacting to events: keyPressed and keyReleased fill lastKeyCode
 * and heldKey, MidletHost.lastCommand carries the last command, and each loop clears whatever it
 * reads. partyList holds every party, and collectEntries copies one country's parties into
 * partyNames, parties and partySeats and sets itemCount, which nearly every screen calls before it
 * draws. Policy records sit in policies at (party - 1) * 33 + policy, and the graphs, the export
 * and the saves all rely on that layout.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import java.util.Vector;

/**
 * Main canvas that handles drawing and user interaction
 */
public final class MainCanvas extends GameCanvas implements Runnable{

    /**
     * The off-screen frame that paint copies to the display at the top-left corner. The menus size
     * their layouts from its width and height, so every screen measures this image and never the
     * canvas itself.
     */
    public static Image screenImage;
    /**
     * The single canvas that every menu, graph and text screen makes current and repaints. The
     * static methods reach the canvas only through this field, so it has to be set before run
     * starts mainLoop.
     */
    public static MainCanvas instance;
    /**
     * Drawing context shared by all screens. Colour and font carry over from one call to the next,
     * so a method that draws bars or text sets both itself first, and selectTitleFont or
     * applyTheme leave a font behind for whatever draws next.
     */
    public static Graphics graphics;
    /**
     * Key state is kept static so polling loops can read it without the canvas object. It is
     * volatile because the host's key thread writes it while a polling loop reads it.
     */
    public static volatile int lastKeyCode;
    /**
     * Key held down right now. keyPressed sets it and any keyReleased clears it to 0. The menu
     * loops turn it into a game action on every pass, which makes a held up or down key keep
     * repeating, unlike lastKeyCode, which counts only once.
     */
    private static int heldKey;
    /**
     * Scratch counters. Only slot 0 is used in the code shown, as the index of the do-while loops
     * that fill arrays with fresh objects. mainLoop allocates it with 25 slots before any of those
     * loops run.
     */
    private static int[] counters;
    /**
     * Highest occupied slot in partyList, inclusive: every scan runs from 0 up to and including
     * this value. Slots 0 to 17 hold the built-in parties, so the startup value 18 is the first
     * slot a user party can take.
     */
    private static int entryCount;
    private static int screenWidth;
    private static int screenHeight;
    private static Command lastCommand;
    private static Command addNewCommand;
    private static Command backCommand2;
    private static int y;
    private static String drivePath;
    private static int barX;
    private static int barY;
    private static int barHeight;
    private static int triangleSize;
    private static int x1;
    private static int y1;
    private static String[] helpTexts;
    private static Command backCommand;
    private static String dirPath;
    private static String[] countryNames;
    private static int x2;
    private static String fileName;
    private static Command exitCommand;
    private static int y2;
    private static String newCountryName;
    private static int x3;
    private static int y3;
    /**
     * Loop counter shared by many static methods. collectEntries, findPartyIndex, removePartyAt
     * and the list screens all reset and advance it, so a caller has to set it again after any
     * such call before using it as its own counter.
     */
    private static int index;
    /**
     * Horizontal offset for the border images: the screen width minus the bottom image width,
     * halved. Each menu screen recomputes it before drawing.
     */
    private static int offsetX;
    /**
     * Vertical offset that places a menu under the top border. Each screen recomputes it from the
     * screen height and the border height before drawing.
     */
    private static int offsetY;
    /**
     * The resource stream most recently opened, either the title file in loadTitleText or the text
     * file in showSeekingScreen.
     */
    private static InputStream inputStream;
    private static int drawPos;
    private static int xPos;
    private static String[] bookTitles;
    private static int textOffset;
    /**
     * Names of the current country's parties, filled by collectEntries in partyList order at
     * indices 0 to itemCount - 1. The array has 31 slots, so a country can list at most 31
     * parties.
     */
    private static String[] partyNames;
    private static Coalition[] coalitions;
    private static int[] candidateOrder;
    private static int lastKey;
    private static String pageText;
    private static int mode;
    private static int row;
    private static Command cancelCommand;
    private static int countryCount;
    private static String storePrefix;
    /**
     * Master party table of 201 slots. Each entry carries a name, a country id, a colour and a
     * seat count. A slot with an empty name, or with country -1 after a removal, is skipped by
     * collectEntries. User-added parties begin at slot 18, and those are the only ones
     * saveCountries stores.
     */
    private static Coalition[] partyList;
    private static Command selectCommand;
    /**
     * Number of parties collectEntries found on its last run. The list, graph and seat screens
     * size themselves by it, and the bar-graph methods divide the screen width by it.
     */
    private static int itemCount;
    /**
     * Working copy of entryCount while manageParties adds or removes parties. Each add raises it
     * before the new slot is filled, and entryCount is set from it after every change.
     */
    private static int entryCount2;
    private static int pos;
    /**
     * Party orders for the seat chart. Row 0 is rebuilt for the all-parties chart, and rows 1 and
     * 2 hold coalitions set by formCoalition. Within a row the chosen members come first, then -1,
     * then the remaining parties. loadSeats stores all four rows.
     */
    private static int[][] allocation;
    private static String[] pageTitles;
    private static int lastDriveScrollPos;
    private static int lastDirIndex;
    private static int scrollPos;
    private static int deleteIndex;
    private static CountryRecord[] countryRecords;
    private static String countryName;
    private static String titleText;
    private static int spaceNeeded;
    /**
     * Store handle reused by the country and policy-data save and load methods. Each of them opens
     * and closes it within a single call, so no store stays open between screens.
     */
    private static RecordStore recordStore;
    private static String footer;
    /**
     * The position that List.append returned for each row, shared by every list screen. After a
     * command arrives, the selected list index is looked up here to recover which row of the
     * source array was chosen.
     */
    private static int[] listPositions;
    private static Command savePng;
    private static Command saveBmp;
    private static int midAverageX;
    private static int candidateCount;
    private static int imgIndex;
    private static Command largestSeatRem;
    private static String fileContent;
    private static MenuEntry[] menuEntries;
    /**
     * Root names split from FileUtil.listRoots in exportReport, up to 21 entries. manageParties
     * also clears part of it.
     */
    private static String[] driveNames;
    /**
     * Fields that parsePipeFields splits out of a directory listing. selectDirectory offers
     * entries 0 to parsedFieldCount - 1.
     */
    private static String[] directoryNames;
    /**
     * Colour palette with 13 slots. runCountryMenu fills slots 0 to 11 with red, green, blue and a
     * name, and chooseColour lists exactly those twelve.
     */
    private static AlertScreen[] colors;
    private static Command addCommand;
    /**
     * The country whose parties most screens show through collectEntries(countryIndex). It is
     * stored as preference record 6 and is assigned only in runCountryMenu and loadPreferences.
     */
    private static int countryIndex;
    private static int barDraw;
    private static int subMode;
    /**
     * Number of '|' separators parsePipeFields saw, capped at 20. selectDirectory lists that many
     * fields.
     */
    private static int parsedFieldCount;
    /**
     * Index of the last drive name to list, one less than the number of separators in the root
     * listing.
     */
    private static int lastDriveIndex;
    private static int spinnerPos;
    private static String filePath;
    private static Command actionCommand;
    private static int loopIndex;
    /**
     * Seats for each collected party, in partyNames order. collectEntries copies them from
     * partyList, seatMenu edits them, assignPartyScores writes them back, and drawSeatChart and
     * drawPartyLabels read them.
     */
    private static int[] partySeats;
    private static Command extraCommand;
    /**
     * Policy records, 33 per party: policy p of 1-based party k sits at (k - 1) * 33 + p, so slot
     * 0 is never addressed. With 301 slots nine parties fit, since 9 * 33 = 297.
     */
    private static CountryRecord[] policies;
    /**
     * Policy titles at 1 to 33, set by initData. Slots 0 and 34 to 50 stay empty.
     * drawAllPartiesGraph stops at an empty title, and drawPartyGraph skips it.
     */
    private static String[] policyNames;
    private static String rootPath;
    private static String folderPath;
    /**
     * Shared buffer for the export report and for the serialised policy data. saveData and
     * loadData set it back to empty once they finish.
     */
    private static String text;
    private static String rootList;
    /**
     * Party counter shared by the bar-graph methods and exportReport. chooseParty declares a local
     * of the same name, which hides this field inside that method.
     */
    private static int partyIndex;
    private static Command currentCommand;
    /**
     * Total seats in the house. It is edited on the Seats row of seatMenu and never goes below 0
     * there. It is record 1 of the percentages store, and drawPartyLabels divides by it.
     */
    private static int totalSeats;
    private static int nameIndex;
    private static int gameAction;
    /**
     * Colours of the collected parties, parallel to partyNames. Every bar, legend swatch and seat
     * cell takes its colour from this array, never from partyList directly.
     */
    private static Party[] parties;
    /**
     * Handle of the percentages store that loadSeats opens and closes.
     */
    private static RecordStore rs;
    private static Command returnCommand;
    private static int rowIndex;
    private static int menuTop;
    /**
     * Column width of the bar graphs. Each graph method sets it before drawing, and
     * drawAllPartiesGraph and drawPartyGraph replace it with their per-policy column width.
     */
    private static int barWidth;
    private static int logoX;
    /**
     * Passed to applyTheme. mainLoop sets it to 0, and no method in this class changes it
     * afterwards.
     */
    private static int theme;
    private static Command command;
    private static int lineIndex;
    private static int lineCount;
    /**
     * Game action of the held key as a menu loop last read it. waitForKey reuses it for a raw key
     * code, and several callers set it to 0 or 1 between screens.
     */
    private static int action;
    /**
     * Character spacing for the text renderer. showSettings keeps it between 1 and 10, and it is
     * stored as preference record 1.
     */
    private static int spacing;
    /**
     * Alignment index into Left, Centre and Right (0 to 2). showSettings changes it, and it is
     * stored as preference record 4.
     */
    private static int alignment;
    private static Command saveCommand;
    private static String caption;
    private static int textHeight;
    /**
     * Result of the country menu: the chosen country index, or -1 while a new country is being
     * added.
     */
    private static int chosenIndex;
    /**
     * Last sub-menu selection, stored as preference record 5.
     */
    private static int lastSelection;
    /**
     * 0 until a country has been picked, then -1. It is stored in preferences as 0 or 1, and
     * mainLoop opens the country menu at startup only while it is 0.
     */
    private static int setupDone;
    private static int driveCount;
    private static int flagD;
    private static int gameState;
    private static String[] countryStatus;
    private static int status;
    private static int phase;
    private static Command seatCommand;
    private static int originX;
    private static int originY;
    private static int total;
    /**
     * Result of the current sub-menu, shared across the main-loop branches. Browse and Record also
     * pass it back to choosePolicy so the cursor opens where it was left.
     */
    private static int selection;
    private static int cursor;
    private static String subtitle;
    private static String message;
    private static String inputText;
    /**
     * Party chosen in chooseParty, 0-based, or -1 for Exit.
     */
    private static int partyChoice;
    /**
     * Policy chosen in choosePolicy, 0-based, or -1 for Back or Exit. The graph and edit calls add
     * 1 to it to get the policy number.
     */
    private static int policyChoice;
    private static int recordId;
    /**
     * Main-menu row 0 to 9 returned by showMainMenu. The main loop ends when it is 9, Exit.
     */
    private static int menuChoice;
    private static String buffer;
    private static int dirty;
    /**
     * Shift of the graph window along the policies: the first visible policy is 1 + scrollX. Right
     * and left keys move it between 0 and 33.
     */
    private static int scrollX;
    private static Command helpCommand;
    private static int level;
    private static int areaLeft;
    private static int areaTop;
    private static int areaRight;
    private static int areaBottom;
    private static MenuEntry[] options;
    private static String header;
    /**
     * The ShowKey or HideKey command on the graph and seat screens. keyPressed treats the left
     * soft key as this command while the canvas shows it.
     */
    private static Command keyCommand;
    /**
     * Legend flag for the graph screens: 0 hides the key and -1 shows it. The screens flip it with
     * ~, so it only ever alternates between those two values.
     */
    private static int showKey;
    private static int state;
    private static int code;
    private static Command optionsCommand;
    private static String name;
    private static MenuEntry[] listEntries;
    private static MenuEntry[] charts;
    private static Command chosenCommand;
    /**
     * Seat chart picked in the polling menu: 1 or 2 for a coalition, -1 for all parties.
     */
    private static int seatIndex;
    private static int ticks;
    private static int sum;
    private static int selectedRow;
    /**
     * Narrows the graph window: the last policy shown is 33 - span + scrollX. Up and down keys
     * change it within the limits each graph sets.
     */
    private static int span;

    /**
     * Passing false keeps ordinary key events arriving at keyPressed and keyReleased, and every
     * menu loop depends on those events.
     */
    public MainCanvas(){
        super(false);
        MainCanvas.this.setFullScreenMode(true);
    }

    /**
     * Copies the whole frame. Screens never draw here; they draw into screenImage and then force
     * this call through repaint and serviceRepaints.
     */
    public final void paint(Graphics graphics){
        graphics.drawImage(screenImage, 0,0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Any exception from mainLoop ends this thread, and an alert shows it.
     */
    public final void run(){
        try{
            mainLoop();
        } catch(Exception e){
            Display.getDisplay(MidletHost.instance).setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR));
        }
    }

    /**
     * Records each press in two fields: lastKeyCode is the one-shot value that the loops read and
     * set back to 0, while heldKey stays set until a release so that held movement repeats.
     */
    public final void keyPressed(int i){
        lastKeyCode=i;
        heldKey=i;
        // In full-screen mode the host hands the soft keys here as key codes and fires no
        // command, so the right soft key (-7) hands on Back and the left (-6) the key command,
        // as MidletHost.commandAction does for a fired command, while the canvas shows it.
        if(i==-7&&shownCommands.contains(backCommand))MidletHost.lastCommand=backCommand;
        if(i==-6&&shownCommands.contains(keyCommand))MidletHost.lastCommand=keyCommand;
    }

    /**
     * The commands the canvas shows, so that a soft key hands on only a command of the screen
     * now drawn, not one left from an earlier screen.
     */
    private final Vector shownCommands=new Vector();

    /**
     * Every command the canvas adds is also noted in shownCommands, so keyPressed maps a soft key
     * only to a command on the screen now shown.
     */
    public void addCommand(Command command){
        super.addCommand(command);
        shownCommands.addElement(command);
    }

    /**
     * Removing the command here also stops its soft key from firing it through keyPressed.
     */
    public void removeCommand(Command command){
        super.removeCommand(command);
        shownCommands.removeElement(command);
    }

    /**
     * Any release clears the held key, even when a different key is still down.
     */
    public final void keyReleased(int i){
        heldKey=0;
    }

    /**
     * Writes the countries and user-made parties afresh. The store is deleted and reopened, then
     * filled in this order: entry count, country count, names 0 to countryCount, and five records
     * per party from slot 18 on. With countryCount 2 the names are records 3 to 5 and the first
     * party starts at record 6, the offset loadCountries reads back.
     */
    private static void saveCountries(){
        footer=new String("");
        RecordStoreUtil.deleteStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        recordStore=RecordStoreUtil.openStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        RecordStoreUtil.getNextRecordId(recordStore);
        RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(entryCount).toString());
        RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(countryCount).toString());
        // countryCount is the highest country index, not a count, so the loop writes countryCount
        // + 1 names.
        for(int i=0;countryCount>=i;i++){
            RecordStoreUtil.addRecord(recordStore, countryNames[i]);
        }
        footer=new String("");
        // user-defined parties start at index 18
        for(int i=18;entryCount>=i;i++){
            // Name, country id and the three colour values, in the fixed order loadCountries
            // parses. Seats are kept in the percentages store, not here.
            RecordStoreUtil.addRecord(recordStore, partyList[i].name);
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].countryId).toString());
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].red).toString());
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].green).toString());
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].blue).toString());
        }
        footer=new String("");
        RecordStoreUtil.closeStore(recordStore);
        footer=new String("");
        // Keeps the working count in step with the saved count, so the next manageParties run adds
        // after the last stored party.
        entryCount2=entryCount;
    }

    /**
     * Restores the user parties and country names that saveCountries wrote. Built-in slots 0 to 17
     * are left as initData set them, since only slots 18 to entryCount are read.
     */
    private static void loadCountries(){
        footer=new String("");
        recordStore=RecordStoreUtil.openStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        // on this result the current data is written out instead of being read back
        if(RecordStoreUtil.getNextRecordId(recordStore)==1){
            RecordStoreUtil.deleteStore(new StringBuffer().append(storePrefix).append("countries_").toString());
            // Writes the same layout as saveCountries into the store held open here and returns
            // without reading anything back, so the in-memory defaults become the stored data.
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(entryCount).toString());
            RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(countryCount).toString());
            for(int i=0;countryCount>=i;i++){
                RecordStoreUtil.addRecord(recordStore, countryNames[i]);
            }
            footer=new String("");
            for(int i=18;entryCount>=i;i++){
                RecordStoreUtil.addRecord(recordStore, partyList[i].name);
                RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].countryId).toString());
                RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].red).toString());
                RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].green).toString());
                RecordStoreUtil.addRecord(recordStore, new StringBuffer().append(partyList[i].blue).toString());
            }

            RecordStoreUtil.closeStore(recordStore);
            return;
        }

        // record layout: entry count, country count, country names, then five records per party
        entryCount=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore, 1));
        countryCount=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore,2));
        entryCount2=entryCount;
        for(int i=0;countryCount>=i;i++){
            // Country names start at record 3; records 1 and 2 are the two counts just read.
            String name=RecordStoreUtil.readRecord(recordStore, i+3);
            countryNames[i]=name;
        }
        // First party record. The names filled records 3 to countryCount + 3, so with countryCount
        // 2 the party in slot 18 starts at record 6.
        int k=countryCount+4;
        // Values are written into the existing Coalition objects, so partyList must already hold
        // entryCount + 1 allocated slots; mainLoop allocates 201.
        for(int i=18;entryCount>=i;i++){
            partyList[i].name=RecordStoreUtil.readRecord(recordStore, k);
            partyList[i].countryId=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore, k+1));
            partyList[i].red=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore, k+2));
            partyList[i].green=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore, k+3));
            partyList[i].blue=StringUtil.parseInt(RecordStoreUtil.readRecord(recordStore, k+4));
            // Five records per party, matching the write order.
            k+=5;
        }

        RecordStoreUtil.closeStore(recordStore);
    }

    /**
     * Names for country ids 0 to 2, the ids initData gives the built-in parties. mainLoop calls
     * this before loadCountries, which replaces these names with stored ones when the store has
     * data.
     */
    private static void seedCountries(){
        countryNames[0]="New Zealand";
        countryNames[1]="Canada";
        countryNames[2]="United States";
    }

    /**
     * Asks for a new country's name and blocks until a command arrives. Done returns the typed
     * text; Cancel, or any other command, returns the word None.
     */
    private static String promptCountryName(){
        try{
            Command okCommand;
            okCommand=new Command(new String(), Command.SCREEN, 1);
            MidletHost.form=new Form(new String(""));
            MidletHost.form.setCommandListener(MidletHost.instance);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
            MidletHost.currentScreen=MidletHost.form;
            MidletHost.textBox=new TextBox("Country Name", "", 200, TextField.ANY);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.textBox);
            MidletHost.currentScreen=MidletHost.textBox;
            MidletHost.textBox.setCommandListener(MidletHost.instance);
            selectCommand=new Command("Done", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);
            backCommand2=new Command("Cancel", Command.EXIT ,1);
            MidletHost.currentScreen.addCommand(backCommand2);

            // wait for the command listener to hand over a command
            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
            } while(okCommand==null);

            String string;
            // Compared by identity with the Done command created above, and a copy of the typed
            // text is returned.
            if(okCommand==selectCommand)string=new String(MidletHost.textBox.getString());
            else string=new String("None");
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Linear search for the first party that has both the given country id and the given name.
     * When nothing matches the result is 0, the same value as a match in slot 0, so callers cannot
     * tell the two apart.
     */
    private static int findPartyIndex(int countryId, String partyName){
        int result=0;
        index=0;
        while(entryCount>=index){
            // The non-short-circuit & calls compareTo on every slot up to entryCount, so each of
            // those slots must hold a non-null name.
            if((partyList[index].countryId==countryId) & (partyList[index].name.compareTo(partyName)==0)){
                result=index;
                break;
            }
            ++index;
        }
        return result;
    }

    /**
     * Shifts every party above slot down one place and blanks slot entryCount. The loop reads
     * slot entryCount + 1, so partyList has to be at least that long. The caller lowers the count
     * afterwards.
     */
    private static void removePartyAt(int slot){
        index=slot;
        while(entryCount>=index){
            partyList[index].name=partyList[1+index].name;
            partyList[index].red=partyList[1+index].red;
            partyList[index].green=partyList[1+index].green;
            partyList[index].blue=partyList[1+index].blue;
            partyList[index].countryId=partyList[1+index].countryId;
            ++index;
        }
        // The old top slot is cleared. Country id -1 matches no country, so collectEntries skips
        // this slot even before the caller lowers entryCount.
        partyList[entryCount].name="";
        partyList[entryCount].red=0;
        partyList[entryCount].green=0;
        partyList[entryCount].blue=0;
        partyList[entryCount].countryId=-1;
    }

    /**
     * Lists the twelve colours colors[0] to colors[11] and returns the index of the one the user
     * picks.
     */
    private static int chooseColour(){
        try{
            int cursor=0;

            Image image;

            MidletHost.form=new Form("");
            MidletHost.form.setCommandListener(MidletHost.instance);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
            MidletHost.currentScreen=MidletHost.form;
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
            MidletHost.currentScreen=MidletHost.form;
            MidletHost.list=new List("Colour", List.IMPLICIT);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
            MidletHost.currentScreen=MidletHost.list;
            MidletHost.list.setCommandListener(MidletHost.instance);
            index=0;
            // i and index start together and rise together, so colors[i] for the swatch and
            // colors[index] for the label are the same palette entry.
            int i=0;
            // each entry gets a swatch drawn in its colour
            while(11>=index){
                // The swatch is drawn with the shared graphics, and grabIcon then copies a 24x24
                // region.
                graphics.setColor(colors[i].red, colors[i].green, colors[i].blue);
                graphics.fillRect(0,0,28,28);
                image=StringUtil.grabIcon(0, 0, 24, 24);
                // List.append returns the position, and listPositions keeps it so the selection can
                // be mapped back to a colour index.
                listPositions[index]=MidletHost.list.append(colors[index].name, image);
                ++i;
                ++index;
            }
            // The only command on the list, though any command arriving ends the wait.
            selectCommand=new Command("OK", Command.EXIT, 1);
            MidletHost.currentScreen.addCommand(selectCommand);

            Command okCommand;
            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
                lastCommand=okCommand;
            } while(okCommand==null);

            MidletHost.currentScreen.removeCommand(selectCommand);

            // Maps the list's selected position back to a palette index. If none of the twelve
            // positions match, the result stays 0, the first palette entry.
            index=0;
            while(11>=index){
                if(MidletHost.list.getSelectedIndex()==listPositions[index])cursor=index;
                ++index;
            }
            return cursor;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Asks for a party name. Only when Done ends the wait is the typed text returned; otherwise
     * the result is the empty string set at the start.
     */
    private static String promptPartyName(){
        try{
            String string=new String();
            Command okCommand=new Command(new String(""), Command.SCREEN, 1);
            MidletHost.form=new Form(new String(""));
            MidletHost.form.setCommandListener(MidletHost.instance);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
            MidletHost.currentScreen=MidletHost.form;
            MidletHost.textBox=new TextBox("Party Name", "", 200, TextField.ANY);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.textBox);
            MidletHost.currentScreen=MidletHost.textBox;
            MidletHost.textBox.setCommandListener(MidletHost.instance);
            selectCommand=new Command("Done", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);

            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
            } while(okCommand==null);

            if(okCommand==selectCommand)string=new String(MidletHost.textBox.getString());
            MidletHost.currentScreen.removeCommand(selectCommand);
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Party editor for the country with id countryCount, the one runCountryMenu has just added.
     * Each pass rebuilds the list through collectEntries, handles Add New, Edit or Delete, and
     * repeats until Done. entryCount2 is the working top slot, and entryCount is set from it after
     * each change so collectEntries sees the result. The only value returned is -1.
     */
    private static int manageParties(){
        try{
            Command okCommand=new Command(new String(""), Command.SCREEN, 1);
            String string=new String();

            // Fills partyNames and itemCount for the country being edited. While no party carries
            // that id yet itemCount is 0, and the first pass then goes straight to adding a party.
            collectEntries(countryCount);

            index=0;
            while(itemCount>=index){
                driveNames[index]="";
                ++index;
            }
            boolean doContinue;
            do{
                MidletHost.form=new Form(new String(""));
                MidletHost.form.setCommandListener(MidletHost.instance);
                Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                MidletHost.currentScreen=MidletHost.form;
                MidletHost.list=new List("Add Party", List.IMPLICIT);
                Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
                MidletHost.currentScreen=MidletHost.list;
                MidletHost.list.setCommandListener(MidletHost.instance);
                if(itemCount!=0){
                    index=0;
                    while((itemCount-1)>=index){
                        // Each row loads /icon.png again. listPositions records where each row
                        // landed so the selection can later be mapped back to partyNames.
                        listPositions[index]=MidletHost.list.append(partyNames[index],Image.createImage("/icon.png"));
                        ++index;
                    }
                }
                selectCommand=new Command("Add New", Command.OK, 1);
                MidletHost.currentScreen.addCommand(selectCommand);
                Command editCommand=new Command("Edit", Command.OK, 2);
                MidletHost.currentScreen.addCommand(editCommand);
                Command deleteCommand=new Command("Delete", Command.OK, 3);
                MidletHost.currentScreen.addCommand(deleteCommand);
                exitCommand=new Command("Done", Command.EXIT, 1);
                MidletHost.currentScreen.addCommand(exitCommand);
                Command okCommand2;
                // an empty list goes straight on to adding a party
                do{
                    Thread.sleep(100);
                    okCommand2=MidletHost.lastCommand;
                    MidletHost.lastCommand=null;
                    lastCommand=okCommand2;
                } while((okCommand2==null)&(itemCount!=0));
                // The non-short-circuit | takes this branch on Add New or, when the list is empty,
                // after a single pass of the wait with no command at all.
                if((lastCommand==selectCommand)|(itemCount==0)){
                    MidletHost.form=new Form(new String(""));
                    MidletHost.form.setCommandListener(MidletHost.instance);
                    Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                    MidletHost.currentScreen=MidletHost.form;
                    // The new party takes the slot after the working top: with entryCount2 at 18
                    // it goes into slot 19.
                    ++entryCount2;
                    partyList[entryCount2].name=promptPartyName();
                    lastCommand=okCommand;
                    int i=chooseColour();
                    // lastCommand is replaced by the placeholder command, which no screen shows,
                    // so the Delete, Edit and Done checks below do not react to whatever command
                    // closed the colour list.
                    lastCommand=okCommand;
                    // Tags the new party with the id of the country being edited.
                    partyList[entryCount2].countryId=countryCount;
                    partyList[entryCount2].red=colors[i].red;
                    partyList[entryCount2].green=colors[i].green;
                    partyList[entryCount2].blue=colors[i].blue;
                    // Publishing the new top slot makes collectEntries, and later saveCountries,
                    // include the new party.
                    entryCount=entryCount2;
                    collectEntries(countryCount);
                }
                if((lastCommand==deleteCommand)&(itemCount!=0)){
                    MidletHost.form=new Form(new String(""));
                    MidletHost.form.setCommandListener(MidletHost.instance);
                    Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                    MidletHost.currentScreen=MidletHost.form;
                    collectEntries(countryCount);
                    index=0;
                    // The lookup covers every row of the list.
                    while((itemCount-1)>=index){
                        // Recovers the name of the selected row; string stays empty if no row
                        // matches.
                        if(MidletHost.list.getSelectedIndex()==listPositions[index])string=new String(partyNames[index]);
                        ++index;
                    }
                    // The party is found by country and name, so with two parties of the same name
                    // the one earlier in partyList is removed.
                    removePartyAt(findPartyIndex(countryCount, string));
                    lastCommand=okCommand;
                    // The working count drops first, and entryCount then takes the lowered value.
                    entryCount=--entryCount2;
                    collectEntries(countryCount);
                }
                // Editing keeps the slot and the country and replaces the name and colour. If the
                // name prompt ends without Done the name becomes empty, and collectEntries then no
                // longer lists the party.
                if(lastCommand==editCommand){
                    MidletHost.form=new Form(new String(""));
                    MidletHost.form.setCommandListener(MidletHost.instance);
                    Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                    MidletHost.currentScreen=MidletHost.form;
                    collectEntries(countryCount);
                    index=0;
                    while((itemCount-1)>=index){
                        if(MidletHost.list.getSelectedIndex()==listPositions[index])string=new String(partyNames[index]);
                        ++index;
                    }
                    int i2=findPartyIndex(countryCount, string);
                    partyList[i2].name=promptPartyName();
                    lastCommand=okCommand;
                    int i=chooseColour();
                    lastCommand=okCommand;
                    partyList[i2].red=colors[i].red;
                    partyList[i2].green=colors[i].green;
                    partyList[i2].blue=colors[i].blue;
                    entryCount=entryCount2;
                    collectEntries(countryCount);
                }
                // All four commands are removed, so the next pass adds fresh ones to the rebuilt
                // list.
                MidletHost.currentScreen.removeCommand(selectCommand);
                MidletHost.currentScreen.removeCommand(exitCommand);
                MidletHost.currentScreen.removeCommand(deleteCommand);
                MidletHost.currentScreen.removeCommand(editCommand);

                // Only Done ends the editor; after Add New, Edit or Delete the list is shown
                // again.
                if(lastCommand==exitCommand)doContinue=true;
                else doContinue=false;
            }while(doContinue==false);

            return -1;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Reads a file and splits its text on '|' into directoryNames, storing the number of '|'
     * separators, the folder count of a listing, in parsedFieldCount.
     */
    private static int parsePipeFields(String path){
        // FileUtil.listDirectories supplies one '|'-separated string of the entries under path.
        fileContent=FileUtil.listDirectories(path);
        fileContent=new String(fileContent);

        int j=0;
        index=0;
        // Clears all 31 slots, so fields from an earlier listing cannot leak into this one.
        while(30>=index){
            directoryNames[index]="";
            ++index;
        }

        // split the content into '|' separated fields
        index=0;
        // The bound includes the length, so the last StringUtil.charAt call is given an index
        // equal to the length of the content.
        while(fileContent.length()>=index){
            if(StringUtil.charAt(fileContent, index)!='|')directoryNames[j]+=(char)StringUtil.charAt(fileContent, index);

            else if(j<20)++j;

            ++index;
        }
        // Separators are counted, not fields: a listing such as a/|b/| gives 2, the two folders
        // before them.
        parsedFieldCount=j;

        // Returns -1 for content of five or more characters and 0 for anything shorter;
        // exportReport treats -1 as a readable listing. A three-character listing a/| returns 0.
        if((fileContent.length()<5)==false)return -1;
        return 0;
    }

    /**
     * Returns the chosen entry from driveNames[0] to driveNames[lastDriveIndex]. If nothing
     * matches it returns an empty string.
     */
    private static String selectDrive(){
        try{
            String string=new String("");

            MidletHost.list=new List("Select a Drive", List.IMPLICIT);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
            MidletHost.currentScreen=MidletHost.list;
            MidletHost.list.setCommandListener(MidletHost.instance);

            index=0;
            while(lastDriveIndex>=index){
                // Rows 0 to lastDriveIndex, each with the disk icon. Their list positions are kept
                // for the lookup after the wait.
                listPositions[index]=MidletHost.list.append(driveNames[index],Image.createImage("/disk.png"));
                ++index;
            }

            selectCommand=new Command("Open", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);

            Command okCommand;
            // Any command ends the wait, not only Open.
            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
                lastCommand=okCommand;
            }while(okCommand==null);

            index=0;
            while(lastDriveIndex>=index){
                if(MidletHost.list.getSelectedIndex()==listPositions[index])string=new String(driveNames[index]);
                ++index;
            }
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Lists directoryNames[0] to directoryNames[parsedFieldCount-1], the folders of the last
     * parsePipeFields listing, and returns the chosen one.
     */
    private static String selectDirectory(){
        try{
            String string=new String("");

            MidletHost.list=new List("Select a directory", List.IMPLICIT);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
            MidletHost.currentScreen=MidletHost.list;
            MidletHost.list.setCommandListener(MidletHost.instance);

            index=0;
            while(parsedFieldCount-1>=index){
                listPositions[index]=MidletHost.list.append(directoryNames[index],Image.createImage("/folder.png"));
                ++index;
            }

            selectCommand=new Command("Open", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);

            Command okCommand;
            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
                lastCommand=okCommand;
            }while(okCommand==null);

            index=0;
            while(parsedFieldCount-1>=index){
                if(MidletHost.list.getSelectedIndex()==listPositions[index])string=new String(directoryNames[index]);
                ++index;
            }
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Asks for the file name without its extension. The typed text is returned whichever command
     * ends the wait.
     */
    private static String promptFilename(){
        try{
            Command okCommand;
            MidletHost.textBox=new TextBox("Enter the Filename", "", 200, TextField.ANY);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.textBox);
            MidletHost.currentScreen=MidletHost.textBox;
            MidletHost.textBox.setCommandListener(MidletHost.instance);
            selectCommand=new Command("OK", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);

            do{
                Thread.sleep(100);
                okCommand=MidletHost.lastCommand;
                MidletHost.lastCommand=null;
                lastCommand=okCommand;
            } while(okCommand==null);

            String string=new String(MidletHost.textBox.getString());

            String string2=new String(string);
            return string2;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

  /**
   * Exports the current country's ratings as a text file. It splits FileUtil.listRoots into
   * driveNames, lets the user pick a drive, lists that drive's folders through parsePipeFields,
   * asks for a file name, builds the report in text and writes it with FileUtil.writeFile. If the
   * folder listing is too short, an error alert is shown instead.
   */
  private static void exportReport() {
    try {
      String listing = FileUtil.listRoots();
      rootList = new String(listing);
      int rootIndex = 0;
      loopIndex = 0;
      // Clears the 21 drive slots so that names from an earlier export cannot remain.
      while (20 >= loopIndex) {
        driveNames[loopIndex] = "";
        loopIndex++;
      }

      // split the root listing at '|' separators
      loopIndex = 0;
      while (rootList.length() >= loopIndex) {
        if (StringUtil.charAt(rootList, loopIndex) != '|') {
          driveNames[rootIndex] = driveNames[rootIndex] + (char) StringUtil.charAt(rootList, loopIndex);
        } else if (rootIndex < 20) {
          rootIndex++;
        }
        loopIndex++;
      }

      // lastDriveIndex is one less than the number of separators seen. With "a|b|", rootIndex ends at
      // 2, so lastDriveIndex is 1.
      lastDriveIndex = rootIndex - 1;

      String root = selectDrive();
      // The assignment inside the call stores the chosen drive as rootPath, the first part of the
      // output path.
      if (parsePipeFields(rootPath = new String(root)) != 0) {
        folderPath = new String(selectDirectory());
        fileName = new String(promptFilename());
        text = new String("");

        // Sets partyNames and itemCount for the current country; both the averages and the record
        // loop below depend on them.
        collectEntries(countryIndex);

        // The line break is a line feed followed by a carriage return, and it is used after every
        // line of the report.
        String newline = new String(String.valueOf('\n') + '\r');

        text = new String(text + "Policy Averages:" + newline + newline);

        partyIndex = 0;
        while (itemCount - 1 >= partyIndex) {
          // averageRating takes the 0-based party index, the same index as partyNames.
          text = new String(text + partyNames[partyIndex] + ": " + averageRating(partyIndex) + '%' + newline);
          partyIndex++;
        }

        text = new String(text + newline + newline);

        loopIndex = 1;
        // loopIndex is 1-based here, so each party's records start at (loopIndex - 1) * 33 + 1;
        // for party 2, policy 1 is slot 34.
        while (itemCount >= loopIndex) {
          for (int policy = 1; 33 >= policy; policy++) {
            // The party name comes from the record's own party field, which initData sets to the
            // 0-based party index.
            text = new String(text + partyNames[policies[(loopIndex - 1) * 33 + policy].party] + newline);

            text = new String(text + policyNames[policy] + newline);

            text = new String(text + "Comment:" + newline);

            text = new String(text + policies[(loopIndex - 1) * 33 + policy].comment + newline);

            text = new String(text + "Percentage Rating:" + newline);

            text = new String(text + policies[(loopIndex - 1) * 33 + policy].rating + '%' + newline + newline);
          }
          loopIndex++;
        }

        // The parts are joined with nothing between them, so any path separator has to come from
        // the drive and folder names themselves.
        filePath = new String(rootPath + folderPath + fileName + ".txt");

        // The target path is drawn on the canvas and repainted before the write, so it stays
        // visible while FileUtil.writeFile runs.
        graphics.drawString(filePath, 0, 0, Graphics.TOP | Graphics.LEFT);
        MainCanvas canvas = instance;
        canvas.repaint();
        canvas.serviceRepaints();

        // FileUtil.writeFile reports success as a boolean, and the alert title and message below
        // are chosen from it.
        boolean written = FileUtil.writeFile(filePath, text);

        // The message, success or not, is built with AlertType.ERROR. That type also chooses the
        // sound played below.
        MidletHost.alert = new Alert(written ? "File Success" : "File Error",
            "File: \"" + fileName + ".txt" + (written ? "\" Has been written to: " : "\" Could not be written to: ") + rootPath + folderPath + ' ',
            Image.createImage("/icon.png"), AlertType.ERROR);
        Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.alert);
        MidletHost.currentScreen = MidletHost.alert;
        MidletHost.alert.setCommandListener(MidletHost.instance);
        MidletHost.alert.getType().playSound(Display.getDisplay(MidletHost.instance));

        Command received;
        // Waits for any command on the alert before returning to mainLoop, which then makes the
        // canvas current again.
        do {
          Thread.sleep(100);
          received = MidletHost.lastCommand;
          MidletHost.lastCommand = null;
          lastCommand = received;
        } while (received == null);
        return;
      }

      // Reached when parsePipeFields returned 0, that is, when the folder listing had fewer than
      // five characters.
      MidletHost.alert = new Alert("File Error",
          "Cannot read directories. Make sure file permission is set to \"Allow Data Access\".",
          Image.createImage("/icon.png"), AlertType.ERROR);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.alert);
      MidletHost.currentScreen = MidletHost.alert;
      MidletHost.alert.setCommandListener(MidletHost.instance);
      MidletHost.alert.getType().playSound(Display.getDisplay(MidletHost.instance));

      Command received;
      do {
        Thread.sleep(100);
        received = MidletHost.lastCommand;
        MidletHost.lastCommand = null;
        lastCommand = received;
      } while (received == null);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Serialises every policy record of the current country into one string and stores it as the
   * only record of the data_ store, which is deleted first. For example, party 0, country 1,
   * comment None and rating 40 become 0-1-None-40-.
   */
  private static void saveData() {
    text = new String("");
    collectEntries(countryIndex);

    // each policy is stored as party-country-comment-rating-
    for (int party = 1; itemCount >= party; party++) {
      for (int policy = 1; 33 >= policy; policy++) {
        text = new String(text + policies[(party - 1) * 33 + policy].party + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].country + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].comment + '-');

        text = new String(text + policies[(party - 1) * 33 + policy].rating + '-');
      }
    }

    // The old store is removed, and a new one is opened in the same statement that adds the text,
    // so the text is the first record of a fresh store.
    RecordStoreUtil.deleteStore(storePrefix + "data_");
    RecordStoreUtil.addRecord(recordStore = RecordStoreUtil.openStore(storePrefix + "data_"), text);
    RecordStoreUtil.closeStore(recordStore);

    text = new String("");

    FrameTimer.collectGarbage();
  }

  /**
   * Reads the data_ record back into policies. When the store reports 1 as its next record id, the
   * current records are written out with saveData instead. Parsing walks position through the text
   * one character at a time, four '-'-ended fields per record, for every policy of every collected
   * party.
   */
  private static void loadData() {
    int position = 0;
    // Slots 1 to 4 hold party, country, comment and rating; slots 0 and 5 are only initialised.
    String[] fields = new String[6];

    counters[0] = 0;
    do {
      fields[counters[0]] = new String();
      counters[0]++;
    } while (counters[0] <= 5);

    text = new String("");

    if (RecordStoreUtil.getNextRecordId(recordStore = RecordStoreUtil.openStore(storePrefix + "data_")) != 1) {
      text = new String(RecordStoreUtil.readRecord(recordStore, 1));

      RecordStoreUtil.closeStore(recordStore);

      // itemCount has to match the count used when the data was saved, since it decides how many
      // records are parsed out of the text.
      collectEntries(countryIndex);

      for (int party = 1; itemCount >= party; party++) {
        for (int policy = 1; 33 >= policy; policy++) {
          for (int field = 1; 4 >= field; field++) {
            fields[field] = "";

            // Collects characters up to the next '-'. The do-while appends the character at
            // position before testing the next one: on 0-1-None-40- the first field reads 0, the
            // loop stops because position 1 holds '-', and the step below moves position on to 2.
            do {
              if (StringUtil.charAt(text, position) != '-') {
                fields[field] = fields[field] + (char) StringUtil.charAt(text, position);
              }
              position++;
            } while (StringUtil.charAt(text, position) != '-');

            // Skips the separator so that the next field starts on its own first character.
            position++;
          }

          // Numbers go through StringUtil.parseInt; the comment field is stored as text.
          policies[(party - 1) * 33 + policy].party = StringUtil.parseInt(fields[1]);
          policies[(party - 1) * 33 + policy].country = StringUtil.parseInt(fields[2]);
          policies[(party - 1) * 33 + policy].comment = fields[3];
          policies[(party - 1) * 33 + policy].rating = StringUtil.parseInt(fields[4]);
        }
      }
    } else {
      RecordStoreUtil.closeStore(recordStore);
      saveData();
    }

    text = new String("");

    FrameTimer.collectGarbage();
  }

  /**
   * Restores the built-in parties in slots 0 to 17 with country ids 0 to 2 and their colours,
   * fills policy titles 1 to 33, and then resets every policy record of the current country to
   * comment None and rating 0. mainLoop runs it before the loads, and runCountryMenu runs it again
   * for a newly added country before saving.
   */
  private static void initData() {
    partyList[0].name = "Labour Party";
    partyList[0].countryId = 0;
    partyList[0].red = 255;
    partyList[0].green = 0;
    partyList[0].blue = 0;

    partyList[1].name = "National Party";
    partyList[1].countryId = 0;
    partyList[1].red = 0;
    partyList[1].green = 0;
    partyList[1].blue = 255;

    partyList[2].name = "New Zealand First";
    partyList[2].countryId = 0;
    partyList[2].red = 0;
    partyList[2].green = 0;
    partyList[2].blue = 0;

    partyList[3].name = "Green Party";
    partyList[3].countryId = 0;
    partyList[3].red = 0;
    partyList[3].green = 255;
    partyList[3].blue = 0;

    partyList[4].name = "Maori Party";
    partyList[4].countryId = 0;
    partyList[4].red = 127;
    partyList[4].green = 54;
    partyList[4].blue = 24;

    partyList[5].name = "United Future";
    partyList[5].countryId = 0;
    partyList[5].red = 255;
    partyList[5].green = 0;
    partyList[5].blue = 255;

    partyList[6].name = "ACT";
    partyList[6].countryId = 0;
    partyList[6].red = 255;
    partyList[6].green = 255;
    partyList[6].blue = 0;

    partyList[7].name = "Bloc Quebecois";
    partyList[7].countryId = 1;
    partyList[7].red = 0;
    partyList[7].green = 54;
    partyList[7].blue = 114;

    partyList[8].name = "Conservative Party of Canada";
    partyList[8].countryId = 1;
    partyList[8].red = 0;
    partyList[8].green = 54;
    partyList[8].blue = 114;

    partyList[9].name = "Liberal Party of Canada";
    partyList[9].countryId = 1;
    partyList[9].red = 255;
    partyList[9].green = 0;
    partyList[9].blue = 0;

    partyList[10].name = "New Democratic Party";
    partyList[10].countryId = 1;
    partyList[10].red = 250;
    partyList[10].green = 137;
    partyList[10].blue = 114;

    partyList[11].name = "Green Party of Canada";
    partyList[11].countryId = 1;
    partyList[11].red = 66;
    partyList[11].green = 171;
    partyList[11].blue = 72;

    partyList[12].name = "Democratic Party";
    partyList[12].countryId = 2;
    partyList[12].red = 20;
    partyList[12].green = 4;
    partyList[12].blue = 200;

    partyList[13].name = "Republican Party";
    partyList[13].countryId = 2;
    partyList[13].red = 255;
    partyList[13].green = 0;
    partyList[13].blue = 0;

    partyList[14].name = "Libertarian Party";
    partyList[14].countryId = 2;
    partyList[14].red = 244;
    partyList[14].green = 200;
    partyList[14].blue = 95;

    partyList[15].name = "Constitution Party ";
    partyList[15].countryId = 2;
    partyList[15].red = 19;
    partyList[15].green = 52;
    partyList[15].blue = 86;

    partyList[16].name = "Green Party";
    partyList[16].countryId = 2;
    partyList[16].red = 0;
    partyList[16].green = 255;
    partyList[16].blue = 0;

    partyList[17].name = "Progressive";
    partyList[17].countryId = 0;
    partyList[17].red = 100;
    partyList[17].green = 100;
    partyList[17].blue = 0;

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

    // itemCount depends on countryIndex, so this must run before the policy loop that uses it.
    collectEntries(countryIndex);

    for (int party = 1; itemCount >= party; party++) {
      for (int policy = 1; 33 >= policy; policy++) {
        // The stored party index is 0-based, so partyNames[record.party] names it in
        // buildReviewText and exportReport.
        policies[(party - 1) * 33 + policy].party = party - 1;

        policies[(party - 1) * 33 + policy].country = countryIndex;

        policies[(party - 1) * 33 + policy].comment = "None";

        policies[(party - 1) * 33 + policy].rating = 0;
      }
    }
  }

  /**
   * Edits one policy record in two steps, a text box for the comment and then a gauge for the
   * rating. Both party and policy are 1-based. Each step waits for any command and stores the
   * value shown whichever command ended it, and the canvas is made current again at the end.
   */
  private static void editPolicy(int policy, int party) {
    try {
      (MidletHost.form = new Form(new String())).setCommandListener(MidletHost.instance);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;

      collectEntries(countryIndex);

      String title = new String("" + partyNames[party - 1] + ": " + policyNames[policy]);

      // The comment box opens with the stored text and accepts up to 500 characters.
      MidletHost.textBox = new TextBox(title, policies[(party - 1) * 33 + policy].comment, 500, TextField.ANY);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.textBox);
      MidletHost.currentScreen = MidletHost.textBox;
      MidletHost.textBox.setCommandListener(MidletHost.instance);

      Command okCommand = new Command("OK", Command.SCREEN, 1);
      MidletHost.currentScreen.addCommand(okCommand);

      Command backCommand = new Command("Back", Command.SCREEN, 2);
      MidletHost.currentScreen.addCommand(backCommand);

      Command received;
      do {
        Thread.sleep(100);
        received = MidletHost.lastCommand;
        MidletHost.lastCommand = null;
      } while (received == null);

      policies[(party - 1) * 33 + policy].comment = MidletHost.textBox.getString();

      MidletHost.currentScreen.removeCommand(backCommand);
      MidletHost.currentScreen.removeCommand(okCommand);

      (MidletHost.form = new Form(new String())).setCommandListener(MidletHost.instance);

      // ValuePicker.appendGauge returns a handle that getGaugeValue reads back once a command
      // arrives; the stored rating is passed as its last argument.
      int ratingInput = ValuePicker.appendGauge("Percentage Rating:", -1, 100, policies[(party - 1) * 33 + policy].rating);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;

      Command ratingOkCommand = new Command("OK", Command.SCREEN, 1);
      MidletHost.currentScreen.addCommand(ratingOkCommand);

      Command ratingBackCommand = new Command("Back", Command.SCREEN, 2);
      MidletHost.currentScreen.addCommand(ratingBackCommand);

      Command ratingReceived;
      do {
        Thread.sleep(100);
        ratingReceived = MidletHost.lastCommand;
        MidletHost.lastCommand = null;
      } while (ratingReceived == null);

      policies[(party - 1) * 33 + policy].rating = ValuePicker.getGaugeValue(ratingInput);

      MidletHost.currentScreen.removeCommand(ratingBackCommand);
      MidletHost.currentScreen.removeCommand(ratingOkCommand);

      // Returns to the canvas, so the next menu screen can draw on it.
      Display.getDisplay(MidletHost.instance).setCurrent(instance);
      MidletHost.currentScreen = instance;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Mean rating of one 0-based party over policies 1 to 33, with that party's records starting at
   * party * 33 + 1. Integer division truncates, so ratings summing to 1000 give 30, and the
   * divisor is always 33.
   */
  private static int averageRating(int party) {
    int total = 0;
    int count = 0;

    for (int policy = 1; 33 >= policy; policy++) {
      total += policies[party * 33 + policy].rating;
      count++;
    }

    return total / count;
  }

  /**
   * Writes partySeats back into partyList, the reverse of the copy that collectEntries makes.
   * seatMenu calls it when leaving, so edited seats survive the next collectEntries.
   */
  private static void assignPartyScores(int country) {
    int scoreIndex = 0;
    loopIndex = 0;
    while (entryCount >= loopIndex) {
      // Only named parties of the given country consume a score. Scores are handed out in array
      // order, so partySeats must be ordered the same way.
      if (partyList[loopIndex].countryId == country & partyList[loopIndex].name.compareTo("") != 0) {
        partyList[loopIndex].seats = partySeats[scoreIndex];
        scoreIndex++;
      }
      loopIndex++;
    }
  }

  /**
   * Lets the user tick coalition members for coalition 1 or 2 and stores the order in
   * allocation[coalition]: ticked parties first, then -1, then the rest. Only the Done command
   * ends the wait; any other command is read and ignored. The method ends with an empty form
   * current, and mainLoop makes the canvas current again before drawing.
   */
  private static void formCoalition(int coalition) {
    try {
      // Room for 21 entries, the width of one allocation row.
      int[] unselected = new int[21];
      int[] itemIndexes = new int[21];

      collectEntries(countryIndex);

      (MidletHost.form = new Form(new String())).setCommandListener(MidletHost.instance);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;

      // The list allows multiple selection, so any number of parties can join the coalition.
      MidletHost.list = new List("Form: Coalition " + coalition, List.MULTIPLE);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
      MidletHost.currentScreen = MidletHost.list;
      MidletHost.list.setCommandListener(MidletHost.instance);

      for (int party = 0; itemCount - 1 >= party; party++) {
        // The positions that append returns are kept, so the check below asks isSelected about the
        // right element.
        itemIndexes[party] = MidletHost.list.append(partyNames[party] + ' ', null);
      }

      Command doneCommand = new Command("Done", Command.OK, 1);
      MidletHost.currentScreen.addCommand(doneCommand);
      Thread.sleep(100);

      Command received;
      do {
        Thread.sleep(100);
        received = MidletHost.lastCommand;
        MidletHost.lastCommand = null;
        lastCommand = received;
      } while (received != doneCommand);

      int slot = 0;
      int unselectedCount = 0;
      // The loop runs to itemCount inclusive, one past the appended items. For that extra entry
      // itemIndexes holds 0, so it mirrors the first item's selection.
      for (int party = 0; itemCount >= party; party++) {
        if (MidletHost.list.isSelected(itemIndexes[party])) {
          // With four parties and parties 1 and 3 ticked, the row begins 1, 3, -1, 0, 2.
          allocation[coalition][slot] = party;
          slot++;
        } else {
          unselected[unselectedCount] = party;
          unselectedCount++;
        }
      }

      // -1 separates the chosen members from the remaining parties
      allocation[coalition][slot] = -1;
      slot++;
      for (int i = 0; unselectedCount + 1 >= i; i++) {
        int party = unselected[i];
        allocation[coalition][slot] = party;
        slot++;
      }

      (MidletHost.form = new Form(new String())).setCommandListener(MidletHost.instance);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

    // Seat editor: lets the user change each party's seats and the total seat count.
    private static int seatMenu() {
        try {
            // Menu index handed back: the index chosen past the Seats row, or -1 for Exit.
            int result = 0;

            // Only labels[1] to labels[itemCount] are used, so this screen lists at most 10
            // parties.
            String[] labels = new String[11];
            counters[0] = 0;
            do {
                labels[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 10);

            int preselected = 0;
            Display.getDisplay(MidletHost.instance).setCurrent(instance);

            MidletHost.currentScreen = instance;

            collectEntries(countryIndex);

            for (int i = 1; i <= itemCount; ++i) {
                // Each label is the shortened party name followed by a space and its seat count.
                labels[i] = truncateLabel(partyNames[i - 1]) + " " + partySeats[i - 1];
            }

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
            gameAction = 0;
            TextRenderer.init(2);
            TextRenderer.setFont(0);
            TextRenderer.loadFont("Verdana_11");
            TextRenderer.setFont(1);
            TextRenderer.loadFont("Verdana_11w");

            Menu.init();
            Menu.setCursorImage("/cursor2.png");
            // Room for the list: the screen height less two and a half heights of the bottom
            // border. A 320-pixel screen with a 40-pixel border leaves 320 - 80 - 20 = 220.
            int listHeight = screenImage.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            // The list is 170 pixels wide, with its left edge 80 pixels left of the centre, and it
            // begins 24 pixels below the border height plus offsetY.
            Menu.setBounds(screenImage.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                    listHeight - Image.createImage("/blake_bott.png").getHeight());
            Menu.setHighlight(0, 1);

            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            // Menu order: parties at 0 to itemCount - 1, then Seats at itemCount, followed by Set
            // Coalition 1, Set Coalition 2, All Parties and Exit at itemCount + 1 to itemCount +
            // 4.
            for (int i = 1; i <= itemCount; ++i) {
                Menu.addItem("/book1.png", labels[i]);
            }
            Menu.addItem("/book1.png", "Seats : " + totalSeats);
            Menu.addItem("/book1.png", "Set Coalition 1");
            Menu.addItem("/book1.png", "Set Coalition 2");
            Menu.addItem("/book1.png", "All Parties");
            Menu.addItem("/book2.png", "Exit");

            if (preselected != 0) {
                for (int i = 1; i <= preselected; ++i) {
                    Menu.moveDown();
                }
            }

            Menu.paint();
            graphics.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
            selectTitleFont();
            instance.repaint();
            instance.serviceRepaints();
            boolean done = false;
            Thread.sleep(100L);

            // Added while the canvas is current, so the canvas's addCommand override records it
            // and the right soft key also counts as Back.
            backCommand = new Command("Back", Command.OK, 1);
            MidletHost.currentScreen.addCommand(backCommand);

            do {
                int heldKey = MainCanvas.heldKey;
                // The held key is read on every pass, so holding up or down keeps moving the
                // cursor, one step per pass plus the 100 ms pause after each move.
                gameAction = heldKey != 0 ? instance.getGameAction(heldKey) : 0;

                int pressedKey = lastKeyCode;
                // lastKeyCode is cleared once it is read, so a press fires only once.
                // MidletHost.lastCommand is cleared the same way below.
                lastKeyCode = 0;
                int pressedAction = pressedKey != 0 ? instance.getGameAction(pressedKey) : 0;

                Command command = MidletHost.lastCommand;
                MidletHost.lastCommand = null;
                currentCommand = command;
                // Each pass waits like the other menus, so a held left or right steps at a set
                // rate and the key fields are read afresh.
                Thread.sleep(50L);

                if (gameAction == DOWN) {
                    Menu.moveDown();
                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (gameAction == UP) {
                    Menu.moveUp();
                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                // Right: raise the selected party's seats, or the total on the "Seats" item.
                if ((gameAction == RIGHT) & (Menu.getSelectedIndex() < itemCount + 1)) {
                    if (Menu.getSelectedIndex() != itemCount) {
                        // A party's seats stop at 101: a value of 100 can still rise once.
                        if (partySeats[Menu.getSelectedIndex()] < 101) {
                            partySeats[Menu.getSelectedIndex()] = partySeats[Menu.getSelectedIndex()] + 1;
                        }
                    } else {
                        totalSeats++;
                    }
                    // The list is rebuilt so that it shows the new numbers. The cursor is restored
                    // by moving down selected times from the top, for example three moves for the
                    // fourth row.
                    int selected = Menu.getSelectedIndex();
                    Menu.paintBuffer();
                    Menu.init();
                    Menu.setBounds(screenImage.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                            listHeight - Image.createImage("/blake_bott.png").getHeight());
                    Menu.setHighlight(0, 1);

                    for (int i = 1; i <= itemCount; ++i) {
                        labels[i] = truncateLabel(partyNames[i - 1]) + " " + partySeats[i - 1];
                    }

                    for (int i = 1; i <= itemCount; ++i) {
                        Menu.addItem("/book1.png", labels[i]);
                    }
                    Menu.addItem("/book1.png", "Seats : " + totalSeats);
                    Menu.addItem("/book1.png", "Set Coalition 1");
                    Menu.addItem("/book1.png", "Set Coalition 2");
                    Menu.addItem("/book1.png", "All Parties");
                    Menu.addItem("/book2.png", "Exit");

                    if (selected != 0) {
                        for (int i = 1; i <= selected; ++i) {
                            Menu.moveDown();
                        }
                    }

                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                }

                // Left: lower the selected party's seats, or the total on the "Seats" item.
                if ((gameAction == LEFT) & (Menu.getSelectedIndex() < itemCount + 1)) {
                    if (Menu.getSelectedIndex() != itemCount) {
                        // A party's seats never drop below 0.
                        if (partySeats[Menu.getSelectedIndex()] > 0) {
                            partySeats[Menu.getSelectedIndex()] = partySeats[Menu.getSelectedIndex()] - 1;
                        }
                    } else if (totalSeats > 0) {
                        totalSeats--;
                    }
                    int selected = Menu.getSelectedIndex();
                    Menu.paintBuffer();
                    Menu.init();
                    Menu.setBounds(screenImage.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                            listHeight - Image.createImage("/blake_bott.png").getHeight());
                    Menu.setHighlight(0, 1);

                    for (int i = 1; i <= itemCount; ++i) {
                        labels[i] = truncateLabel(partyNames[i - 1]) + " " + partySeats[i - 1];
                    }

                    for (int i = 1; i <= itemCount; ++i) {
                        Menu.addItem("/book1.png", labels[i]);
                    }
                    Menu.addItem("/book1.png", "Seats : " + totalSeats);
                    Menu.addItem("/book1.png", "Set Coalition 1");
                    Menu.addItem("/book1.png", "Set Coalition 2");
                    Menu.addItem("/book1.png", "All Parties");
                    Menu.addItem("/book2.png", "Exit");

                    if (selected != 0) {
                        for (int i = 1; i <= selected; ++i) {
                            Menu.moveDown();
                        }
                    }

                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                }

                // FIRE and the soft "Back" command count the same.
                // Either one closes the editor only when the cursor is past the "Seats" item. On a
                // party or on "Seats", fire does nothing. The return value is the menu index:
                // itemCount+1 is "Set Coalition 1", +2 is "Set Coalition 2", +3 is "All
                // Parties", and -1 means "Exit".
                if (((pressedAction == FIRE) | (currentCommand == backCommand)) & (Menu.getSelectedIndex() > itemCount)) {
                    assignPartyScores(countryIndex);
                    // "Exit" is the fifth item after the party list.
                    if (Menu.getSelectedIndex() == itemCount + 4) {
                        result = -1;
                    } else {
                        result = Menu.getSelectedIndex();
                    }

                    done = true;
                    gameAction = 0;
                }
            } while (!done);

            Menu.paintBuffer();
            instance.repaint();
            instance.serviceRepaints();
            MidletHost.currentScreen.removeCommand(backCommand);
            return result;
        } catch (Throwable thrown) {
            // rethrow passes on checked exceptions, such as InterruptedException from sleep or
            // IOException from createImage, without declaring them.
            throw rethrow(thrown);
        }
    }

    // Writes the seats and coalition orders to the store when it reports 1, otherwise reads them back.
    private static void loadSeats() {
        RecordStore store = rs = RecordStoreUtil.openStore(storePrefix + "percentages_");
        int status = RecordStoreUtil.getNextRecordId(store);

        if (status == 1) {
            collectEntries(countryIndex);

            RecordStoreUtil.deleteStore(storePrefix + "percentages_");
            RecordStoreUtil.addRecord(rs, String.valueOf(totalSeats));
            // Seats of every partyList slot 0 to entryCount, not only the current country's,
            // stored as records 2 to entryCount + 2.
            for (int index = 0; index <= entryCount; ++index) {
                RecordStoreUtil.addRecord(rs, String.valueOf(partyList[index].seats));
            }

            // All four allocation rows, each with itemCount + 1 values. With entryCount 18 and
            // itemCount 7 the store ends with 1 + 19 + 32 = 52 records.
            for (int row = 0; row <= 3; ++row) {
                for (int index = 0; index <= itemCount; ++index) {
                    RecordStoreUtil.addRecord(rs, String.valueOf(allocation[row][index]));
                }
            }

            RecordStoreUtil.closeStore(rs);
            return;
        }

        // The read branch does not call collectEntries, so itemCount must still hold the value
        // that was used when these records were written.
        totalSeats = StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 1));
        int recordId = 2;
        for (int index = 0; index <= entryCount; ++index) {
            partyList[index].seats = StringUtil.parseInt(RecordStoreUtil.readRecord(rs, recordId));
            recordId++;
        }

        for (int row = 0; row <= 3; ++row) {
            for (int index = 0; index <= itemCount; ++index) {
                int value = StringUtil.parseInt(RecordStoreUtil.readRecord(rs, recordId));
                allocation[row][index] = value;
                recordId++;
            }
        }

        RecordStoreUtil.closeStore(rs);
    }

    /**
     * Draws one rounded cell per seat, coloured by party, filling columns from top to bottom in
     * the order of allocation[row]; a row of -1 asks for the all-parties order. Cell height is the
     * screen height divided by side, the MathUtil.sqrt of totalSeats, and the cell width becomes
     * the screen width divided by side + 3. Colours come from parties and counts from partySeats,
     * so collectEntries(countryIndex) runs first.
     */
    private static void drawSeatChart(int row) {
        int[] seatsLeft = new int[21];
        int column = 0;
        int line = 0;

        collectEntries(countryIndex);

        int seats = totalSeats;
        int side = MathUtil.sqrt(MathUtil.toFixed(seats));
        int width = screenImage.getWidth();
        int divisor = side + MathUtil.toFixed(1);
        int cellW = MathUtil.div(MathUtil.toFixed(width), divisor);
        int cellH = MathUtil.div(MathUtil.toFixed(screenImage.getHeight()), side);
        int slot = 0;
        // Counts the cells drawn for the current party, starting at 1.
        int repeatCount = 1;

        // Row 0 is overwritten here with the order 0,1,2,... In this case itemCount is
        // lowered by 2 for the copy below.
        if (row == -1) {
            row = 0;
            for (int i = 0; i <= itemCount; ++i) {
                allocation[0][i] = i;
            }

            itemCount -= 2;
        }

        for (int i = 0; i <= itemCount; ++i) {
            seatsLeft[i] = partySeats[i];
        }

        // row is never -1 by this point, so this block runs every time: the cell width is
        // recomputed with side + 3, and itemCount rises by 2, which cancels the lowering above for
        // the all-parties chart and adds two slots to the walk for a coalition row.
        if (row != -1) {
            int wideWidth = screenImage.getWidth();
            int wideDivisor = side + MathUtil.toFixed(3);
            cellW = MathUtil.div(MathUtil.toFixed(wideWidth), wideDivisor);

            itemCount += 2;
        }

        do {
            int party;
            // -1 in the order list starts a new column.
            if ((party = allocation[row][slot]) == -1) {
                line = 0;
                if (column * MathUtil.toInt(cellW) <= screenImage.getWidth()) {
                    column++;
                }
                slot++;
                party = allocation[row][slot];
            }
            // A cell is drawn only while the slot is within itemCount + 1 and the party has seats.
            if ((slot <= itemCount + 1) & (seatsLeft[party] != 0)) {
                graphics.setColor(parties[party].red, parties[party].green, parties[party].blue);
                graphics.fillRoundRect(column * MathUtil.toInt(cellW), line * MathUtil.toInt(cellH), MathUtil.toInt(cellW), MathUtil.toInt(cellH), 3, 3);

                graphics.setColor(0, 0, 0);
                graphics.drawRoundRect(column * MathUtil.toInt(cellW), line * MathUtil.toInt(cellH), MathUtil.toInt(cellW), MathUtil.toInt(cellH), 3, 3);

                // seatsLeft is compared, never decremented. For a party with 3 seats repeatCount
                // reads 1, 2 and 3 on successive cells; on the third cell the slot moves on and
                // the counter restarts at 1 for the next party.
                if (seatsLeft[party] <= repeatCount) {
                    repeatCount = 0;
                    slot++;
                }
                repeatCount++;
                line++;

                // When the next cell would start below the last full row, drawing restarts at the
                // top of the next column. Columns stop advancing once their left edge would pass
                // the screen width.
                int y = line * MathUtil.toInt(cellH);
                int limit = MathUtil.toFixed(screenImage.getHeight()) - cellH;
                if (MathUtil.toFixed(y) > limit) {
                    line = 0;
                    if (column * MathUtil.toInt(cellW) <= screenImage.getWidth()) {
                        column++;
                    }
                }
            } else if (seatsLeft[party] == 0) {
                // A party with no seats is stepped over without drawing.
                slot++;
            }
        } while (slot < itemCount);

        // Leaves black selected for the legend drawn afterwards.
        graphics.setColor(0, 0, 0);
    }

    /**
     * Party picker. startItem puts the cursor on that item first. The result is the chosen party
     * index, or -1 for "Exit", which sits at index itemCount. Only FIRE ends the loop, and
     * there is no Back command here.
     */
    private static int chooseParty(int startItem) {
        try {
            int partyIndex = 0;

            // Only labels 1 to itemCount are used, so at most 10 parties fit on this screen.
            String[] buttonLabels = new String[11];
            counters[0] = 0;
            do {
                buttonLabels[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 10);

            Display.getDisplay(MidletHost.instance).setCurrent(instance);

            MidletHost.currentScreen = instance;

            collectEntries(countryIndex);

            for (int i = 1; i <= itemCount; ++i) {
                buttonLabels[i] = truncateLabel(partyNames[i - 1]);
            }

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());

            gameAction = 0;
            TextRenderer.init(2);
            TextRenderer.setFont(0);
            TextRenderer.loadFont("Verdana_11");
            TextRenderer.setFont(1);
            TextRenderer.loadFont("Verdana_11w");
            Menu.init();
            Menu.setCursorImage("/cursor2.png");

            int listHeight = screenImage.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            Menu.setBounds(screenImage.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                    listHeight - Image.createImage("/blake_bott.png").getHeight());
            Menu.setHighlight(0, 1);

            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            for (int i = 1; i <= itemCount; ++i) {
                Menu.addItem("/book1.png", buttonLabels[i]);
            }
            // Exit sits right after the parties, at index itemCount.
            Menu.addItem("/book2.png", "Exit");

            // startItem 1 opens on the second party, and 0 leaves the first one highlighted.
            for (int i = 0; i <= startItem - 1; ++i) {
                Menu.moveDown();
            }

            Menu.paint();
            graphics.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
            selectTitleFont();
            instance.repaint();
            instance.serviceRepaints();
            boolean done = false;

            Thread.sleep(100L);

            do {
                int heldKey = MainCanvas.heldKey;
                gameAction = heldKey != 0 ? instance.getGameAction(heldKey) : 0;

                Thread.sleep(50L);
                int pressedKey = lastKeyCode;
                lastKeyCode = 0;
                // FIRE is taken from the one-shot key so that one press selects once, while
                // movement uses the held key.
                int pressedAction = pressedKey != 0 ? instance.getGameAction(pressedKey) : 0;

                if (gameAction == DOWN) {
                    Menu.moveDown();
                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (gameAction == UP) {
                    Menu.moveUp();
                    Menu.paint();
                    graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (pressedAction == FIRE) {
                    // The item after the parties is "Exit".
                    if (Menu.getSelectedIndex() == itemCount) {
                        partyIndex = -1;
                    } else {
                        partyIndex = Menu.getSelectedIndex();
                    }

                    done = true;
                    gameAction = 0;
                }
            } while (!done);

            Menu.paintBuffer();
            instance.repaint();
            instance.serviceRepaints();
            return partyIndex;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws a centred title and, for showPercentages 1 or 3, a legend of colour swatches and party
     * names; 3 adds each party's share and seat count, and 2 draws only the title. Each text is
     * drawn twice, dark and then light one pixel across, which gives a shadowed look.
     */
    private static void drawPartyLabels(String label, int showPercentages) {
        int percent = 0;

        collectEntries(countryIndex);

        // The line height and the widest name are measured with the font already set, before the
        // bold and plain fonts below replace it.
        int lineHeight = graphics.getFont().getHeight();
        int labelX = (screenImage.getWidth() - graphics.getFont().stringWidth(label)) / 2;
        int maxNameWidth = 0;

        nameIndex = 0;
        while (nameIndex <= itemCount - 1) {
            String name = partyNames[nameIndex];
            if (graphics.getFont().stringWidth(name) > maxNameWidth) {
                String widest = partyNames[nameIndex];
                maxNameWidth = graphics.getFont().stringWidth(widest);
            }
            nameIndex++;
        }

        int top = 1 * graphics.getFont().getHeight();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // Centres the widest name and moves the list 7 pixels right, leaving room for the swatch
        // that sits 15 pixels left of it.
        int listX = (screenImage.getWidth() - maxNameWidth) / 2 + 7;

        graphics.setColor(0, 0, 0);
        graphics.drawString(label, labelX, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(200, 200, 200);
        graphics.drawString(label, labelX + 1, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if ((showPercentages == 1) | (showPercentages == 3)) {
            rowIndex = 0;
            while (rowIndex <= itemCount - 1) {
                // Rows start one line down, below the title, and top adds one more line on top of
                // that.
                int rowY = lineHeight * rowIndex + lineHeight;
                if (showPercentages == 3) {
                    // Integer percent of the seat total: 37 seats of 120 give 3700 / 120 = 30. The
                    // seat screens reach this only when totalSeats is above 0.
                    percent = MathUtil.toInt(MathUtil.toFixed(partySeats[rowIndex] * 100 / totalSeats));
                }
                String suffix;
                if (showPercentages == 3) {
                    suffix = new String(" " + percent + "% (" + partySeats[rowIndex] + ") ");
                } else {
                    suffix = new String("");
                }
                graphics.setColor(parties[rowIndex].red, parties[rowIndex].green, parties[rowIndex].blue);
                graphics.fillRect(listX - 15, top + rowY, 10, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(listX - 15, top + rowY, 10, 10);
                graphics.drawString(partyNames[rowIndex] + suffix, listX, top + rowY, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(200, 200, 200);
                graphics.drawString(partyNames[rowIndex] + suffix, listX + 1, top + rowY + 1, Graphics.TOP | Graphics.LEFT);
                rowIndex++;
            }
        }
    }

	/**
	 * Draws one bar per party from its average over all policies.
	 */
	private static void drawAverageGraph()
	{
		int height=graphics.getFont().getHeight()+2;
		// Pixels per rating point: the area below the header, less 10, divided by 100 in integers
		// and held as a MathUtil fixed value. A 320-pixel screen with a 14-pixel font gives (310 -
		// 16) / 100 = 2.
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		applyTheme(theme);
		// itemCount must be above zero here, or this division throws; e.g. a 240-pixel-wide
		// screen and 4 parties give 60-pixel bars.
		barWidth=screenImage.getWidth() / itemCount;
		barHeight=screenImage.getHeight()-height;

		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the bar graphs.
		partyIndex=0;
		while (itemCount-1>=partyIndex)
		{
			int barTop=screenImage.getHeight()-height;
			int scaled=
				MathUtil.multiply(
						barsHeight,
						MathUtil.toFixed(averageRating(partyIndex)));
			// Bars rise from the baseline above the header strip. With the numbers above and an
			// average of 50, the top is 304 - 100 - 1 = 203, and the fill runs down barHeight
			// pixels from there.
			barTop=MathUtil.toFixed(barTop)-scaled-
				MathUtil.toFixed(1);
			// Bars are placed side by side, barWidth apart, in collected order.
			barX=partyIndex*barWidth;

			graphics.setColor(parties[partyIndex].red,
					parties[partyIndex].green,
					parties[partyIndex].blue);
			graphics.fillRect(
					barX,MathUtil.toInt(barTop),
					barWidth,
					barHeight);
			graphics.setColor(0,0,0);
			graphics.drawRect(
					barX,MathUtil.toInt(barTop),
					barWidth,
					barHeight);
			partyIndex++;
		}
	}

	/**
	 * Draws one bar per party for the given policy.
	 */
	private static void drawPolicyGraph(int policy)
	{
		int height=graphics.getFont().getHeight()+2;
		// Same scale as drawAverageGraph: rating points times barsHeight give the bar height.
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		applyTheme(theme);
		// itemCount must be above zero here, as in drawAverageGraph.
		barWidth=screenImage.getWidth() / itemCount;
		barHeight=screenImage.getHeight()-height;

		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the bar graphs.
		partyIndex=0;
		while (itemCount-1>=partyIndex)
		{
			barX=partyIndex*barWidth;
			int barTop=screenImage.getHeight()-height;
			// partyIndex is 0-based here, so that party's records start at partyIndex * 33 + 1.
			int scaled=
				MathUtil.multiply(
						barsHeight,
						MathUtil.toFixed(policies[(partyIndex*33)+policy].rating));
			barTop=MathUtil.toFixed(barTop)-scaled-
				MathUtil.toFixed(1);

			graphics.setColor(parties[partyIndex].red,
					parties[partyIndex].green,
					parties[partyIndex].blue);
			graphics.fillRect(
					barX,MathUtil.toInt(barTop),
					barWidth,
					barHeight);
			graphics.setColor(0,0,0);
			graphics.drawRect(
					barX,MathUtil.toInt(barTop),
					barWidth,
					barHeight);
			partyIndex++;
		}
	}

	/**
	 * Draws all parties for each policy from first to last.
	 */
	private static void drawAllPartiesGraph(int index,int first, int last)
	{
		// Width of each label strip and each bar. With a 240-pixel screen, 4 parties and policies
		// 1 to 10 it is 240 * 3 / (4 * 9) = 20; when first equals last it stays 0.
		int columnWidth=0;
		int height=graphics.getFont().getHeight()+2;
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		applyTheme(theme);
		barWidth=screenImage.getWidth() / itemCount;
		barHeight=screenImage.getHeight()-height;

		if (last-first>0)
			columnWidth=MathUtil.toInt(
					MathUtil.toFixed(screenImage.getWidth()*3/(itemCount*(last-first))));
		int fontHeight=
			graphics.getFont().getHeight();

		// Drawing starts one pixel in, inside the frame drawn below.
		barX = 1;

		//Clear the screen.
		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the graph.
		for (int policy=first;last>=policy;policy++)
		{
			barWidth=columnWidth;
			barHeight=screenImage.getHeight();
			// Titles past policy 33 are empty, so a window that scrolls past the last policy stops
			// there.
			String label=new String(truncateLabel(policyNames[policy]));

			//Stop at the first empty policy.
			if (label.compareTo("")==0)
				return;

			//Clear the string area.
			graphics.setColor(64,64,64);
			graphics.fillRect(
					barX,height,
					barWidth,screenImage.getHeight());

			//Draw the string.
			if (columnWidth>
				graphics.getFont().stringWidth(String.valueOf('g')))
			{
				// Letters are drawn one per line down the strip, and only when the strip is wider
				// than a 'g'.
				for (int i1=0;label.length()-1>=i1;i1++)
				{
					if (barX<screenImage.getWidth()
							& label.compareTo("")!=0)
					{
						graphics.setColor(0,0,0);
						// Each letter is centred in the strip using the width of 'W', so narrower
						// letters sit slightly left of centre.
						graphics.drawString(
								String.valueOf((char)StringUtil.charAt(label, i1)),
								barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2,
								height+(i1*fontHeight),
								Graphics.TOP|Graphics.LEFT);

						graphics.setColor(200,200,200);
						graphics.drawString(
								String.valueOf((char)StringUtil.charAt(label, i1)),
								barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2+1,
								height+(i1*fontHeight)+1,
								Graphics.TOP|Graphics.LEFT);
					}
				}
			}

			//Adjust the x position.
			barX+=barWidth;
			partyIndex=0;
			// Bars stop at the screen's right edge even if parties remain for this policy.
			while (itemCount-1>=partyIndex && barX<screenImage.getWidth())
			{
				int barTop=screenImage.getHeight()-height;
				int scaled=
					MathUtil.multiply(
							barsHeight,
							MathUtil.toFixed(policies[(partyIndex*33)+policy].rating));
				barTop=MathUtil.toFixed(barTop)-scaled-
					MathUtil.toFixed(1);

				// Each bar is filled from its top for the screen height less 10 pixels, reaching
				// past the bottom edge.
				barHeight=screenImage.getHeight()-10;
				graphics.setColor(parties[partyIndex].red,
						parties[partyIndex].green,
						parties[partyIndex].blue);
				graphics.fillRect(
						barX,MathUtil.toInt(barTop),
						barWidth,
						barHeight);
				//Draw an outline if the bar width is >4
				if (barWidth>4)
				{
					graphics.setColor(0,0,0);
					graphics.drawRect(
							barX,MathUtil.toInt(barTop),
							barWidth,
							barHeight);
				}

				//Adjust the x position.
				barX+=barWidth;
				partyIndex++;
			}
		}
	}

	/**
	 * Draws one party for each policy from first to last, under a title.
	 */
	private static void drawPartyGraph(String title,int party,int index, int first, int last)
	{
		// Column width uses the same formula as drawAllPartiesGraph, including itemCount, and is
		// then raised to at least 1.
		int columnWidth=0;
		applyTheme(theme);

		int height=graphics.getFont().getHeight()+2;
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		if (last-first>0)
			columnWidth=MathUtil.toInt(
					MathUtil.toFixed(screenImage.getWidth()*3/(itemCount*(last-first))));

		//Ensure the bar width is at least 1.
		if (columnWidth<1)
			columnWidth=1;

		//Ensure there are values
		//before painting.
		if (columnWidth<1)
		{
			first=1;
			columnWidth=1;
			last=33;
		}
		int fontHeight=
			graphics.getFont().getHeight();
		barX = 1;

		barHeight=screenImage.getHeight()-height;

		//Clear the screen.
		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the title.
		int titleX=(screenImage.getWidth()-
				graphics.getFont().stringWidth(title))/2;
		// The title is centred with the current font, then drawn again one pixel right in light
		// grey.
		graphics.setColor(0,0,0);
		graphics.drawString(
				title,titleX,0,
				Graphics.TOP|Graphics.LEFT);

		graphics.setColor(200,200,200);
		graphics.drawString(
				title,titleX+1,0,
				Graphics.TOP|Graphics.LEFT);

		//Draw the graph.
		for (int policy=first;last>=policy;policy++)
		{
			barWidth=columnWidth;
			barHeight=screenImage.getHeight()-10;
			// Empty titles are skipped instead of ending the loop, unlike in drawAllPartiesGraph.
			String label=new String(truncateLabel(policyNames[policy]));

			if (label.compareTo("")!=0)
			{
				//Clear the string area.
				graphics.setColor(64,64,64);
				graphics.fillRect(
						barX,height,
						barWidth,screenImage.getHeight());

				//Draw the string.
				if (columnWidth>
					graphics.getFont().stringWidth(String.valueOf('g')))
				{
					for (int i1=0;label.length()-1>=i1;i1++)
					{
						if (barX<screenImage.getWidth())
						{
							graphics.setColor(0,0,0);
							graphics.drawString(
									String.valueOf((char)StringUtil.charAt(label, i1)),
									barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2,
									height+(i1*fontHeight),
									Graphics.TOP|Graphics.LEFT);

							graphics.setColor(200,200,200);
							graphics.drawString(
									String.valueOf((char)StringUtil.charAt(label, i1)),
									barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2+1,
									height+(i1*fontHeight)+1,
									Graphics.TOP|Graphics.LEFT);
						}
					}
				}

				//Adjust the x position.
				barX+=barWidth;
				// The bar goes in the column after the label strip, and only if that column starts
				// on screen; each policy therefore takes two columns.
				if (barX<screenImage.getWidth())
				{
					int barTop=screenImage.getHeight()-height;
					// party is 0-based as chooseParty returns it, so its records start at party *
					// 33 + 1.
					int scaled=
						MathUtil.multiply(
								barsHeight,
								MathUtil.toFixed(policies[(party*33)+policy].rating));
					barTop=MathUtil.toFixed(barTop)-scaled-
						MathUtil.toFixed(1);

					graphics.setColor(parties[party].red,
							parties[party].green,
							parties[party].blue);
					graphics.fillRect(
							barX,MathUtil.toInt(barTop),
							barWidth,
							barHeight);
					//Draw an outline if the bar width is >4
					if (barWidth>4)
					{
						graphics.setColor(0,0,0);
						graphics.drawRect(
								barX,MathUtil.toInt(barTop),
								barWidth,
								barHeight);
					}
				}

				//Adjust x position.
				barX+=barWidth;
			}
		}
	}

	/**
	 * Shows the graph menu and returns the chosen item, or -1 for Exit.
	 */
	private static int showGraphMenu(int initialItem)
	{
		try
		{
			int choice=0;
			String[] labels = new String[11];
			counters[0]=0;
			do {
				labels[counters[0]] = new String();
				counters[0]++;
			}
			while (counters[0] <= 10);

			Display.getDisplay(MidletHost.instance).setCurrent(instance);
			MidletHost.currentScreen = instance;

			// Rows 0 to 3 become the graph kinds that mainLoop handles as selection 0 to 3, and
			// Exit is row 4.
			labels[1]="By Policy";
			labels[2]="By Party";
			labels[3]="All Parties";
			labels[4]="Overall Average";

			graphics.setColor(255,255,255);
			graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());

			action = 0;
			TextRenderer.init(2);
			TextRenderer.setFont(0);
			TextRenderer.loadFont("Verdana_11");
			TextRenderer.setFont(1);
			TextRenderer.loadFont("Verdana_11w");

			Menu.init();
			Menu.setCursorImage("/cursor2.png");

			menuTop=MathUtil.toInt(
					MathUtil.toFixed
					((screenImage.getHeight()-Image.createImage("/blake_bott.png").getHeight()-170)/2)
					);
			logoX=MathUtil.toInt(MathUtil.toFixed(
					(screenImage.getWidth()-Image.createImage("/blake_bott.png").getWidth())/2)
					);

			// A fixed list 125 pixels high and 170 wide, with its left edge 80 pixels left of the
			// centre.
			Menu.setBounds((screenImage.getWidth()/2)-10*8,Image.createImage("/blake_bott.png").getHeight()+menuTop,170,125);
			Menu.setHighlight(0,1);
			menuTop=MathUtil.toInt(
					MathUtil.toFixed
					((screenImage.getHeight()-Image.createImage("/blake_bott.png").getHeight()-170)/2)
					);
			logoX=MathUtil.toInt(
					MathUtil.toFixed
					(
						(screenImage.getWidth()-Image.createImage("/blake_bott.png").getWidth())/2
					)
					);

			for (int item=1; 4>=item;item++)
			{
				Menu.addItem("/book1.png",
						labels[item]);
			}

			Menu.addItem("/book2.png",
					"Exit");

			//Move the selection to the initial item.
			for (int item=0;initialItem-1>=item;item++)
				Menu.moveDown();

			Menu.paint();

			graphics.drawImage(Image.createImage("/blake_top.png"),
					logoX,0,Graphics.TOP|Graphics.LEFT);

			graphics.drawImage(Image.createImage("/blake_bott.png"),
					logoX,screenImage.getHeight()-Image.createImage("/blake_bott.png").getHeight(),
					Graphics.TOP|Graphics.LEFT);

			selectTitleFont();

			instance.repaint();
			instance.serviceRepaints();
			int done=0;
			Thread.sleep(100);
			do {
				int key = heldKey;
				action = key!=0 ? instance.getGameAction(key) : 0;

				//Sleep time.
				Thread.sleep(50);

				// lastKeyCode is read and cleared at once, so one press of fire is handled only
				// once.
				key = lastKeyCode;
				lastKeyCode = 0;
				int pressedAction = key!=0 ? instance.getGameAction(key) : 0;

				if (action==DOWN)
				{
					Menu.moveDown();
					Menu.paint();
					instance.repaint();
					instance.serviceRepaints();
					Thread.sleep(100);
				}

				if (action==UP)
				{
					Menu.moveUp();
					Menu.paint();
					instance.repaint();
					instance.serviceRepaints();
					Thread.sleep(100);
				}

				if (pressedAction==FIRE)
				{
					//The fifth item is Exit.
					if (Menu.getSelectedIndex()==4)
						choice=-1;
					else
						choice=Menu.getSelectedIndex();
					done=-1;
					action=0;
				}
			} while (done!=-1);

			Menu.paintBuffer();
			instance.repaint();
			instance.serviceRepaints();
			return choice;
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from sleeping and image loading are passed on through
			// rethrow, so this method declares none.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Waits until a key with a game action is pressed or the delay ends;
	 * returns -1 if a key was pressed.
	 */
	private static int waitForKey(int delay)
	{
		int result=0;
		// The times are cut to int; the difference below stays correct across a wrap, because int
		// subtraction wraps the same way.
		int start=(int) System.currentTimeMillis();
		int key;

		//Delay.
		do {
			key = lastKeyCode;
			// Cleared only once a key is read: clearing it on every pass of this busy loop
			// overwrote most presses made by the host's key thread before they were read.
			if (key!=0)
				lastKeyCode = 0;
			// action receives the raw key code here, not a game action.
			action=key;
		}
		// The delay is in tens of milliseconds, so 200 waits up to 2000 ms. The loop also ends
		// early once the key read maps to a game action.
		while ((key!=0 ? instance.getGameAction(key) : 0)==0 &
				(int) System.currentTimeMillis()-start
				<delay*10);

		if (action!=0)
			result=-1;
		return result;
	}

	/**
	 * Fills and shows the help text.
	 */
	private static void showHelp()
	{
		action = 0;

		TextRenderer.init(2);
		TextRenderer.setFont(1);
		TextRenderer.loadFont("Verdana_11");

		//Select the background cursor.
		Menu.setCursorImage("/curs.png");

		Menu.setHighlight(1,1);

		// A space and two carriage returns, the renderer's blank-line break, appended after each
		// heading.
		String spacer=" "+(char) 13;
		spacer=spacer+(char) 13;
		spacer=new String(spacer);

		// helpTexts[0] is not set here and keeps whatever was in it; the lines shown run from 0 to
		// 57.
		helpTexts[1]="Help: "+spacer;
		helpTexts[2]="Set Country: "+spacer;
		helpTexts[3]="Select one of the countries listed or select Add New."+spacer;
		helpTexts[4]="Add New Party:"+spacer;
		helpTexts[5]="Enter each party name and select a colour for each.";
		helpTexts[6]="Select Delete to delete a party.";
		helpTexts[7]="Select Add New to add a party.";
		helpTexts[8]="Select Edit to edit an existing party"+spacer;
		helpTexts[9]="Browse: "+spacer;
		helpTexts[10]="Used to browse Parties, their Policies and Rating.";
		helpTexts[11]="Select a part using the up and down arrows and press fire to view.";
		helpTexts[12]="Back will return you to the index."+spacer;
		helpTexts[13]="Record: "+spacer;
		helpTexts[14]="Used to record each Party`s Policies and Rating.";
		helpTexts[15]="Select a Party using the up and down arrows, then press fire to record data.";
		helpTexts[16]="Back will return you to the Menu."+spacer;
		helpTexts[17]="Graph: "+spacer;
		helpTexts[18]="By Policy:"+spacer;
		helpTexts[19]="Graphs a All Parties by a Policy."+spacer;
		helpTexts[20]="By Party:"+spacer;
		helpTexts[21]="Graphs a Party by All Policies."+spacer;
		helpTexts[22]="All Parties:"+spacer;
		helpTexts[23]="Graphs All Parties by a All Policies."+spacer;
		helpTexts[24]="Overall Average:"+spacer;
		helpTexts[25]="Graphs All Parties by their average over All Policies."+spacer;
		helpTexts[26]="Controls: "+spacer;
		helpTexts[27]="Use the left and right arrows to move along the graph.";
		helpTexts[28]="Use the up and down arrows to zoom-in.";
		helpTexts[29]="Select hide/show key to hide/show key."+spacer;
		helpTexts[30]="Polling: "+spacer;
		helpTexts[31]="Displays the number of seats each party has won.";
		helpTexts[32]="Use the Left-Right Arrows to increase/reduce the number of seats.";
		helpTexts[33]="Set the Total Number of Seats."+spacer;
		helpTexts[34]="Choose Coalition 1 to set and view the Coalition.";
		helpTexts[35]="Choose Coalition 2 to set and view the Coalition.";
		helpTexts[36]="All Parties see the number of seats for all parties."+spacer;
		helpTexts[37]="Controls: "+spacer;
		helpTexts[38]="Use the left and right arrows to move along the graph.";
		helpTexts[39]="Use the up and down arrows to zoom-in.";
		helpTexts[40]="Select hide/show key to hide/show key.";
		helpTexts[41]="Options: "+spacer;
		helpTexts[42]="Alignment: Text is: Left-Justified, centred or Right-Justified.";
		helpTexts[43]="Spacing: The space between characters."+spacer;
		helpTexts[44]="Set Country: "+spacer;
		helpTexts[45]="Select one of the countries listed or select Add New."+spacer;
		helpTexts[46]="Add New Party:"+spacer;
		helpTexts[47]="Enter each party name then select the colour for each.";
		helpTexts[48]="Select Delete to delete a  party";
		helpTexts[49]="Select  Add new to add a new party";
		helpTexts[50]="Select  Edit to edit an existing party"+spacer;
		helpTexts[51]="Help: "+spacer;
		helpTexts[52]="Displays this screen."+spacer;
		helpTexts[53]="About: "+spacer;
		helpTexts[54]="Display information about the author, including an email and website address."+spacer;
		helpTexts[55]="Registers the program."+spacer;
		helpTexts[56]="Go to brightleaf.example to purchase a registration code."+spacer;
		helpTexts[57]="The program is free to try for 14 days."+spacer;

		// lineCount must be one more than the last filled index so showScrollText shows every
		// line.
		lineCount=58;
		showScrollText(0);
		// After the viewer returns, 2 makes the range 1 to lineCount - 2 empty for any viewer
		// later run without setting lineCount.
		lineCount=2;

		lineIndex=0;
		// helpTexts needs at least 301 entries, since 0 to 300 are cleared.
		while (300>=lineIndex)
		{
			helpTexts[lineIndex]="";
			lineIndex++;
		}
	}

	/**
	 * Fills and shows the about text.
	 */
	private static void showAbout()
	{
		action = 0;

		TextRenderer.init(2);
		TextRenderer.setFont(1);
		TextRenderer.loadFont("Verdana_11");

		//Select the background cursor.
		Menu.setCursorImage("/curs.png");

		Menu.setHighlight(1,1);

		String spacer=" "+(char) 13;
		spacer=spacer+(char) 13;
		spacer=new String(spacer);

		// Clears all 301 slots first, so lines left from the previous text are gone before these
		// are set.
		lineIndex=0;
		while (300>=lineIndex)
		{
			helpTexts[lineIndex]="";
			lineIndex++;
		}

		helpTexts[1]="Pollitis About: "+spacer;
		helpTexts[2]="Thank you for using Pollitis v1.0. This program was produced by Brightleaf software - polishing your mind.";
		helpTexts[3]="All content, images and intellectual property (c) Brightleaf 2008.";
		helpTexts[4]="All Parts and books (c) their respective authors.";
		helpTexts[5]="We pride ourselves on the quality of our products. If something goes wrong send us an email and we will fix it.";
		helpTexts[6]="More versions coming soon. Keep your eyes open for more products.";
		helpTexts[7]="Most importantly have fun.";
		helpTexts[8]="Cheers,";
		helpTexts[9]="";
		helpTexts[10]="Sam "+spacer;
		helpTexts[11]="Website: brightleaf.example"+spacer;
		helpTexts[12]="Email: info@brightleaf.example."+spacer;
		helpTexts[13]="PS:  We also have free Wallpapers,Applictions and ringtones."+spacer;

		lineCount=15;
		showScrollText(0);
		lineCount=2;

		lineIndex=0;
		while (300>=lineIndex)
		{
			helpTexts[lineIndex]="";
			lineIndex++;
		}
	}

  /*
   * Code entry screen: nine characters starting at 'A', changed with left/right.
   * Firing row 10 returns the negated sum of the characters, row 11 returns 11,
   * any other row returns 0.
   */
  private static int selectBook() {
    try {
      // n is the value returned, and bl ends the polling loop.
      int n = 0;
      String[] stringArray = new String[11];
      counters[0] = 0;
      do {
        stringArray[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      String[] stringArray2 = new String[11];
      counters[0] = 0;
      do {
        stringArray2[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      int[] nArray = new int[11];
      int n2 = 0;
      int n3 = 0;
      int n4 = 0;
      int n5 = 0;
      int n6 = 0;
      int n7 = 0;
      int n8 = 0;
      int n9 = 0;
      int n10 = 0;
      int n11 = 0;
      int n12 = 0;
      int n13 = 0;
      int n14 = 0;
      int n15 = 0;
      int n16 = 0;
      Display.getDisplay(MidletHost.instance).setCurrent(instance);
      MidletHost.currentScreen = instance;
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextRenderer.init(2);
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      Menu.init();
      Menu.setCursorImage("/cursor2.png");
      Menu.setHighlight(1,1);
      int n17 = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      n17 = MathUtil.toInt(n17);
      int n18 = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      n18 = MathUtil.toInt(n18);
      int n19 = screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight() * 2 - Image.createImage("/blake_bott.png").getHeight() / 2;
      int n20 = Image.createImage("/blake_bott.png").getHeight() / 2;
      Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n17 + Image.createImage("/blake_bott.png").getHeight(),170,150);
      Menu.setHighlight(1,1);
      int n21 = 0;
      // Nine character rows, 0 to 8, each starting at 65 and shown as 1. :A to 9. :A.
      while (10 - 2 >= n21) {
        nArray[n21] = 65;
        String string = new StringBuffer().append("").append(n21 + 1).toString();
        String string2 = new StringBuffer().append(string).append(". :").toString();
        char c = (char)nArray[n21];
        String string3 = new StringBuffer().append(string2).append(c).toString();
        Menu.addItem("/book1.png",string3);
        ++n21;
      }
      // Days left of the 14-day trial, forced to 0 when outside 0 to 14; 16 days in gives -2, and
      // 0 is shown.
      int n22 = 14 - InputHelper.daysSinceStart();
      // The values -1 and 0 stand for true and false, and | joins them as a logical or.
      int n23 = (n22 <= 14 ? 0 : -1) | (n22 >= 0 ? 0 : -1);
      if (n23 != 0) {
        n22 = 0;
      }
      String string = new StringBuffer().append("Days Left: ").append(n22).toString();
      Menu.addItem("NONE",string);
      Menu.addItem("/key.png","Accept ");
      Menu.addItem("/book2.png","Exit");
      n21 = 0;
      Menu.paint();
      graphics.drawImage(Image.createImage("/blake_top.png"),n18,0,20);
      graphics.drawImage(Image.createImage("/blake_bott.png"),n18,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),20);
      MainCanvas.selectTitleFont();
      instance.repaint();
      instance.serviceRepaints();
      boolean bl = false;
      Thread.sleep(100);
      // n24 follows the cursor row, from 0 up to 11.
      int n24 = 0;
      while (true) {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int n25 = lastKeyCode;
        lastKeyCode = 0;
        n2 = n25 != 0 ? instance.getGameAction(n25) : 0;
        // These numbers are MIDP game actions: 6 is DOWN and 1 is UP here, and 2 LEFT, 5 RIGHT and
        // 8 FIRE below.
        if ((action == 6 ? -1 : 0) != 0) {
          int n27 = n24 <= 10 ? -1 : 0;
          if (n27 != 0) {
            n24 += 1;
          }
          Menu.moveDown();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if ((action == 1 ? -1 : 0) != 0) {
          int n29 = n24 <= 0 ? 0 : -1;
          if (n29 != 0) {
            n24 += -1;
          }
          Menu.moveUp();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        // LEFT lowers the character code of the cursor row when it is one of rows 0 to 8, never
        // below 0, and n21 = -1 asks for a rebuild.
        if ((n2 == 2 ? -1 : 0) != 0) {
          n21 = -1;
          int n30 = n24 <= 8 ? -1 : 0;
          if (n30 != 0) {
            int n31 = nArray[n24] <= 0 ? 0 : -1;
            if (n31 != 0) {
              nArray[n24] = nArray[n24] + -1;
            }
          }
        }
        // RIGHT raises the character code of the cursor row, up to 128.
        if ((n2 == 5 ? -1 : 0) != 0) {
          n21 = -1;
          int n33 = n24 <= 8 ? -1 : 0;
          if (n33 != 0) {
            int n34 = nArray[n24] >= 128 ? 0 : -1;
            if (n34 != 0) {
              nArray[n24] = nArray[n24] + 1;
            }
          }
        }
        // The rebuild shows the changed characters and adds a row with their running sum, and the
        // cursor is restored by moving down n24 times.
        if ((n21 == -1 ? -1 : 0) != 0) {
          Menu.paintBuffer();
          Menu.init();
          Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,n17 + Image.createImage("/blake_bott.png").getHeight(),170,150);
          Menu.setHighlight(1,1);
          int n36 = 0;
          while (10 - 2 >= n36) {
            String string4 = new StringBuffer().append("").append(n36 + 1).toString();
            String string5 = new StringBuffer().append(string4).append(". :").toString();
            char c = (char)nArray[n36];
            String string6 = new StringBuffer().append(string5).append(c).toString();
            Menu.addItem("/book1.png",string6);
            ++n36;
          }
          n22 = 0;
          n36 = 0;
          while (10 - 2 >= n36) {
            // Sum of the nine codes: nine As give 9 * 65 = 585.
            n22 += nArray[n36];
            ++n36;
          }
          int n37 = 14 - InputHelper.daysSinceStart();
          int n38 = (n37 <= 14 ? 0 : -1) | (n37 >= 0 ? 0 : -1);
          if (n38 != 0) {
            n37 = 0;
          }
          String string7 = new StringBuffer().append("Days Left: ").append(n37).toString();
          Menu.addItem("NONE",string7);
          String string8 = new StringBuffer().append("Days Left: ").append('\u0020').toString();
          String string9 = new StringBuffer().append(string8).append(n22).toString();
          Menu.addItem("NONE",string9);
          Menu.addItem("/key.png","Accept ");
          Menu.addItem("/book2.png","Exit");
          n21 = 0;
          n36 = 0;
          if ((n24 == 0 ? 0 : -1) != 0) {
            n36 = 1;
            while (n24 >= n36) {
              Menu.moveDown();
              ++n36;
            }
          }
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
        }
        // The sum is rebuilt from the current codes before it is negated, so the value returned
        // always reflects the rows as shown.
        if ((n2 == 8 ? -1 : 0) != 0) {
          n22 = 0;
          int n39 = n24 == 10 ? -1 : 0;
          if (n39 != 0) {
            int n40 = 0;
            while (10 - 2 >= n40) {
              n22 += nArray[n40];
              ++n40;
            }
            n22 *= -1;
          }
          n = n22;
          bl = true;
          action = 0;
          if ((n24 == 11 ? -1 : 0) != 0) {
            n = 11;
            bl = true;
            action = 0;
          }
        }
        if (bl == true) break;
      }
      Menu.paintBuffer();
      instance.repaint();
      instance.serviceRepaints();
      return n;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Shortens names of 19 or more characters to their first 15 plus "...", so a 20-character name
   * becomes 18 characters; an 18-character name is returned unchanged as a copy.
   */
  private static String truncateLabel(String string) {
    if (string.length() >= 19) {
      return string.substring(0,15) + "...";
    }
    return new String(string);
  }

  /*
   * Options screen: left/right change the spacing (1..10) or the alignment
   * (left, centre, right). Returns the selected row when fired.
   */
  private static int showSettings() {
    try {
      int result = 0;
      String[] rowLabels = new String[11];
      counters[0] = 0;
      do {
        rowLabels[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      String[] alignmentNames = new String[11];
      counters[0] = 0;
      do {
        alignmentNames[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      int pressedAction = 0;
      Display.getDisplay(MidletHost.instance).setCurrent(instance);
      MidletHost.currentScreen = instance;
      // Names for alignment 0 to 2, indexed by the alignment field.
      alignmentNames[0] = "Left";
      alignmentNames[1] = "Centre";
      alignmentNames[2] = "Right";
      // The first two labels are replaced by the live values of spacing and alignment when the
      // menu is built below.
      rowLabels[0] = "Spacing: 1";
      rowLabels[1] = "Alignment: Left";
      // countryIndex must be a valid index into countryNames. The label is shortened so it fits the
      // 170-pixel menu.
      rowLabels[2] = truncateLabel("Country:" + countryNames[countryIndex]);
      rowLabels[3] = "Back";
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextRenderer.init(2);
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      Menu.init();
      Menu.setCursorImage("/cursor2.png");
      Menu.setHighlight(1,1);
      int top = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      top = MathUtil.toInt(top);
      int left = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      left = MathUtil.toInt(left);
      Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,top + Image.createImage("/blake_bott.png").getHeight(),170,150);
      Menu.setHighlight(1,1);
      int item = 0;
      while (2 >= item) {
        if (item == 0) {
          Menu.addItem("/book1.png","Spacing: " + spacing);
        }
        if (item == 1) {
          Menu.addItem("/book1.png","Alignment: " + alignmentNames[alignment]);
        }
        ++item;
      }
      Menu.addItem("/book1.png",rowLabels[2]);
      Menu.addItem("/book2.png",rowLabels[3]);
      int changed = 0;
      Menu.paint();
      graphics.drawImage(Image.createImage("/blake_top.png"),left,0,Graphics.TOP|Graphics.LEFT);
      graphics.drawImage(Image.createImage("/blake_bott.png"),left,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),Graphics.TOP|Graphics.LEFT);
      MainCanvas.selectTitleFont();
      instance.repaint();
      instance.serviceRepaints();
      boolean done = false;
      Thread.sleep(100);
      int row = 0;
      while (true) {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int pressed = lastKeyCode;
        lastKeyCode = 0;
        // Left and right use the one-shot key, so each press changes a value by a single step.
        pressedAction = pressed != 0 ? instance.getGameAction(pressed) : 0;
        if (action == DOWN) {
          // The row tracker runs from 0 to 3, one for each of the four rows (spacing,
          // alignment, country, Back).
          if (row < 3) {
            row += 1;
          }
          Menu.moveDown();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if (action == UP) {
          if (row > 0) {
            row += -1;
          }
          Menu.moveUp();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if (pressedAction == LEFT) {
          changed = -1;
          if (row == 0) {
            if (spacing > 1) {
              spacing += -1;
            }
          }
          if (row == 1) {
            if (alignment > 0) {
              alignment += -1;
            }
          }
        }
        if (pressedAction == RIGHT) {
          changed = -1;
          if (row == 0) {
            if (spacing < 10) {
              spacing += 1;
            }
          }
          if (row == 1) {
            if (alignment < 2) {
              alignment += 1;
            }
          }
        }
        // Rebuilds the four rows with the new values, then moves the cursor back down to row.
        if (changed == -1) {
          Menu.paintBuffer();
          Menu.init();
          Menu.setBounds(screenImage.getWidth() / 2 - 160 / 2,top + Image.createImage("/blake_bott.png").getHeight(),170,150);
          Menu.setHighlight(1,1);
          int i = 0;
          while (2 >= i) {
            if (i == 0) {
              Menu.addItem("/book1.png","Spacing: " + spacing);
            }
            if (i == 1) {
              Menu.addItem("/book1.png","Alignment: " + alignmentNames[alignment]);
            }
            ++i;
          }
          Menu.addItem("/book1.png",rowLabels[2]);
          Menu.addItem("/book2.png",rowLabels[3]);
          changed = 0;
          i = 0;
          if (row != 0) {
            i = 1;
            while (row >= i) {
              Menu.moveDown();
              ++i;
            }
          }
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
        }
        if (pressedAction == FIRE) {
          // The index 0 to 3 goes to mainLoop, which opens the country menu for 2 and leaves the
          // settings loop on 3.
          result = Menu.getSelectedIndex();
          done = true;
          action = 0;
        }
        if (done) break;
      }
      Menu.paintBuffer();
      instance.repaint();
      instance.serviceRepaints();
      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /*
   * Main menu with the cursor first moved down to the given row.
   * Returns the selected row when fired.
   */
  private static int showMainMenu(int startRow) {
    try {
      int choice = 0;
      String[] labels = new String[11];
      counters[0] = 0;
      do {
        labels[counters[0]] = new String();
        counters[0] = counters[0] + 1;
      } while (counters[0] <= 10);
      Display.getDisplay(MidletHost.instance).setCurrent(instance);
      MidletHost.currentScreen = instance;
      labels[0] = "Browse";
      labels[1] = "Record";
      labels[2] = "Graph";
      labels[3] = "Polling";
      labels[4] = "Export";
      labels[5] = "Options";
      labels[6] = "Help";
      labels[7] = "About";
      labels[8] = "Register";
      labels[9] = "Exit";
      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());
      action = 0;
      TextRenderer.init(2);
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      Menu.init();
      Menu.setCursorImage("/curs.png");
      Menu.setHighlight(1,1);
      offsetY = MathUtil.toFixed((screenImage.getHeight() - (Image.createImage("/blake_bott.png").getHeight() + 170)) / 2);
      offsetY = MathUtil.toInt(offsetY);
      offsetX = MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2);
      offsetX = MathUtil.toInt(offsetX);
      // A 100-pixel-wide list whose left edge sits 40 pixels left of the centre.
      Menu.setBounds(screenImage.getWidth() / 2 - 80 / 2,offsetY + Image.createImage("/blake_bott.png").getHeight(),100,150);
      int row = 0;
      // Rows 0..7 use the book icon. Register and Exit get their own icons, so the returned index
      // matches the label positions 0..9.
      while (8 - 1 >= row) {
        Menu.addItem("/book1.png",labels[row]);
        ++row;
      }
      Menu.addItem("/key.png",labels[8]);
      Menu.addItem("/book2.png",labels[9]);
      row = 0;
      // The cursor is moved down startRow times from row 0. If startRow is 0 or less, the cursor
      // stays at the top.
      while (startRow - 1 >= row) {
        Menu.moveDown();
        ++row;
      }
      Menu.paint();
      graphics.drawImage(Image.createImage("/blake_top.png"),offsetX,0,Graphics.TOP|Graphics.LEFT);
      graphics.drawImage(Image.createImage("/blake_bott.png"),offsetX,screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(),Graphics.TOP|Graphics.LEFT);
      MainCanvas.selectTitleFont();
      instance.repaint();
      instance.serviceRepaints();
      boolean done = false;
      Thread.sleep(100);
      do {
        int held = heldKey;
        action = held != 0 ? instance.getGameAction(held) : 0;
        Thread.sleep(50);
        int pressed = lastKeyCode;
        lastKeyCode = 0;
        // FIRE uses the one-shot key, so a single press picks only once.
        int pressedAction = pressed != 0 ? instance.getGameAction(pressed) : 0;
        if (action == DOWN) {
          Menu.moveDown();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if (action == UP) {
          Menu.moveUp();
          Menu.paint();
          instance.repaint();
          instance.serviceRepaints();
          Thread.sleep(100);
        }
        if (pressedAction == FIRE) {
          // The row index is the menuChoice that mainLoop dispatches on.
          choice = Menu.getSelectedIndex();
          done = true;
          action = 0;
        }
      } while (!done);
      Menu.paintBuffer();
      instance.repaint();
      instance.serviceRepaints();
      return choice;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /*
   * Copies every named entry of the given group into the party arrays.
   */
  private static void collectEntries(int group) {
    // Rebuilds partyNames, parties and partySeats from index 0 for the group's parties. For group
    // 1 with only the built-in parties, slots 7 to 11 are copied to indices 0 to 4 and itemCount
    // becomes 5.
    int count = 0;
    MainCanvas.index = 0;
    while (MainCanvas.entryCount >= MainCanvas.index) {
      // 0 and -1 stand for false and true, so the bitwise & below works as a logical and.
      int sameGroup = MainCanvas.partyList[MainCanvas.index].countryId != group ? 0 : -1;
      int hasName = MainCanvas.partyList[MainCanvas.index].name.compareTo("") == 0 ? 0 : -1;
      if ((sameGroup & hasName) != 0) {
        MainCanvas.partyNames[count] = MainCanvas.partyList[MainCanvas.index].name;
        MainCanvas.parties[count].red = MainCanvas.partyList[MainCanvas.index].red;
        MainCanvas.parties[count].green = MainCanvas.partyList[MainCanvas.index].green;
        MainCanvas.parties[count].blue = MainCanvas.partyList[MainCanvas.index].blue;
        MainCanvas.partySeats[count] = MainCanvas.partyList[MainCanvas.index].seats;
        ++count;
      }
      ++MainCanvas.index;
    }
    MainCanvas.itemCount = count;
  }

  /**
   * Shows the incorrect-code notice and waits for any key press, polling every 100 ms.
   */
  private static void showIncorrectCode() {
    try {
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      // The text area starts 5 pixels in and 25 down, and is 10 pixels narrower than the screen.
      TextRenderer.setArea(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      // '\r' pairs make blank lines in the renderer's layout. The text is built up piece by piece
      // before a single layout call.
      String text = new StringBuffer().append("Incorrect Code: ").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("The code you have entered is incorrect. ").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Please Re-enter your code.").toString();
      text = new String(text);
      MainCanvas.index = TextRenderer.wrapText(text, 0);
      TextRenderer.render();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      // Any key, not a command, closes the notice.
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Shows the registration thank-you notice and waits for any key, like showIncorrectCode.
   */
  private static void showThankYou() {
    try {
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      TextRenderer.setArea(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      String text = new StringBuffer().append("Thank you:").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Thank you for registering Pollitis 1.0.").toString();
      text = new String(text);
      MainCanvas.index = TextRenderer.wrapText(text, 0);
      TextRenderer.render();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Shows the trial-expired notice in the same layout and waits for any key.
   */
  private static void showTrialExpired() {
    try {
      MainCanvas.screenWidth = MainCanvas.screenImage.getWidth();
      MainCanvas.screenHeight = MainCanvas.screenImage.getHeight();
      TextRenderer.setFont(1);
      TextRenderer.loadFont("Verdana_11");
      TextRenderer.setArea(5, 25, MainCanvas.screenWidth - 10, MainCanvas.screenHeight);
      String text = new StringBuffer().append("Trial Expired:").append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Your Trial has expired please Register Pollitis 1.0.").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("A registration code can be obtained from Examplesoft.example.").toString();
      text = new String(text);
      text = new StringBuffer().append(text).append('\u0020').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append('\r').toString();
      text = new StringBuffer().append(text).append("Thank You.").toString();
      text = new String(text);
      MainCanvas.index = TextRenderer.wrapText(text, 0);
      TextRenderer.render();
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      int keyCode;
      do {
        Thread.sleep(100);
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
      } while (keyCode == 0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

   /**
    * Shows the policy menu with 33 titles plus Exit, 34 entries at indices 0 to 33, and blocks until
    * the user confirms or presses Back. Returns the highlighted index on confirm, or -1 on Back or
    * Exit.
    */
   private static int choosePolicy(int preselected) {
      try {
         int selected = 0;
         Display.getDisplay(MidletHost.instance).setCurrent(instance);
         MidletHost.currentScreen = instance;
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
         instance.repaint();
         instance.serviceRepaints();
         // The command is removed again before returning, so
         // repeated calls do not stack Back buttons.
         backCommand = new Command("Back", Command.OK, 2);
         MidletHost.currentScreen.addCommand(backCommand);
         action = 0;
         TextRenderer.init(2);
         TextRenderer.setFont(1);
         TextRenderer.loadFont("Verdana_11w");
         TextRenderer.setFont(0);
         TextRenderer.loadFont("Verdana_11");
         Menu.init();
         Menu.setCursorImage("/cursor2.png");
         // Menu height: the screen height less two and a half border heights, as in seatMenu.
         int menuHeight = screenImage.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
         int halfBorder = Image.createImage("/blake_bott.png").getHeight() / 2;
         int left = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
         // The list starts half a border height below the top border.
         Menu.setBounds(screenImage.getWidth() / 2 - 80, Image.createImage("/blake_bott.png").getHeight() + halfBorder, 170, menuHeight);
         Menu.setHighlight(0, 1);
         graphics.drawImage(Image.createImage("/blake_top.png"), left, 0, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(Image.createImage("/blake_bott.png"), left, screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight(), Graphics.TOP | Graphics.LEFT);
         selectTitleFont();
         instance.repaint();
         instance.serviceRepaints();

         // long titles are shortened to fit the menu
         for(int policy = 1; 33 >= policy; ++policy) {
            // Titles of 19 or more characters are shortened the same way truncateLabel does.
            if (policyNames[policy].length() < 19) {
               Menu.addItem("/book1.png", policyNames[policy]);
            } else {
               String shortTitle = policyNames[policy].substring(0, 15);
               Menu.addItem("/book1.png", new StringBuffer().append(shortTitle).append("...").toString());
            }
         }

         Menu.addItem("/book2.png", "Exit ");

         // Steps forward preselected times from the first entry, so preselected is a zero-based
         // menu index and 0 leaves the first policy highlighted.
         for(int step = 0; preselected - 1 >= step; ++step) {
            Menu.moveDown();
         }

         Menu.paint();
         instance.repaint();
         instance.serviceRepaints();
         int done = 0;

         do {
            int held = heldKey;
            action = held != 0 ? instance.getGameAction(held) : 0;
            int pressed = lastKeyCode;
            lastKeyCode = 0;
            int pressedAction = pressed != 0 ? instance.getGameAction(pressed) : 0;
            Command command = MidletHost.lastCommand;
            MidletHost.lastCommand = null;
            lastCommand = command;
            Thread.sleep(50L);
            if (action == DOWN) {
               // moving down from the last entry wraps to the top
               if (Menu.getSelectedIndex() == 33) {
                  for(int step = 0; 33 >= step; ++step) {
                     Menu.moveUp();
                  }
               } else {
                  Menu.moveDown();
               }

               Menu.paint();
               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
            }

            if (action == UP) {
               // moving up from the first entry wraps to the bottom
               if (Menu.getSelectedIndex() == 0) {
                  for(int step = 0; 33 >= step; ++step) {
                     Menu.moveDown();
                  }
               } else {
                  Menu.moveUp();
               }

               Menu.paint();
               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
            }

            // Any command, not only Back, confirms the highlighted row; | is the plain boolean or.
            if (pressedAction == FIRE | lastCommand != null) {
               selected = Menu.getSelectedIndex();
               done = -1;
               action = 0;
            }

            // The Exit entry, index 33, leaves like Back.
            if (lastCommand == backCommand | selected == 33) {
               selected = -1;
            }
         } while(!(done == -1 | lastCommand == backCommand));

         Menu.paintBuffer();
         instance.repaint();
         instance.serviceRepaints();
         MidletHost.currentScreen.removeCommand(backCommand);
         return selected;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reads record 1 of the store named just storePrefix as a number, and returns -1 when it
    * exceeds 1 and 0 otherwise. The Browse branch of mainLoop chooses between the review text and
    * the seeking screen on this result.
    */
   private static int checkRecordCount() {
      RecordStore store;
      int count = StringUtil.parseInt(RecordStoreUtil.readRecord(store = RecordStoreUtil.openStore(storePrefix), 1));
      RecordStoreUtil.closeStore(store);
      int result;
      if (count > 1) {
         result = -1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Builds one text block per collected party for the given policy. The parties come from
    * collectEntries(countryIndex), not from the policy parameter. Always returns -1.
    */
   private static int buildReviewText(int policy) {
      collectEntries(countryIndex);
      int line = 1;

      // Clears five slots past the last one written, so text left over from a country with more
      // parties does not show through.
      for(int i = 1; itemCount + 5 >= i; ++i) {
         helpTexts[i] = "";
      }

      // Line 1 starts with the policy title. Character 13 is the line break the text renderer uses,
      // and a pair of them leaves a blank line.
      helpTexts[line] = new StringBuffer().append(policyNames[policy]).append((char)32).append((char)13).append((char)13).toString();

      for(int party = 1; itemCount >= party; ++party) {
         // policies holds 33 policies per party. Policy 5 of party 2 is at (2 - 1) * 33 + 5 = 38.
         CountryRecord record = policies[(party - 1) * 33 + policy];
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Party: ").append(partyNames[record.party]).append((char)32).append((char)13).append((char)13).toString();
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Comment: ").append((char)32).append((char)13).append(record.comment).append((char)32).append((char)13).append((char)13).toString();
         helpTexts[line] = new StringBuffer().append(helpTexts[line]).append("Rating: ").append(record.rating).append((char)32).append((char)13).append((char)13).toString();
         ++line;
      }

      lineCount = line + 1;
      FrameTimer.collectGarbage();
      return -1;
   }

   /**
    * Shows a Seeking... form with a gauge and opens /text.txt into inputStream; the handle from
    * ValuePicker.appendGauge is kept in index. It returns 0.
    */
   private static int showSeekingScreen(int mode) {
      MidletHost.form = new Form(new String());
      MidletHost.form.setCommandListener(MidletHost.instance);
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;
      MidletHost.form.append("   ");
      MidletHost.form.setTitle("Seeking...");
      Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
      MidletHost.currentScreen = MidletHost.form;
      pos = 1;
      FrameTimer.collectGarbage();
      inputStream = StringUtil.openResource("/text.txt");
      index = ValuePicker.appendGauge("", 0, 180, 1);
      FrameTimer.collectGarbage();
      return 0;
   }

   /**
    * Viewer for long texts, which mainLoop uses when more than 50 lines are set. Instead of laying
    * out every line at once, it builds pageText from a window of helpTexts near the current line,
    * starting at a multiple of 50, and rebuilds it each time the held key moves the line. The loop
    * ends only on Back.
    */
   private static void showScrollableText(int mode) {
      try {
         int needsScroll = 0;
         deleteIndex = 5;
         FrameTimer.collectGarbage();
         // Last line to show, following the same lineCount - 2 rule as the other viewer.
         int lastLine = lineCount - 2;
         int pageStart = 1;
         if (deleteIndex == 5) {
            pageText = new String("");

            for(index = 1; 19 >= index; ++index) {
               pageText = new String(new StringBuffer().append(pageText).append(' ').append(' ').toString());
            }

            for(index = 1; 1 >= index; ++index) {
               pageText = new String(new StringBuffer().append(pageText).append(helpTexts[index]).append(index).append(' ').toString());
            }

            Display.getDisplay(MidletHost.instance).setCurrent(instance);
            MidletHost.currentScreen = instance;
            screenWidth = screenImage.getWidth();
            screenHeight = screenImage.getHeight();
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            instance.repaint();
            instance.serviceRepaints();
            TextRenderer.init(1);
            TextRenderer.setFont(0);
            TextRenderer.loadFont("Verdana_11");
            ScrollBar.setImage(Image.createImage("/vscroll3.png"));
            ScrollBar.setPosition(screenWidth - ScrollBar.getHalfWidth(), 0, screenHeight);
            ScrollBar.setDefaultMargin(16);
            TextRenderer.setArea(0, 0, screenWidth - ScrollBar.getHalfWidth() - 4, screenHeight);
            TextRenderer.setAlignment(alignment);
            TextRenderer.setCharSpacing(spacing);
            TextRenderer.enableLineSpacing(1);
            int firstPass = -1;
            int line = 0;
            instance.repaint();
            instance.serviceRepaints();
            MidletHost.currentScreen.removeCommand(extraCommand);
            MidletHost.currentScreen.removeCommand(backCommand);
            backCommand = new Command("Back", Command.OK, 2);
            MidletHost.currentScreen.addCommand(backCommand);
            graphics.setColor(255, 255, 255);
            instance.repaint();
            instance.serviceRepaints();

            Command command;
            do {
               int held = heldKey;
               // the first pass renders the opening page without a key press
               if ((action = held != 0 ? instance.getGameAction(held) : 0) == DOWN | firstPass == -1) {
                  firstPass = 0;
                  if (line < lastLine) {
                     ++line;
                     pageText = new String("");
                     if (line < 50) {
                        pageStart = 1;
                     }

                     if (line >= 50) {
                        pageStart = 50;
                        needsScroll = 1;
                     }

                     if (line >= 100) {
                        pageStart = 100;
                        needsScroll = 1;
                     }

                     if (line >= 150) {
                        pageStart = 150;
                        needsScroll = 1;
                     }

                     if (line >= 200) {
                        pageStart = 200;
                        needsScroll = 1;
                     }

                     if (line >= 250) {
                        pageStart = 250;
                        needsScroll = 1;
                     }

                     if (line >= 300) {
                        pageStart = 300;
                        needsScroll = 1;
                     }

                     if (line >= 350) {
                        pageStart = 350;
                        needsScroll = 1;
                     }

                     if (line >= 400) {
                        pageStart = 400;
                        needsScroll = 1;
                     }

                     if (line >= 450) {
                        pageStart = 450;
                        needsScroll = 1;
                     }

                     if (line >= 500) {
                        pageStart = 500;
                        needsScroll = 1;
                     }

                     int start;
                     // Offset of the current line inside its block; negative values become 0.
                     if ((start = line - pageStart) < 1) {
                        start = 0;
                     }

                     for(index = start; start + (50 - start) + 20 >= index; ++index) {
                        if (index + pageStart > 0 & index + pageStart <= lastLine) {
                           // Line 1, the pageText line, gets blank lines before and after it.
                           if (index + pageStart == 1) {
                              pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').append('\r').toString());
                           }

                           pageText = new String(new StringBuffer().append(pageText).append(helpTexts[index + pageStart]).append(' ').toString());
                           if (index + pageStart == 1) {
                              pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').append('\r').toString());
                           }
                        }
                     }

                     // When the window reached past the last line, 20 blank lines are added so the
                     // end of the text can scroll up the screen.
                     if (index + pageStart > lastLine) {
                        for(index = 1; 20 >= index; ++index) {
                           pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').toString());
                        }
                     }

                     // wrapText returns the text height used to size the scroll bar, which is why
                     // textHeight is passed as the content length to ScrollBar.drawThumb.
                     textHeight = TextRenderer.wrapText(pageText, 0);
                     // needsScroll is set whenever line is at least 50, so past the first block
                     // the view shifts down 10 pixels on each redraw.
                     if (needsScroll == 1 & line != 1) {
                        TextRenderer.scrollDown(10);
                     }

                     graphics.fillRect(0, 0, screenWidth, screenHeight);
                     TextRenderer.render();
                     graphics.setColor(0, 255, 255);
                     graphics.setColor(255, 255, 255);
                     ScrollBar.drawThumb(0, textHeight, TextRenderer.getScrollPixels(), screenHeight);
                     needsScroll = 0;
                  }
               }

               // Moving up rebuilds the same way, but pageStart changes only when line lands
               // exactly on a multiple of 50, stepping back one block; between those points the
               // block from the previous pass is kept.
               if (action == UP && line > 1) {
                  --line;
                  pageText = new String("");
                  if (line < 50) {
                     pageStart = 1;
                  }

                  if (line == 50) {
                     pageStart = 1;
                     needsScroll = 1;
                  }

                  if (line == 100) {
                     pageStart = 50;
                     needsScroll = 1;
                  }

                  if (line == 150) {
                     pageStart = 100;
                     needsScroll = 1;
                  }

                  if (line == 200) {
                     pageStart = 150;
                     needsScroll = 1;
                  }

                  if (line == 250) {
                     pageStart = 200;
                     needsScroll = 1;
                  }

                  if (line == 300) {
                     pageStart = 250;
                     needsScroll = 1;
                  }

                  if (line == 350) {
                     pageStart = 300;
                     needsScroll = 1;
                  }

                  if (line == 400) {
                     pageStart = 350;
                     needsScroll = 1;
                  }

                  if (line == 450) {
                     pageStart = 400;
                     needsScroll = 1;
                  }

                  if (line == 500) {
                     pageStart = 450;
                     needsScroll = 1;
                  }

                  int start;
                  if ((start = line - pageStart) < 1) {
                     start = 0;
                  }

                  for(index = start; start + (50 - start) + 20 >= index; ++index) {
                     if (index + pageStart > 0 & index + pageStart <= lastLine) {
                        if (index + pageStart == 1) {
                           pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').append('\r').toString());
                        }

                        pageText = new String(new StringBuffer().append(pageText).append(helpTexts[index + pageStart]).append(' ').toString());
                        if (index + pageStart == 1) {
                           pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').append('\r').toString());
                        }
                     }
                  }

                  if (index + pageStart > lastLine) {
                     for(index = 1; 20 >= index; ++index) {
                        pageText = new String(new StringBuffer().append(pageText).append(' ').append('\r').toString());
                     }
                  }

                  textHeight = TextRenderer.wrapText(pageText, 0);
                  if (needsScroll == 1 & line != 1) {
                     TextRenderer.scrollUp(10);
                  }

                  index = 0;
                  graphics.fillRect(0, 0, screenWidth, screenHeight);
                  TextRenderer.render();
                  graphics.setColor(0, 0, 255);
                  graphics.setColor(255, 255, 255);
                  ScrollBar.drawThumb(0, textHeight, TextRenderer.getScrollPixels(), screenHeight);
               }

               instance.repaint();
               instance.serviceRepaints();
               Thread.sleep(100L);
               // Only the Back command ends the loop; any other command is read and dropped.
               command = MidletHost.lastCommand;
               MidletHost.lastCommand = null;
               lastCommand = command;
            } while(command != backCommand);
         }

         MidletHost.currentScreen.removeCommand(extraCommand);
         MidletHost.currentScreen.removeCommand(backCommand);
         // Measures a short placeholder, so textHeight no longer holds the size of the long text.
         textHeight = TextRenderer.wrapText(pageText = new String("..........."), 0);
         TextRenderer.render();
         FrameTimer.collectGarbage();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

    /**
     * Viewer for texts of up to 50 lines: it joins helpTexts[startLine] to helpTexts[lineCount -
     * 2] into one pageText, lays it out once, and scrolls it with the held key until Back.
     */
    private static void showScrollText(int startLine) {
        try {
            Command clicked = null;

            gameState = 5;
            FrameTimer.collectGarbage();
            // gameState was set to 5 just above, so this branch is taken unless FrameTimer.collectGarbage()
            // changes gameState.
            if (gameState == 5) {

                pageText = new String("");
                if (startLine < 2) {
                    startLine = 1;
                }
                for (index = startLine; index <= lineCount - 2; index = (index + 1)) {
                    if (index == 1) {
                        pageText = new String(pageText + helpTexts[index] + ' ');
                    } else {
                        pageText = new String(pageText + helpTexts[index] + ' ' + '\r' + '\r');
                    }
                }
                // Short texts are padded with blank lines
                if (lineCount - 2 < 20) {
                    // Short texts get one extra blank line per text line, so a five-line text ends
                    // with five blank lines.
                    for (index = 1; index <= lineCount - 2; index = index + 1) {
                        pageText = new String(pageText + ' ' + '\r');
                    }
                }
                pageText = new String(pageText + ' ' + '\r' + '\r');

                Display.getDisplay(MidletHost.instance).setCurrent(instance);
                MidletHost.currentScreen = instance;
                screenWidth = screenImage.getWidth();
                screenHeight = screenImage.getHeight();
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                instance.repaint();
                instance.serviceRepaints();

                TextRenderer.init(1);
                TextRenderer.setFont(0);
                TextRenderer.loadFont("Verdana_11");

                ScrollBar.setImage(Image.createImage("/vscroll3.png"));
                ScrollBar.setPosition(screenWidth - ScrollBar.getHalfWidth(), 0, screenHeight);
                ScrollBar.setDefaultMargin(16);

                TextRenderer.setArea(0, 0, screenWidth - ScrollBar.getHalfWidth() - 4, screenHeight);
                TextRenderer.setAlignment(alignment);

                TextRenderer.setCharSpacing(spacing);
                TextRenderer.enableLineSpacing(1);

                // This measure of the whole assembled text is later passed to ScrollBar.drawThumb as
                // the content extent. If pageText changes after this line, the scroll bar goes out of
                // step.
                textHeight = TextRenderer.wrapText(pageText, 0);

                TextRenderer.render();

                ScrollBar.drawThumb(0, textHeight, 0, screenHeight);
                instance.repaint();
                instance.serviceRepaints();

                MidletHost.currentScreen.removeCommand(extraCommand);
                MidletHost.currentScreen.removeCommand(backCommand);

                backCommand = new Command("Back", Command.OK, 2);
                MidletHost.currentScreen.addCommand(backCommand);

                graphics.setColor(255, 255, 255);
                instance.repaint();
                instance.serviceRepaints();

                while (true) {
                    // The held key scrolls 10 pixels per 100 ms pass, in either direction.
                    action = (heldKey != 0 ? instance.getGameAction(heldKey) : 0);

                    if (action == DOWN) {
                        TextRenderer.scrollDown(10);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        TextRenderer.render();
                        ScrollBar.drawThumb(0, textHeight, TextRenderer.getScrollPixels(), screenHeight);
                    }

                    if (action == UP) {
                        TextRenderer.scrollUp(10);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        TextRenderer.render();
                        ScrollBar.drawThumb(0, textHeight, TextRenderer.getScrollPixels(), screenHeight);
                    }

                    instance.repaint();
                    instance.serviceRepaints();
                    // The loop polls every 100 ms. It consumes MidletHost.lastCommand, so any command
                    // other than Back is read and dropped.
                    Thread.sleep(100);
                    clicked = MidletHost.lastCommand;
                    MidletHost.lastCommand = null;
                    lastCommand = clicked;
                    if (clicked == backCommand) {
                        break;
                    }
                }
            }

            MidletHost.currentScreen.removeCommand(extraCommand);
            MidletHost.currentScreen.removeCommand(backCommand);

            // Afterwards pageText is replaced with a short placeholder and measured again. This
            // keeps textHeight from holding the help text's size.
            pageText = new String("...........");
            textHeight = TextRenderer.wrapText(pageText, 0);

            TextRenderer.render();
            FrameTimer.collectGarbage();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws the splash image centred on the screen with the top and bottom borders, sets the title
     * font, and then pauses.
     */
    private static void drawSplash() {
        try {
            Display.getDisplay(MidletHost.instance).setCurrent(instance);
            MidletHost.currentScreen = instance;
            // Centres the splash image both ways from the difference between screen and image
            // sizes.
            offsetY = MathUtil.toInt(MathUtil.toFixed((screenImage.getHeight() - Image.createImage("/blake_elit1.png").getHeight()) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_elit1.png").getWidth()) / 2));
            graphics.drawImage(Image.createImage("/blake_elit1.png"), offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

            offsetY = MathUtil.toInt(MathUtil.toFixed((((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight())) - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            graphics.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(Image.createImage("/blake_bott.png"), offsetX, (screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight()), Graphics.TOP | Graphics.LEFT);

            selectTitleFont();

            instance.repaint();
            instance.serviceRepaints();

            // Waits up to 2000 ms, or until a key with a game action is pressed.
            waitForKey(200);
            FrameTimer.collectGarbage();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * This both reads and writes preferences. If the store's record count is 1, the seven current
     * values are appended. Otherwise records 1 to 7 are read back in the same order: spacing,
     * driveCount, flagD, alignment, lastSelection, countryIndex, setupDone. The write order and the read
     * indices must stay matched.
     */
    private static void loadPreferences() {
        RecordStore store = RecordStoreUtil.openStore(storePrefix + "_preferences");

        // Callers that want to save delete the store first, so this call takes this branch and
        // writes the current values.
        if (RecordStoreUtil.getNextRecordId(store) == 1) {
            RecordStoreUtil.addRecord(store, spacing + "");
            RecordStoreUtil.addRecord(store, driveCount + "");
            RecordStoreUtil.addRecord(store, flagD + "");
            RecordStoreUtil.addRecord(store, alignment + "");
            RecordStoreUtil.addRecord(store, lastSelection + "");
            RecordStoreUtil.addRecord(store, countryIndex + "");
            // setupDone is stored as 0 or 1. In memory, any non-zero stored value becomes -1.
            if (setupDone == 0) {
                RecordStoreUtil.addRecord(store, 0 + "");
            } else {
                RecordStoreUtil.addRecord(store, 1 + "");
            }
        } else {
            spacing = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 1));
            driveCount = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 2));
            flagD = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 3));
            alignment = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 4));
            lastSelection = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 5));
            countryIndex = StringUtil.parseInt(RecordStoreUtil.readRecord(store, 6));
            if (StringUtil.parseInt(RecordStoreUtil.readRecord(store, 7)) == 0) {
                setupDone = 0;
            } else {
                setupDone = -1;
            }
        }
        RecordStoreUtil.closeStore(store);
    }

    /**
     * Defaults for four stored settings. mainLoop applies them before loadPreferences, which
     * replaces them when the store already holds records.
     */
    private static void resetSettings() {
        spacing = 1;
        driveCount = 5;
        flagD = 0;
        alignment = 0;
    }

    /**
     * Reads the first line of /title.txt into titleText, the string that selectTitleFont measures.
     * If the resource is missing, titleText keeps its earlier value.
     */
    private static void loadTitleText() {
        inputStream = StringUtil.openResource("/title.txt");
        if (inputStream != null) {
            titleText = new String(StringUtil.readLine(inputStream));
        }
        StringUtil.closeStream(inputStream);
    }

    /**
     * Sets the title font, which can step up from small plain to small bold to medium plain while
     * titleText still fits the screen width. Every path ends on medium plain because the last
     * setFont always runs.
     */
    private static void selectTitleFont() {
        try {
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (graphics.getFont().stringWidth(titleText) < screenImage.getWidth()) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            if (graphics.getFont().stringWidth(titleText) < screenImage.getWidth()) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            }
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows the borders, then fades a line of text in and out in the middle of the frame before
     * pausing.
     */
    private static void showIntroFade() {
        try {
            Display.getDisplay(MidletHost.instance).setCurrent(instance);
            MidletHost.currentScreen = instance;
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());

            offsetY = MathUtil.toInt(MathUtil.toFixed((((screenImage.getHeight() - Image.createImage("/blake_bott.png").getHeight())) - 170) / 2));
            offsetX = MathUtil.toInt(MathUtil.toFixed((screenImage.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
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
                // The grey level falls by 2 from white, 128 steps, each shown for up to 10 ms
                // through waitForKey(1).
                graphics.setColor(255 - index, 255 - index, 255 - index);
                graphics.drawString(text, (screenWidth - graphics.getFont().stringWidth(text)) / 2, (screenHeight - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                instance.repaint();
                instance.serviceRepaints();
                if (waitForKey(1) != 0) {
                    break;
                }
            }

            for (index = 0; index <= 255; index = index + 2) {
                // Rises back towards white in the same steps.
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
            FrameTimer.collectGarbage();
            // Then holds for up to 2000 ms, or until a key is pressed.
            waitForKey(200);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Lets the user pick a country or add a new one. The result goes into chosenIndex and
     * countryIndex, and preferences are then rewritten with the choice.
     */
    private static void runCountryMenu() {
        try {
            Command clicked = null;
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
            MidletHost.currentScreen = MidletHost.form;

            // The twelve-colour palette that chooseColour lists is set here; chooseColour runs
            // only from manageParties, which is reached only after this point.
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

            MidletHost.list = new List("Select Country", List.IMPLICIT);
            Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.list);
            MidletHost.currentScreen = MidletHost.list;
            MidletHost.list.setCommandListener(MidletHost.instance);

            // Both loops include countryCount itself, so countryStatus, listPositions and
            // countryNames need countryCount + 1 slots.
            for (index = 0; index <= countryCount; index = (index + 1)) {
                countryStatus[index] = "";
            }
            for (index = 0; index <= countryCount; index = (index + 1)) {
                listPositions[index] = MidletHost.list.append(countryNames[index], Image.createImage("/country.png"));
            }

            selectCommand = new Command("Select", Command.OK, 1);
            MidletHost.currentScreen.addCommand(selectCommand);
            addCommand = new Command("Add New", Command.OK, 1);
            MidletHost.currentScreen.addCommand(addCommand);

            while (true) {
                Thread.sleep(100);
                clicked = MidletHost.lastCommand;
                MidletHost.lastCommand = null;
                lastCommand = clicked;
                if (clicked != null) {
                    break;
                }
            }
            for (index = 0; index <= countryCount; index = (index + 1)) {
                // List indices are mapped back to country indices through listPositions. If nothing
                // matches, chosen stays 0.
                if (MidletHost.list.getSelectedIndex() == listPositions[index]) {
                    chosen = index;
                }
            }

            // -1 marks a new country to be added
            if (lastCommand == addCommand) {
                chosen = -1;
            }
            chosenIndex = chosen;

            if (chosen == -1) {
                // The top slot before the new parties are added; they go into the slots after it.
                int previousEntryCount = entryCount;
                // The new country's id is one past the last, so with countries 0 to 2 it becomes
                // 3.
                countryCount = (countryCount + 1);
                newCountryName = new String(promptCountryName());
                // manageParties adds after this working count.
                entryCount2 = entryCount;
                countryNames[countryCount] = newCountryName;
                chosenIndex = manageParties();
                collectEntries(countryCount);
                // Top slot after the additions: 18 plus 3 new parties gives 21, the last of slots
                // 19 to 21.
                entryCount = itemCount + previousEntryCount;
                MidletHost.alert = new Alert("Country Selected :", "Country: \"" + countryNames[countryCount] + '\"', Image.createImage("/icon.png"), AlertType.INFO);
                Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.alert);
                MidletHost.currentScreen = MidletHost.alert;
                MidletHost.alert.setCommandListener(MidletHost.instance);

                while (true) {
                    Thread.sleep(100);
                    clicked = MidletHost.lastCommand;
                    MidletHost.lastCommand = null;
                    lastCommand = clicked;
                    if (clicked != null) {
                        break;
                    }
                }

                // For a new country the stored choice is its own index.
                chosen = countryCount;
                countryIndex = countryCount;
                // Saves the new country, rebuilds the built-in data and blank policy records for
                // it, and saves those records.
                saveCountries();
                initData();
                saveData();
            } else {
                chosen = chosenIndex;
                countryIndex = chosenIndex;
            }

            setupDone = -1;
            // Deleting the store makes loadPreferences take its write branch and store the current
            // values.
            RecordStoreUtil.deleteStore(storePrefix + "_preferences");
            loadPreferences();

            // countryIndex and setupDone are set again after loadPreferences, which may have
            // overwritten them with stored values.
            countryIndex = chosen;
            setupDone = -1;

            Display.getDisplay(MidletHost.instance).setCurrent(instance);
            MidletHost.currentScreen = instance;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Paints the whole frame white; the graph loops call it before each redraw.
     */
    private static void clearScreen() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
    }

    /**
     * Sets up all state, then runs the main menu until the user chooses to quit
     */
    private static void mainLoop() {
        try {
            // counters has to exist first, since every fill loop below counts in counters[0].
            counters = new int[25];
            lastKeyCode = 0;
            heldKey = 0;
            inputStream = null;
            ticks = 0;
            status = 0;
            state = 0;
            action = 0;
            phase = 0;
            menuChoice = 0;
            seatCommand = new Command(new String(), Command.SCREEN, 1);
            selectCommand = new Command(new String(), Command.SCREEN, 1);
            exitCommand = new Command(new String(), Command.SCREEN, 1);
            inputText = new String();
            storePrefix = new String();
            scrollPos = 0;
            total = 0;
            pos = 0;
            itemCount = 0;
            index = 0;
            cursor = 0;
            lineCount = 0;
            selection = 0;
            code = 0;
            sum = 0;
            // 301 text lines, 0 to 300; showHelp and showAbout clear all of them.
            helpTexts = new String[301];
            counters[0] = 0;
            do {
                helpTexts[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 300);
            // 201 party slots, each a fresh Coalition, so the loads can assign fields directly.
            partyList = new Coalition[201];
            counters[0] = 0;
            do {
                partyList[counters[0]] = new Coalition();
                counters[0]++;
            } while (counters[0] <= 200);
            policies = new CountryRecord[301];
            counters[0] = 0;
            do {
                policies[counters[0]] = new CountryRecord();
                counters[0]++;
            } while (counters[0] <= 300);
            policyNames = new String[51];
            counters[0] = 0;
            do {
                policyNames[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 50);
            // Four rows of 21: row 0 for the all-parties order and rows 1 and 2 for coalitions.
            allocation = new int[4][21];
            partyNames = new String[31];
            counters[0] = 0;
            do {
                partyNames[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 30);
            parties = new Party[31];
            counters[0] = 0;
            do {
                parties[counters[0]] = new Party();
                counters[0]++;
            } while (counters[0] <= 30);
            partySeats = new int[31];
            listEntries = new MenuEntry[11];
            counters[0] = 0;
            do {
                listEntries[counters[0]] = new MenuEntry();
                counters[0]++;
            } while (counters[0] <= 10);
            pageText = new String();
            name = new String();
            subtitle = new String();
            header = new String();
            footer = new String();
            message = new String();
            totalSeats = 0;
            driveNames = new String[21];
            counters[0] = 0;
            do {
                driveNames[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 20);
            directoryNames = new String[31];
            counters[0] = 0;
            do {
                directoryNames[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 30);
            selectedRow = 0;
            helpCommand = new Command(new String(), Command.SCREEN, 1);
            extraCommand = new Command(new String(), Command.SCREEN, 1);
            listPositions = new int[31];
            buffer = new String();
            // Palette slots that runCountryMenu fills later.
            colors = new AlertScreen[13];
            counters[0] = 0;
            do {
                colors[counters[0]] = new AlertScreen();
                counters[0]++;
            } while (counters[0] <= 12);
            charts = new MenuEntry[21];
            counters[0] = 0;
            do {
                charts[counters[0]] = new MenuEntry();
                counters[0]++;
            } while (counters[0] <= 20);
            recordId = 0;
            level = 0;
            countryCount = 0;
            saveCommand = new Command(new String(), Command.SCREEN, 1);
            cancelCommand = new Command(new String(), Command.SCREEN, 1);
            setupDone = 0;
            countryNames = new String[21];
            counters[0] = 0;
            do {
                countryNames[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 20);
            areaLeft = 0;
            areaTop = 0;
            areaBottom = 0;
            areaRight = 0;
            lastSelection = 0;
            dirty = 0;
            entryCount = 0;
            theme = 0;
            itemCount = 0;
            seatIndex = 0;
            partyChoice = 0;
            policyChoice = 0;
            span = 0;
            scrollX = 0;
            originX = 0;
            originY = 0;
            spacing = 0;
            keyCommand = new Command(new String(), Command.SCREEN, 1);
            backCommand = new Command(new String(), Command.SCREEN, 1);
            chosenCommand = new Command(new String(), Command.SCREEN, 1);
            showKey = 0;
            optionsCommand = new Command(new String(), Command.SCREEN, 1);
            countryStatus = new String[6];
            counters[0] = 0;
            do {
                countryStatus[counters[0]] = new String();
                counters[0]++;
            } while (counters[0] <= 5);
            options = new MenuEntry[7];
            counters[0] = 0;
            do {
                options[counters[0]] = new MenuEntry();
                counters[0]++;
            } while (counters[0] <= 6);
            titleText = new String();
            theme = 0;
            // 18 is the first user slot after the 18 built-in parties, and 2 is the highest of the
            // three seeded countries.
            entryCount = 18;
            countryCount = 2;
            setupDone = 0;
            // initData needs the arrays above and fills slots 0 to 17 before loadCountries reads
            // the user slots.
            initData();
            resetSettings();
            // The prefix must be set before every RecordStoreUtil.openStore and deleteStore, because all store
            // names start with it.
            storePrefix = new String("Policy_Tracker_");
            // The countries are seeded before any load below. The loads then run in this order before
            // the menus are built from their data.
            seedCountries();
            FrameTimer.collectGarbage();
            // Preferences come first, because the countryIndex read there decides which parties
            // loadData and loadSeats work on.
            loadPreferences();
            loadCountries();
            loadData();
            loadSeats();
            loadTitleText();
            InputHelper.loadState();
            showIntroFade();
            drawSplash();
            // First run: no country has been chosen yet.
            if (setupDone == 0) {
                runCountryMenu();
            }
            do {
                action = 1;
                menuChoice = -1;
                // Unregistered copies whose trial is over are sent to the notice screen
                if ((menuChoice = showMainMenu(0)) != 7 & menuChoice != 8
                        & (InputHelper.getStatus() & ~InputHelper.getSaveStatus()) != 0) {
                    showTrialExpired();
                    menuChoice = 7;
                }
                // Browse: pick a policy again and again and show every party's comment and rating
                // for it, until Back.
                if (menuChoice == 0) {
                    do {
                        if (checkRecordCount() != -1) {
                            action = 1;
                            selection = choosePolicy(selection);
                            FrameTimer.collectGarbage();
                            if (selection > -1) {
                                // Menu rows are 0-based, and policy numbers start at 1.
                                buildReviewText(selection + 1);
                                // Texts of up to 50 lines go to the simple viewer, longer ones to
                                // the paged viewer.
                                if (lineCount - 2 < 51) {
                                    showScrollText(1);
                                } else {
                                    showScrollableText(1);
                                }
                                FrameTimer.collectGarbage();
                                action = 1;
                                lastSelection = selection;
                            }
                        } else {
                            action = 1;
                            selection = choosePolicy(selection);
                            FrameTimer.collectGarbage();
                            if (selection > -1) {
                                if (showSeekingScreen(selection + 1) != 0) {
                                    dirty = 0;
                                    if (lineCount - 2 < 51) {
                                        showScrollText(1);
                                    } else {
                                        showScrollableText(1);
                                    }
                                }
                                action = 1;
                                lastSelection = selection;
                            }
                        }
                    } while (selection != -1);
                }
                // Record: a party first, opening on row 1, then a policy; the loop ends when Exit
                // is chosen on the party list.
                if (menuChoice == 1) {
                    do {
                        if ((partyChoice = chooseParty(1)) != -1) {
                            policyChoice = choosePolicy(selection);
                        }
                        FrameTimer.collectGarbage();
                        if (partyChoice != -1 && policyChoice != -1) {
                            // Both choices are 0-based, and editPolicy takes 1-based numbers.
                            editPolicy(policyChoice + 1, partyChoice + 1);
                            // The policy data is saved after every edit.
                            saveData();
                            FrameTimer.collectGarbage();
                            action = 1;
                            lastSelection = selection;
                        }
                    } while (partyChoice != -1);
                    FrameTimer.collectGarbage();
                }
                if (menuChoice == 2) {
                    do {
                        // The graph menu opens on row 1, By Party.
                        selection = showGraphMenu(1);
                        FrameTimer.collectGarbage();
                        // selection 1 is By Party, 0 By Policy, 2 All Parties, 3 Overall Average
                        // and -1 Exit.
                        if (selection == 1) {
                            partyChoice = chooseParty(0);
                        }
                        FrameTimer.collectGarbage();
                        if (selection == 0) {
                            policyChoice = choosePolicy(selection);
                        }
                        FrameTimer.collectGarbage();
                        if (selection == 0 && policyChoice != -1) {
                            // The legend starts shown.
                            showKey = -1;
                            do {
                                clearScreen();
                                drawPolicyGraph(policyChoice + 1);
                                if (showKey != 0) {
                                    drawPartyLabels(policyNames[policyChoice + 1], 1);
                                } else {
                                    drawPartyLabels(policyNames[policyChoice + 1], 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    // The command label names what the next press will do.
                                    keyCommand = new Command("HideKey", Command.SCREEN, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", Command.SCREEN, 1);
                                }
                                MidletHost.currentScreen.addCommand(keyCommand);
                                backCommand = new Command("Back", Command.SCREEN, 2);
                                MidletHost.currentScreen.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    chosenCommand = MidletHost.lastCommand;
                                    MidletHost.lastCommand = null;
                                } while (chosenCommand == null);
                                if (chosenCommand == keyCommand) {
                                    // ~ flips showKey between 0 and -1.
                                    showKey = ~showKey;
                                }
                                MidletHost.currentScreen.removeCommand(backCommand);
                                MidletHost.currentScreen.removeCommand(keyCommand);
                                FrameTimer.collectGarbage();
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
                            // scrollX. With itemCount 10, span is 23, so columns 1 to 10 show.
                            // With fewer than 4 data columns, span 27 still shows columns 1 to 6.
                            if (itemCount < 4) {
                                span = 27;
                            } else {
                                span = 33 - itemCount;
                            }
                            scrollX = 0;
                            applyTheme(theme);
                            showKey = -1;
                            FrameTimer.collectGarbage();
                            do {
                                drawPartyGraph(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                instance.repaint();
                                instance.serviceRepaints();
                                backCommand = new Command("Back", Command.SCREEN, 2);
                                MidletHost.currentScreen.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    int key = heldKey;
                                    action = key != 0 ? instance.getGameAction(key) : 0;
                                    chosenCommand = MidletHost.lastCommand;
                                    MidletHost.lastCommand = null;
                                    // Up and down change the visible span, left and right scroll it
                                    if (action == UP) {
                                        clearScreen();
                                        // span stays between 1 and 32 in this graph.
                                        if (span < 32) {
                                            span++;
                                        }
                                        drawPartyGraph(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == DOWN) {
                                        clearScreen();
                                        if (span > 1) {
                                            span--;
                                        }
                                        drawPartyGraph(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == RIGHT) {
                                        clearScreen();
                                        // scrollX stays between 0 and 33.
                                        if (scrollX < 33) {
                                            scrollX++;
                                        }
                                        drawPartyGraph(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == LEFT) {
                                        clearScreen();
                                        if (scrollX >= 1) {
                                            scrollX--;
                                        }
                                        drawPartyGraph(partyNames[partyChoice], partyChoice, 1, 1 + scrollX, 33 - span + scrollX);
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                } while (chosenCommand == null);
                                MidletHost.currentScreen.removeCommand(backCommand);
                                FrameTimer.collectGarbage();
                                action = 1;
                                lastSelection = selection;
                                MidletHost.currentScreen.removeCommand(backCommand);
                                action = 1;
                                lastSelection = selection;
                                // Keeps selection at By Party for the outer loop's exit test.
                                selection = 1;
                            } while (chosenCommand != backCommand);
                            showKey = 0;
                            FrameTimer.collectGarbage();
                        }
                        if (selection == 2) {
                            showKey = -1;
                            clearScreen();
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            if (itemCount < 4) {
                                span = 27;
                            } else {
                                span = 33 - itemCount;
                            }
                            scrollX = 0;
                            applyTheme(theme);
                            // Draws policies 1 to itemCount once before the loop redraws with the
                            // current window.
                            drawAllPartiesGraph(1, 1, itemCount);
                            do {
                                clearScreen();
                                drawAllPartiesGraph(1, 1 + scrollX, 33 - span + scrollX);
                                if (showKey != 0) {
                                    drawPartyLabels("All Party Policies:", 1);
                                } else {
                                    drawPartyLabels("All Party Policies:", 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", Command.SCREEN, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", Command.SCREEN, 1);
                                }
                                MidletHost.currentScreen.addCommand(keyCommand);
                                backCommand = new Command("Back", Command.SCREEN, 2);
                                MidletHost.currentScreen.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    int key = heldKey;
                                    action = key != 0 ? instance.getGameAction(key) : 0;
                                    chosenCommand = MidletHost.lastCommand;
                                    MidletHost.lastCommand = null;
                                    if (action == UP) {
                                        clearScreen();
                                        // In this graph span can reach 33.
                                        if (span < 33) {
                                            span++;
                                        }
                                        drawAllPartiesGraph(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawPartyLabels("All Party Policies:", 1);
                                        } else {
                                            drawPartyLabels("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == DOWN) {
                                        clearScreen();
                                        if (span > 1) {
                                            span--;
                                        }
                                        drawAllPartiesGraph(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawPartyLabels("All Party Policies:", 1);
                                        } else {
                                            drawPartyLabels("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == RIGHT) {
                                        clearScreen();
                                        if (scrollX < 33) {
                                            scrollX++;
                                        }
                                        drawAllPartiesGraph(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawPartyLabels("All Party Policies:", 1);
                                        } else {
                                            drawPartyLabels("All Party Policies:", 2);
                                        }
                                        instance.repaint();
                                        instance.serviceRepaints();
                                    }
                                    if (action == LEFT) {
                                        clearScreen();
                                        if (scrollX >= 1) {
                                            scrollX--;
                                        }
                                        drawAllPartiesGraph(1, 1 + scrollX, 33 - span + scrollX);
                                        if (showKey != 0) {
                                            drawPartyLabels("All Party Policies:", 1);
                                        } else {
                                            drawPartyLabels("All Party Policies:", 2);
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
                                MidletHost.currentScreen.removeCommand(backCommand);
                                MidletHost.currentScreen.removeCommand(keyCommand);
                                action = 1;
                                lastSelection = selection;
                            } while (chosenCommand != backCommand);
                            FrameTimer.collectGarbage();
                            showKey = 0;
                        }
                        // Overall Average: one bar per party, with the legend toggle.
                        if (selection == 3) {
                            showKey = -1;
                            do {
                                clearScreen();
                                drawAverageGraph();
                                if (showKey != 0) {
                                    drawPartyLabels("Average for All Parties:", 1);
                                } else {
                                    drawPartyLabels("Average for All Parties:", 2);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", Command.SCREEN, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", Command.SCREEN, 1);
                                }
                                MidletHost.currentScreen.addCommand(keyCommand);
                                backCommand = new Command("Back", Command.SCREEN, 2);
                                MidletHost.currentScreen.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    chosenCommand = MidletHost.lastCommand;
                                    MidletHost.lastCommand = null;
                                } while (chosenCommand == null);
                                if (chosenCommand == keyCommand) {
                                    showKey = ~showKey;
                                }
                                MidletHost.currentScreen.removeCommand(backCommand);
                                MidletHost.currentScreen.removeCommand(keyCommand);
                            } while (chosenCommand != backCommand);
                            FrameTimer.collectGarbage();
                        }
                    } while (selection != -1);
                    FrameTimer.collectGarbage();
                }
                if (menuChoice == 6) {
                    showHelp();
                }
                if (menuChoice == 5) {
                    do {
                        // Settings loop: reopened after each change until Back, row 3.
                        selection = showSettings();
                        FrameTimer.collectGarbage();
                        // Entry 2 opens the country menu, and entry 3 leaves this menu.
                        if (selection == 2) {
                            runCountryMenu();
                        }
                    } while (selection != 3);
                }
                if (menuChoice == 7) {
                    showAbout();
                    FrameTimer.collectGarbage();
                }
                if (menuChoice == 3) {
                    do {
                        // Polling: the seat editor returns a menu index, or -1 for Exit.
                        selection = seatMenu();
                        applyTheme(theme);
                        // Selections up to itemCount are not seat methods. Offsets 1 and 2 past it
                        // pick a seat method, and larger ones become -1, which skips
                        // formCoalition but still draws.
                        if (selection > itemCount && totalSeats > 0) {
                            if ((seatIndex = selection - itemCount) > 2) {
                                seatIndex = -1;
                            }
                            if (seatIndex != -1) {
                                formCoalition(seatIndex);
                            }
                            showKey = -1;
                            // The canvas is made current again before commands are attached, since
                            // the seat loop waits on commands from MidletHost.currentScreen.
                            Display.getDisplay(MidletHost.instance).setCurrent(instance);
                            MidletHost.currentScreen = instance;
                            do {
                                clearScreen();
                                drawSeatChart(seatIndex);
                                if (showKey != 0) {
                                    drawPartyLabels("Number of Seats per Party", 3);
                                }
                                instance.repaint();
                                instance.serviceRepaints();
                                if (showKey != 0) {
                                    keyCommand = new Command("HideKey", Command.SCREEN, 1);
                                } else {
                                    keyCommand = new Command("ShowKey", Command.SCREEN, 1);
                                }
                                MidletHost.currentScreen.addCommand(keyCommand);
                                // Named Done but stored in backCommand, so the right soft key also
                                // ends the chart.
                                backCommand = new Command("Done", Command.SCREEN, 2);
                                MidletHost.currentScreen.addCommand(backCommand);
                                do {
                                    Thread.sleep(100);
                                    seatCommand = MidletHost.lastCommand;
                                    MidletHost.lastCommand = null;
                                } while (seatCommand == null);
                                if (seatCommand == keyCommand) {
                                    showKey = ~showKey;
                                }
                                MidletHost.currentScreen.removeCommand(backCommand);
                                MidletHost.currentScreen.removeCommand(keyCommand);
                            } while (seatCommand != backCommand);
                        }
                        // RecordStoreUtil.deleteStore empties the store before each save. Percentages are
                        // written after every seat menu pass, so changes survive a crash.
                        RecordStoreUtil.deleteStore(storePrefix + "percentages_");
                        // With the store just deleted, loadSeats writes the current seats and
                        // coalition orders.
                        loadSeats();
                        FrameTimer.collectGarbage();
                    } while (selection != -1);
                    FrameTimer.collectGarbage();
                }
                if (menuChoice == 8) {
                    // A save status of -1 goes straight to the thank-you screen; otherwise the
                    // code screen is shown.
                    if (InputHelper.getSaveStatus() != -1) {
                        // A negative result carries the code the user entered
                        do {
                            code = selectBook();
                            FrameTimer.collectGarbage();
                            if (code < 0) {
                                if ((code = -code) == 653) {
                                    InputHelper.markFinished();
                                    showThankYou();
                                } else {
                                    showIncorrectCode();
                                    // Negated again, so the loop asks for the code once more.
                                    code = -code;
                                }
                            }
                        } while (code < 0);
                    } else {
                        showThankYou();
                    }
                }
                if (menuChoice == 4) {
                    // A fresh empty form is shown and made MidletHost.currentScreen before exportReport, so its
                    // commands go to the midlet listener. The canvas is restored afterwards.
                    MidletHost.form = new Form(new String());
                    MidletHost.form.setCommandListener(MidletHost.instance);
                    Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                    MidletHost.currentScreen = MidletHost.form;
                    Display.getDisplay(MidletHost.instance).setCurrent(MidletHost.form);
                    MidletHost.currentScreen = MidletHost.form;
                    FrameTimer.collectGarbage();
                    exportReport();
                    Display.getDisplay(MidletHost.instance).setCurrent(instance);
                    MidletHost.currentScreen = instance;
                    FrameTimer.collectGarbage();
                }
                action = 1;
            } while (menuChoice != 9);
            // On Exit, the policy data, preferences and seats are written before the midlet is
            // destroyed.
            saveData();
            RecordStoreUtil.deleteStore(storePrefix + "_preferences");
            loadPreferences();
            RecordStoreUtil.deleteStore(storePrefix + "percentages_");
            loadSeats();
            MidletHost.instance.destroyApp(true);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Selects the chart font, the small plain system font, before a graph is drawn. Every theme
     * uses it.
     */
    private static void applyTheme(int theme) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The cast to the type variable is unchecked and erased, so the throwable leaves
        // unchanged. Callers write throw rethrow(...) so the compiler treats that path as ending.
        throw (E) throwable;
    }
}
