import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable{

    public static Image screenImage;
    public static MainCanvas instance;
    public static Graphics g;
    public static int lastKeyCode;
    private static int heldKey;
    private static int[] counters;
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
    private static String fileName2;
    private static int x3;
    private static int y3;
    private static int index;
    private static int offsetX;
    private static int offsetY;
    private static InputStream inputStream;
    private static int drawPos;
    private static int xPos;
    private static String[] bookTitles;
    private static int textOffset;
    private static String[] partyNames;
    private static Coalition[] coalitions;
    private static int[] candidateOrder;
    private static int lastKey;
    private static String title;
    private static int mode;
    private static int row;
    private static Command cancelCommand;
    private static int countryCount;
    private static String storePrefix;
    private static Party[] partyList;
    private static Command selectCommand;
    private static int itemCount;
    private static int entryCount2;
    private static int pos;
    private static Block[] blocks;
    private static int[][] allocation;
    private static String[] pageTitles;
    private static int lastDriveScrollPos;
    private static int lastDirIndex;
    private static int scrollPos;
    private static int deleteIndex;
    private static CountryRecord[] countryRecords;
    private static String countryName;
    private static String statusText;
    private static int spaceNeeded;
    private static RecordStore recordStore;
    private static String footer;
    private static int[] countryIds;
    private static Command savePng;
    private static Command saveBmp;
    private static int midAverageX;
    private static int candidateCount;
    private static int imgIndex;
    private static Command largestSeatRem;
    private static String fileContent;
    private static MenuEntry[] menuEntries;
    private static String[] choiceItems;
    private static String[] directoryNames;
    private static AlertScreen[] alerts;
    private static Seat[] seats;
    private static Command addCommand;
    private static int bookIndex;
    private static int barDraw;
    private static int subMode;
    private static int parsedFieldCount;
    private static int lastDriveIndex;
    private static int spinnerPos;

    public MainCanvas(){
        // Passing false keeps key events flowing to keyPressed and keyReleased rather than only to
        // the polled key state.
        super(false);
        MainCanvas.this.setFullScreenMode(true);
    }

    /**
     * The whole screen is drawn off-screen into screenImage; painting only copies that buffer to
     * the top-left corner.
     */
    public final void paint(Graphics g){
        g.drawImage(screenImage, 0,0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Any exception from initialize ends this thread without a message.
     */
    public final void run(){
        try{
            initialize();
        } catch(Exception e){
        }
    }

    public final void keyPressed(int i){
        lastKeyCode=i;
        heldKey=i;
    }

    /**
     * Only heldKey is cleared on release; lastKeyCode keeps the last key pressed until another one
     * replaces it.
     */
    public final void keyReleased(int i){
        heldKey=0;
    }

    /**
     * Rewrites the countries store from scratch, so record ids start again at 1 and keep the
     * layout loadCountries expects.
     */
    private static void saveCountries(){
        footer=new String("");
        // Deleting before reopening drops records from an earlier save that held more countries or
        // parties.
        RecordStoreUtil.deleteStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        recordStore=RecordStoreUtil.openStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        RecordStoreUtil.recordCount(recordStore);
        RecordStoreUtil.writeString(recordStore, new StringBuffer().append(entryCount).toString());
        RecordStoreUtil.writeString(recordStore, new StringBuffer().append(countryCount).toString());
        // The bound is inclusive, so countryCount + 1 names are written, indices 0 to
        // countryCount.
        for(int i=0;countryCount>=i;i++){
            RecordStoreUtil.writeString(recordStore, countryNames[i]);
        }
        footer=new String("");
        // user-defined parties start at index 18
        for(int i=18;entryCount>=i;i++){
            RecordStoreUtil.writeString(recordStore, partyList[i].name);
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].countryId).toString());
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].red).toString());
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].g).toString());
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].b).toString());
        }
        footer=new String("");
        RecordStoreUtil.closeStore(recordStore);
        footer=new String("");
        // entryCount2 is the working party count in manageParties and has to match what was just
        // saved.
        entryCount2=entryCount;
    }

    /**
     * Restores countries and user parties from the store that saveCountries writes, keeping the
     * same record order.
     */
    private static void loadCountries(){
        counters[0]=0;
        String gotData[]=new String[6];
        // Sets gotData[0] to gotData[5] to empty strings, using counters[0] as the loop index.
        while(true){
            gotData[counters[0]]=new String();
            ++counters[0];
            if((5)>=counters[0]){
                continue;
            }
            break;
        }
        footer=new String("");
        recordStore=RecordStoreUtil.openStore(new StringBuffer().append(storePrefix).append("countries_").toString());
        // on this result the current data is written out instead of being read back
        if(RecordStoreUtil.recordCount(recordStore)==1){
            RecordStoreUtil.deleteStore(new StringBuffer().append(storePrefix).append("countries_").toString());
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(entryCount).toString());
            RecordStoreUtil.writeString(recordStore, new StringBuffer().append(countryCount).toString());
            for(int i=0;countryCount>=i;i++){
                RecordStoreUtil.writeString(recordStore, countryNames[i]);
            }
            footer=new String("");
            for(int i=18;entryCount>=i;i++){
                RecordStoreUtil.writeString(recordStore, partyList[i].name);
                RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].countryId).toString());
                RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].red).toString());
                RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].g).toString());
                RecordStoreUtil.writeString(recordStore, new StringBuffer().append(partyList[i].b).toString());
            }

            RecordStoreUtil.closeStore(recordStore);
            return;
        }

        // record layout: entry count, country count, country names, then five records per party
        entryCount=StringUtil.parseInt(RecordStoreUtil.readString(recordStore, 1));
        countryCount=StringUtil.parseInt(RecordStoreUtil.readString(recordStore,2));
        entryCount2=entryCount;
        for(int i=0;countryCount>=i;i++){
            String name=RecordStoreUtil.readString(recordStore, i+3);
            countryNames[i]=name;
        }
        // Parties start right after the last name. For example, with countryCount 2 the names are
        // records 3, 4 and 5, so the first party is at record 6, which is 2 + 4.
        int k=countryCount+4;
        for(int i=18;entryCount>=i;i++){
            partyList[i].name=RecordStoreUtil.readString(recordStore, k);
            partyList[i].countryId=StringUtil.parseInt(RecordStoreUtil.readString(recordStore, k+1));
            partyList[i].red=StringUtil.parseInt(RecordStoreUtil.readString(recordStore, k+2));
            partyList[i].g=StringUtil.parseInt(RecordStoreUtil.readString(recordStore, k+3));
            partyList[i].b=StringUtil.parseInt(RecordStoreUtil.readString(recordStore, k+4));
            // Each party takes exactly five records, in the order name, country, red, green, blue.
            k+=5;
        }

        RecordStoreUtil.closeStore(recordStore);
    }

    /**
     * These fill the first three country slots in place, without changing countryCount.
     */
    private static void seedCountries(){
        new String();
        countryNames[0]="New Zealand";
        countryNames[1]="Canada";
        countryNames[2]="United States";
    }

    /**
     * Shows a text box and blocks until a command arrives. Returns the typed text on Done, and the
     * literal "None" on Cancel or any other command.
     */
    private static String promptCountryName(){
        try{
            Command okCommand;
            okCommand=new Command(new String(), Command.SCREEN, 1);
            FW.form=new Form(new String(""));
            FW.form.setCommandListener(FW.midlet);
            Display.getDisplay(FW.midlet).setCurrent(FW.form);
            FW.currentScreen=FW.form;
            FW.textBox=new TextBox("Country Name", "", 200, 0);
            Display.getDisplay(FW.midlet).setCurrent(FW.textBox);
            FW.currentScreen=FW.textBox;
            FW.textBox.setCommandListener(FW.midlet);
            selectCommand=new Command("Done", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);
            backCommand2=new Command("Cancel", Command.EXIT ,1);
            FW.currentScreen.addCommand(backCommand2);

            // wait for the command listener to hand over a command
            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
            } while(okCommand==null);

            String string;
            if(okCommand==selectCommand)string=new String(FW.textBox.getString());
            else string=new String("None");
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the index of the first party that matches both country and name. If none matches it
     * returns 0, which the caller cannot tell apart from a real match at index 0.
     */
    private static int findPartyIndex(int countryId, String partyName){
        int result=0;
        index=0;
        while(entryCount>=index){
            // The non-short-circuit & means compareTo runs on every entry, so each name from 0 to
            // entryCount must be non-null.
            if((partyList[index].countryId==countryId) & (partyList[index].name.compareTo(partyName)==0)){
                result=index;
                break;
            }
            ++index;
        }
        return result;
    }

    /**
     * Shifts every party above index2 down one place and blanks slot entryCount. The loop reads
     * slot entryCount + 1, so partyList has to be at least that long. The caller lowers the count
     * afterwards.
     */
    private static void removePartyAt(int index2){
        index=index2;
        while(entryCount>=index){
            partyList[index].name=partyList[1+index].name;
            partyList[index].red=partyList[1+index].red;
            partyList[index].g=partyList[1+index].g;
            partyList[index].b=partyList[1+index].b;
            partyList[index].countryId=partyList[1+index].countryId;
            ++index;
        }
        partyList[entryCount].name="";
        partyList[entryCount].red=0;
        partyList[entryCount].g=0;
        partyList[entryCount].b=0;
        // A countryId of -1 marks the slot as belonging to no country.
        partyList[entryCount].countryId=-1;
    }

    /**
     * Lists the twelve colours alerts[0] to alerts[11] and returns the index of the one the user
     * picks.
     */
    private static int chooseColour(){
        try{
            int cursor=0;

            Image image=Image.createImage(1, 1);

            FW.form=new Form("");
            FW.form.setCommandListener(FW.midlet);
            Display.getDisplay(FW.midlet).setCurrent(FW.form);
            FW.currentScreen=FW.form;
            Display.getDisplay(FW.midlet).setCurrent(FW.form);
            FW.currentScreen=FW.form;
            FW.list=new List("Colour", List.IMPLICIT);
            Display.getDisplay(FW.midlet).setCurrent(FW.list);
            FW.currentScreen=FW.list;
            FW.list.setCommandListener(FW.midlet);
            index=0;
            int i=0;
            // each entry gets a swatch drawn in its colour
            while(11>=index){
                image=Image.createImage(1, 1);
                // The swatch is drawn with the shared g, and createIcon then copies a 24x24
                // region.
                g.setColor(alerts[i].red, alerts[i].g, alerts[i].b);
                g.fillRect(0,0,28,28);
                image=StringUtil.createIcon(0, 0, 24, 24);
                // List.append returns the position, and countryIds keeps it so the selection can
                // be mapped back to a colour index.
                countryIds[index]=FW.list.append(alerts[index].name, image);
                ++i;
                ++index;
            }
            selectCommand=new Command("OK", Command.EXIT, 1);
            FW.currentScreen.addCommand(selectCommand);

            Command okCommand;
            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
                lastCommand=okCommand;
            } while(okCommand==null);

            FW.currentScreen.removeCommand(selectCommand);

            // If no position matches, the result stays 0, the first colour.
            index=0;
            while(11>=index){
                if(FW.list.getSelectedIndex()==countryIds[index])cursor=index;
                ++index;
            }
            return cursor;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the typed name on Done. On any other command it returns an empty string.
     */
    private static String promptPartyName(){
        try{
            String string=new String();
            Command okCommand=new Command(new String(""), Command.SCREEN, 1);
            FW.form=new Form(new String(""));
            FW.form.setCommandListener(FW.midlet);
            Display.getDisplay(FW.midlet).setCurrent(FW.form);
            FW.currentScreen=FW.form;
            FW.textBox=new TextBox("Party Name", "", 200, 0);
            Display.getDisplay(FW.midlet).setCurrent(FW.textBox);
            FW.currentScreen=FW.textBox;
            FW.textBox.setCommandListener(FW.midlet);
            selectCommand=new Command("Done", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);

            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
            } while(okCommand==null);

            if(okCommand==selectCommand)string=new String(FW.textBox.getString());
            FW.currentScreen.removeCommand(selectCommand);
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the party editor for the country at countryCount until Done is chosen, then returns -1.
     */
    private static int manageParties(){
        try{
            Command okCommand=new Command(new String(""), Command.SCREEN, 1);
            new Command(new String(""), Command.SCREEN, 1);
            new Command(new String(""), Command.SCREEN, 1);
            String string=new String();

            // collectEntries is called again after every change so that partyNames and itemCount
            // match partyList before the list is rebuilt.
            collectEntries(countryCount);

            index=0;
            while(itemCount>=index){
                choiceItems[index]="";
                ++index;
            }
            boolean doContinue;
            do{
                FW.form=new Form(new String(""));
                FW.form.setCommandListener(FW.midlet);
                Display.getDisplay(FW.midlet).setCurrent(FW.form);
                FW.currentScreen=FW.form;
                FW.list=new List("Add Party", List.IMPLICIT);
                Display.getDisplay(FW.midlet).setCurrent(FW.list);
                FW.currentScreen=FW.list;
                FW.list.setCommandListener(FW.midlet);
                if(itemCount!=0){
                    index=0;
                    while((itemCount-1)>=index){
                        countryIds[index]=FW.list.append(partyNames[index],Image.createImage("/icon.png"));
                        ++index;
                    }
                }
                selectCommand=new Command("Add New", Command.OK, 1);
                FW.currentScreen.addCommand(selectCommand);
                Command editCommand=new Command("Edit", Command.OK, 2);
                FW.currentScreen.addCommand(editCommand);
                Command deleteCommand=new Command("Delete", Command.OK, 3);
                FW.currentScreen.addCommand(deleteCommand);
                exitCommand=new Command("Done", Command.EXIT, 1);
                FW.currentScreen.addCommand(exitCommand);
                Command okCommand2;
                // an empty list goes straight on to adding a party
                do{
                    Thread.sleep(100);
                    okCommand2=FW.pendingCommand;
                    FW.pendingCommand=null;
                    lastCommand=okCommand2;
                } while((okCommand2==null)&(itemCount!=0));
                if((lastCommand==selectCommand)|(itemCount==0)){
                    FW.form=new Form(new String(""));
                    FW.form.setCommandListener(FW.midlet);
                    Display.getDisplay(FW.midlet).setCurrent(FW.form);
                    FW.currentScreen=FW.form;
                    // A new party goes into the next free slot, and entryCount follows only after
                    // its name and colour are set.
                    ++entryCount2;
                    partyList[entryCount2].name=promptPartyName();
                    // After each prompt, lastCommand is reset to the unused okCommand so that the
                    // later branches in this pass do not also fire.
                    lastCommand=okCommand;
                    int i=chooseColour();
                    lastCommand=okCommand;
                    // A new party always belongs to the country being edited, which is
                    // countryCount.
                    partyList[entryCount2].countryId=countryCount;
                    partyList[entryCount2].red=alerts[i].red;
                    partyList[entryCount2].g=alerts[i].g;
                    partyList[entryCount2].b=alerts[i].b;
                    entryCount=entryCount2;
                    collectEntries(countryCount);
                }
                if((lastCommand==deleteCommand)&(itemCount!=0)){
                    FW.form=new Form(new String(""));
                    FW.form.setCommandListener(FW.midlet);
                    Display.getDisplay(FW.midlet).setCurrent(FW.form);
                    FW.currentScreen=FW.form;
                    collectEntries(countryCount);
                    index=0;
                    // The lookup only covers list positions 0 to 11, so a party shown below the
                    // twelfth row is never matched by name.
                    while(11>=index){
                        if(FW.list.getSelectedIndex()==countryIds[index])string=new String(partyNames[index]);
                        ++index;
                    }
                    // The party is found by country and name, so two parties with the same name
                    // resolve to the first one.
                    removePartyAt(findPartyIndex(countryCount, string));
                    lastCommand=okCommand;
                    // Removing a party lowers both counts together so they stay equal.
                    entryCount=--entryCount2;
                    collectEntries(countryCount);
                }
                if(lastCommand==editCommand){
                    FW.form=new Form(new String(""));
                    FW.form.setCommandListener(FW.midlet);
                    Display.getDisplay(FW.midlet).setCurrent(FW.form);
                    FW.currentScreen=FW.form;
                    collectEntries(countryCount);
                    index=0;
                    while(11>=index){
                        if(FW.list.getSelectedIndex()==countryIds[index])string=new String(partyNames[index]);
                        ++index;
                    }
                    int i2=findPartyIndex(countryCount, string);
                    partyList[i2].name=promptPartyName();
                    lastCommand=okCommand;
                    int i=chooseColour();
                    lastCommand=okCommand;
                    partyList[i2].red=alerts[i].red;
                    partyList[i2].g=alerts[i].g;
                    partyList[i2].b=alerts[i].b;
                    entryCount=entryCount2;
                    collectEntries(countryCount);
                }
                FW.currentScreen.removeCommand(selectCommand);
                FW.currentScreen.removeCommand(exitCommand);
                FW.currentScreen.removeCommand(deleteCommand);
                FW.currentScreen.removeCommand(editCommand);

                // Only the Done command ends the editor. Every other command rebuilds the list and
                // waits again.
                if(lastCommand==exitCommand)doContinue=true;
                else doContinue=false;
            }while(doContinue==false);

            return -1;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Reads a file and splits its text on '|' into directoryNames, storing the index of the last
     * field in parsedFieldCount.
     */
    private static int parsePipeFields(String s2){
        fileContent=FileUtil.readText(s2);
        fileContent=new String(fileContent);

        int j=0;
        index=0;
        // Clears slots 0 to 30 so that text from an earlier parse cannot carry into the new
        // fields.
        while(30>=index){
            directoryNames[index]="";
            ++index;
        }

        // split the content into '|' separated fields
        index=0;
        while(fileContent.length()>=index){
            if(StringUtil.charAt(fileContent, index)!='|')directoryNames[j]+=(char)StringUtil.charAt(fileContent, index);

            else if(j<20)++j;

            ++index;
        }
        parsedFieldCount=j;

        // Returns 0 when the content is shorter than 5 characters, and -1 otherwise.
        if((fileContent.length()<5)==false)return -1;
        return 0;
    }

    /**
     * Returns the chosen entry from choiceItems[0] to choiceItems[lastDriveIndex]. If nothing
     * matches it returns an empty string.
     */
    private static String selectDrive(){
        try{
            String string=new String("");

            FW.list=new List("Select a Drive", List.IMPLICIT);
            Display.getDisplay(FW.midlet).setCurrent(FW.list);
            FW.currentScreen=FW.list;
            FW.list.setCommandListener(FW.midlet);

            index=0;
            while(lastDriveIndex>=index){
                countryIds[index]=FW.list.append(choiceItems[index],Image.createImage("/disk.png"));
                ++index;
            }

            selectCommand=new Command("Open", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);

            Command okCommand;
            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
                lastCommand=okCommand;
            }while(okCommand==null);

            index=0;
            while(lastDriveIndex>=index){
                if(FW.list.getSelectedIndex()==countryIds[index])string=new String(choiceItems[index]);
                ++index;
            }
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Uses the same bound, lastDriveIndex, as selectDrive, but takes its names from
     * directoryNames.
     */
    private static String selectDirectory(){
        try{
            String string=new String("");

            FW.list=new List("Select a directory", List.IMPLICIT);
            Display.getDisplay(FW.midlet).setCurrent(FW.list);
            FW.currentScreen=FW.list;
            FW.list.setCommandListener(FW.midlet);

            index=0;
            while(lastDriveIndex>=index){
                countryIds[index]=FW.list.append(directoryNames[index],Image.createImage("/folder.png"));
                ++index;
            }

            selectCommand=new Command("Open", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);

            Command okCommand;
            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
                lastCommand=okCommand;
            }while(okCommand==null);

            index=0;
            while(lastDriveIndex>=index){
                if(FW.list.getSelectedIndex()==countryIds[index])string=new String(directoryNames[index]);
                ++index;
            }
            return string;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the text whatever command closes the box, because this box has no cancel command.
     */
    private static String promptFilename(){
        try{
            Command okCommand;
            FW.textBox=new TextBox("Enter the Filename", "", 200, 0);
            Display.getDisplay(FW.midlet).setCurrent(FW.textBox);
            FW.currentScreen=FW.textBox;
            FW.textBox.setCommandListener(FW.midlet);
            selectCommand=new Command("OK", Command.OK, 1);
            FW.currentScreen.addCommand(selectCommand);

            do{
                Thread.sleep(100);
                okCommand=FW.pendingCommand;
                FW.pendingCommand=null;
                lastCommand=okCommand;
            } while(okCommand==null);

            String string=new String(FW.textBox.getString());

            String string2=new String(string);
            return string2;
        } catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }

}
