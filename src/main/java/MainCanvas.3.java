import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image offscreen;

    public static MainCanvas instance;

    public static Graphics mg;

    public static int lastKeyCode;

    private static int heldKeyCode;

    private static int[] loopCounter;

    private static int lastCoalition;

    private static Command currentCommand;

    private static int offsetY;

    private static int offsetX;

    private static int backItemIndex;

    private static Command exitCommand;

    private static int totalSeats;

    private static String title;

    private static int nameIndex;

    private static int gameAction;

    private static String[] partyName;

    private static Party[] allParties;

    private static int[] partySeats;

    private static String file_prefix;

    private static Coalition[] coalitions;

    private static Command selectCommand;

    private static int no_of_coalitions;

    private static int[][] allocation;

    private static Screen[] screen;

    private static RecordStore rs;

    private static Command returnCommand;

    private static Command backCommand;

    private static int rowIndex;

    // Seat editor: lets the user change each party's seats and the total seat count.
    private static int dem() {
        try {
            int result = 0;

            String[] labels = new String[11];
            loopCounter[0] = 0;
            do {
                labels[loopCounter[0]] = new String();
                loopCounter[0]++;
            } while (loopCounter[0] <= 10);

            int preselected = 0;
            Display.getDisplay(FW.MIDletRef).setCurrent(instance);

            FW.display = instance;

            collectEntries(backItemIndex);

            for (int i = 1; i <= no_of_coalitions; ++i) {
                labels[i] = truncateLabel(partyName[i - 1]) + " " + partySeats[i - 1];
            }

            mg.setColor(255, 255, 255);
            mg.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
            gameAction = 0;
            Fonts.init(2);
            Fonts.select(0);
            Fonts.load("Verdana_11");
            Fonts.select(1);
            Fonts.load("Verdana_11w");

            Menu.init();
            Menu.setCursor("/cursor2.png");
            // The list height leaves room for the top and bottom bars plus half a bar. For
            // example, a 320px screen with a 40px bar gives 320-80-20 = 220.
            int listHeight = offscreen.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
            int halfBarHeight = Image.createImage("/blake_bott.png").getHeight() / 2;
            offsetY = Fixed.toInt(Fixed.toFixed((offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = Fixed.toInt(Fixed.toFixed((offscreen.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            Menu.setArea(offscreen.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                    listHeight - Image.createImage("/blake_bott.png").getHeight());
            Menu.setAlignment(0, 1);

            offsetY = Fixed.toInt(Fixed.toFixed((offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight() - 170) / 2));
            offsetX = Fixed.toInt(Fixed.toFixed((offscreen.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            offsetY = Fixed.toInt(Fixed.toFixed((offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = Fixed.toInt(Fixed.toFixed((offscreen.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            for (int i = 1; i <= no_of_coalitions; ++i) {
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

            Menu.draw();
            // Anchor 16|4 is Graphics.TOP|Graphics.LEFT.
            mg.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, 16 | 4);
            mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
            update();
            instance.repaint();
            instance.serviceRepaints();
            boolean done = false;
            Thread.sleep(100L);

            backCommand = new Command("Back", 4, 1);
            FW.display.addCommand(backCommand);

            do {
                // A held key repeats up/down/left/right on every pass. The 100 ms sleeps set the
                // repeat rate.
                int heldKey = heldKeyCode;
                gameAction = heldKey != 0 ? instance.getGameAction(heldKey) : 0;

                int pressedKey = lastKeyCode;
                // lastKeyCode is cleared once it is read, so a press fires only once.
                // FW.lastCommand is cleared the same way below.
                lastKeyCode = 0;
                int pressedAction = pressedKey != 0 ? instance.getGameAction(pressedKey) : 0;

                Command command = FW.lastCommand;
                FW.lastCommand = null;
                currentCommand = command;

                if (gameAction == 6) {
                    Menu.moveDown();
                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (gameAction == 1) {
                    Menu.moveUp();
                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                // Right: raise the selected party's seats, or the total on the "Seats" item.
                if ((gameAction == 5) & (Menu.getSelected() < no_of_coalitions + 1)) {
                    if (Menu.getSelected() != no_of_coalitions) {
                        if (partySeats[Menu.getSelected()] < 101) {
                            partySeats[Menu.getSelected()] = partySeats[Menu.getSelected()] + 1;
                        }
                    } else {
                        totalSeats++;
                    }
                    // The menu is rebuilt so the changed number shows in its label. Because the
                    // new menu's cursor starts at the top, it is moved down "selected" times to
                    // stay on the same item.
                    int selected = Menu.getSelected();
                    Menu.clear();
                    Menu.init();
                    Menu.setArea(offscreen.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                            listHeight - Image.createImage("/blake_bott.png").getHeight());
                    Menu.setAlignment(0, 1);

                    for (int i = 1; i <= no_of_coalitions; ++i) {
                        labels[i] = truncateLabel(partyName[i - 1]) + " " + partySeats[i - 1];
                    }

                    for (int i = 1; i <= no_of_coalitions; ++i) {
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

                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                }

                // Left: lower the selected party's seats, or the total on the "Seats" item.
                if ((gameAction == 2) & (Menu.getSelected() < no_of_coalitions + 1)) {
                    if (Menu.getSelected() != no_of_coalitions) {
                        if (partySeats[Menu.getSelected()] > 0) {
                            partySeats[Menu.getSelected()] = partySeats[Menu.getSelected()] - 1;
                        }
                    } else if (totalSeats > 0) {
                        totalSeats--;
                    }
                    int selected = Menu.getSelected();
                    Menu.clear();
                    Menu.init();
                    Menu.setArea(offscreen.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                            listHeight - Image.createImage("/blake_bott.png").getHeight());
                    Menu.setAlignment(0, 1);

                    for (int i = 1; i <= no_of_coalitions; ++i) {
                        labels[i] = truncateLabel(partyName[i - 1]) + " " + partySeats[i - 1];
                    }

                    for (int i = 1; i <= no_of_coalitions; ++i) {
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

                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                }

                // Game action 8 is Canvas.FIRE, and the soft "Back" command counts the same.
                // Either one closes the editor only when the cursor is past the "Seats" item. On a
                // party or on "Seats", fire does nothing. The return value is the menu index:
                // no_of_coalitions+1 is "Set Coalition 1", +2 is "Set Coalition 2", +3 is "All
                // Parties", and -1 means "Exit".
                if (((pressedAction == 8) | (currentCommand == backCommand)) & (Menu.getSelected() > no_of_coalitions)) {
                    // This is called before leaving, so the current seat numbers are passed on
                    // whichever item was chosen.
                    createCoalitions2(backItemIndex);
                    // "Exit" is the fifth item after the party list.
                    if (Menu.getSelected() == no_of_coalitions + 4) {
                        result = -1;
                    } else {
                        result = Menu.getSelected();
                    }

                    done = true;
                    gameAction = 0;
                }
            } while (!done);

            Menu.clear();
            instance.repaint();
            instance.serviceRepaints();
            FW.display.removeCommand(backCommand);
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions, such as InterruptedException from sleep or
            // IOException from createImage, without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    // Writes the current state to the record store when it reports 1, otherwise reads it back.
    private static void loadState() {
        RecordStore store = rs = Storage.open(file_prefix + "percentages_");
        int status = Storage.size(store);

        if (status == 1) {
            collectEntries(backItemIndex);

            // The store is deleted before writing so the values are laid down from record 1 again
            // instead of after earlier contents.
            Storage.deleteStore(file_prefix + "percentages_");
            Storage.writeValue(rs, String.valueOf(totalSeats));
            for (int index = 0; index <= lastCoalition; ++index) {
                Storage.writeValue(rs, String.valueOf(coalitions[index].value));
            }

            for (int row = 0; row <= 3; ++row) {
                for (int index = 0; index <= no_of_coalitions; ++index) {
                    Storage.writeValue(rs, String.valueOf(allocation[row][index]));
                }
            }

            Storage.closeStore(rs);
            return;
        }

        totalSeats = Numbers.parseInt(Storage.readValue(rs, 1));
        int recordId = 2;
        for (int index = 0; index <= lastCoalition; ++index) {
            coalitions[index].value = Numbers.parseInt(Storage.readValue(rs, recordId));
            recordId++;
        }

        for (int row = 0; row <= 3; ++row) {
            for (int index = 0; index <= lastCoalition; ++index) {
                int value = Numbers.parseInt(Storage.readValue(rs, recordId));
                allocation[row][index] = value;
                recordId++;
            }
        }

        Storage.closeStore(rs);
    }

    /**
     * Draws one rounded cell per seat, column by column, in the party order taken from
     * allocation[row]. A value of -1 in that row forces a new column. Passing -1 as row draws the
     * parties in index order, using row 0 as scratch space.
     */
    private static void drawSeatChart(int row) {
        int[] seatsLeft = new int[21];
        int[] unusedCounts = new int[21];
        int column = 0;
        int line = 0;

        collectEntries(backItemIndex);

        int seats = totalSeats;
        // The values are fixed-point. The grid is about sqrt(seats) cells tall. For example, 100
        // seats and a 240x320 screen give side 10 and cell height 32. The cell width is then
        // computed with side+3, giving 240/13, about 18.
        int side = Fixed.sqrt(Fixed.toFixed(seats));
        int width = offscreen.getWidth();
        int divisor = side + Fixed.toFixed(1);
        int cellW = Fixed.div(Fixed.toFixed(width), divisor);
        int cellH = Fixed.div(Fixed.toFixed(offscreen.getHeight()), side);
        int slot = 0;
        int repeatCount = 1;

        // Row 0 is overwritten here with the order 0,1,2,... In this case no_of_coalitions is
        // lowered by 2 for the copy below.
        if (row == -1) {
            row = 0;
            for (int i = 0; i <= no_of_coalitions; ++i) {
                allocation[0][i] = i;
            }

            no_of_coalitions -= 2;
        }

        for (int i = 0; i <= no_of_coalitions; ++i) {
            seatsLeft[i] = partySeats[i];
        }

        // row is never -1 here, because -1 was turned into 0 above. So this always runs: it
        // restores the 2 taken off and sets the wider divisor.
        if (row != -1) {
            int wideWidth = offscreen.getWidth();
            int wideDivisor = side + Fixed.toFixed(3);
            cellW = Fixed.div(Fixed.toFixed(wideWidth), wideDivisor);

            no_of_coalitions += 2;
        }

        do {
            int party;
            // -1 in the order list starts a new column.
            if ((party = allocation[row][slot]) == -1) {
                line = 0;
                if (column * Fixed.toInt(cellW) <= offscreen.getWidth()) {
                    column++;
                }
                slot++;
                party = allocation[row][slot];
            }
            if ((slot <= no_of_coalitions + 1) & (seatsLeft[party] != 0)) {
                mg.setColor(allParties[party].red, allParties[party].green, allParties[party].blue);
                mg.fillRoundRect(column * Fixed.toInt(cellW), line * Fixed.toInt(cellH), Fixed.toInt(cellW), Fixed.toInt(cellH), 3, 3);

                mg.setColor(0, 0, 0);
                mg.drawRoundRect(column * Fixed.toInt(cellW), line * Fixed.toInt(cellH), Fixed.toInt(cellW), Fixed.toInt(cellH), 3, 3);

                // repeatCount counts the cells drawn for the current party. Once it reaches that
                // party's seats, the next slot begins. For example, seatsLeft 3 draws three cells.
                if (seatsLeft[party] <= repeatCount) {
                    repeatCount = 0;
                    slot++;
                }
                repeatCount++;
                line++;

                // The column wraps when the next cell would pass the bottom edge. Columns stop
                // advancing once they reach the screen width.
                int y = line * Fixed.toInt(cellH);
                int limit = Fixed.toFixed(offscreen.getHeight()) - cellH;
                if (Fixed.toFixed(y) > limit) {
                    line = 0;
                    if (column * Fixed.toInt(cellW) <= offscreen.getWidth()) {
                        column++;
                    }
                }
            } else if (seatsLeft[party] == 0) {
                slot++;
            }
        } while (slot < no_of_coalitions);

        mg.setColor(0, 0, 0);
        for (int i = 0; i <= no_of_coalitions; ++i) {
        }
    }

    /**
     * Party picker. startItem puts the cursor on that item first. The result is the chosen party
     * index, or -1 for "Exit", which sits at index no_of_coalitions. Only FIRE ends the loop, and
     * there is no Back command here.
     */
    private static int showSubmenu(int startItem) {
        try {
            int partyIndex = 0;

            String[] buttonLabels = new String[11];
            loopCounter[0] = 0;
            do {
                buttonLabels[loopCounter[0]] = new String();
                loopCounter[0]++;
            } while (loopCounter[0] <= 10);

            Display.getDisplay(FW.MIDletRef).setCurrent(instance);

            FW.display = instance;

            collectEntries(backItemIndex);

            for (int i = 1; i <= no_of_coalitions; ++i) {
                buttonLabels[i] = truncateLabel(partyName[i - 1]);
            }

            mg.setColor(255, 255, 255);
            mg.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());

            gameAction = 0;
            Fonts.init(2);
            Fonts.select(0);
            Fonts.load("Verdana_11");
            Fonts.select(1);
            Fonts.load("Verdana_11w");
            Menu.init();
            Menu.setCursor("/cursor2.png");

            int listHeight = offscreen.getHeight() - 2 * Image.createImage("/blake_bott.png").getHeight() - Image.createImage("/blake_bott.png").getHeight() / 2;
            int halfBarHeight = Image.createImage("/blake_bott.png").getHeight() / 2;
            offsetY = Fixed.toInt(Fixed.toFixed((offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight() - listHeight) / 2));
            offsetX = Fixed.toInt(Fixed.toFixed((offscreen.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));
            Menu.setArea(offscreen.getWidth() / 2 - (10 << 3), Image.createImage("/blake_bott.png").getHeight() + 24 + offsetY, 170,
                    listHeight - Image.createImage("/blake_bott.png").getHeight());
            Menu.setAlignment(0, 1);

            offsetY = Fixed.toInt(Fixed.toFixed((offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight() - 170) / 2));
            offsetX = Fixed.toInt(Fixed.toFixed((offscreen.getWidth() - Image.createImage("/blake_bott.png").getWidth()) / 2));

            for (int i = 1; i <= no_of_coalitions; ++i) {
                Menu.addItem("/book1.png", buttonLabels[i]);
            }
            Menu.addItem("/book2.png", "Exit");

            for (int i = 0; i <= startItem - 1; ++i) {
                Menu.moveDown();
            }

            Menu.draw();
            mg.drawImage(Image.createImage("/blake_top.png"), offsetX, 0, 16 | 4);
            mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
            update();
            instance.repaint();
            instance.serviceRepaints();
            boolean done = false;

            Thread.sleep(100L);

            do {
                int heldKey = heldKeyCode;
                gameAction = heldKey != 0 ? instance.getGameAction(heldKey) : 0;

                // This sleep comes before reading lastKeyCode, which gives a press made during the
                // previous redraw time to arrive.
                Thread.sleep(50L);
                int pressedKey = lastKeyCode;
                lastKeyCode = 0;
                int pressedAction = pressedKey != 0 ? instance.getGameAction(pressedKey) : 0;

                if (gameAction == 6) {
                    Menu.moveDown();
                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (gameAction == 1) {
                    Menu.moveUp();
                    Menu.draw();
                    mg.drawImage(Image.createImage("/blake_bott.png"), offsetX, offscreen.getHeight() - Image.createImage("/blake_bott.png").getHeight(), 16 | 4);
                    instance.repaint();
                    instance.serviceRepaints();
                    Thread.sleep(100L);
                }

                if (pressedAction == 8) {
                    // The item after the parties is "Exit".
                    if (Menu.getSelected() == no_of_coalitions) {
                        partyIndex = -1;
                    } else {
                        partyIndex = Menu.getSelected();
                    }

                    done = true;
                    gameAction = 0;
                }
            } while (!done);

            Menu.clear();
            instance.repaint();
            instance.serviceRepaints();
            return partyIndex;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes label centred at the top with a 1px grey copy as a shadow. In mode 1 or 3 it then
     * adds a row for each party. Mode 3 also shows percent and seat count; any other mode draws
     * the label only.
     */
    private static void drawPartyLabels(String label, int showPercentages) {
        int percent = 0;

        collectEntries(backItemIndex);

        int lineHeight = mg.getFont().getHeight();
        int labelX = (offscreen.getWidth() - mg.getFont().stringWidth(label)) / 2;
        int maxNameWidth = 0;

        nameIndex = 0;
        // The widest party name is measured so the list is centred on it.
        while (nameIndex <= no_of_coalitions - 1) {
            String name = partyName[nameIndex];
            if (mg.getFont().stringWidth(name) > maxNameWidth) {
                String widest = partyName[nameIndex];
                maxNameWidth = mg.getFont().stringWidth(widest);
            }
            nameIndex++;
        }

        mg.getFont().getHeight();
        int top = 1 * mg.getFont().getHeight();
        mg.setFont(Font.getFont(0, 1, 8));

        // The +7 leaves room for the 10px colour swatch drawn 15px to the left of each name.
        int listX = (offscreen.getWidth() - maxNameWidth) / 2 + 7;

        mg.setColor(0, 0, 0);
        mg.drawString(label, labelX, 0, 16 | 4);
        mg.setColor(200, 200, 200);
        mg.drawString(label, labelX + 1, 0, 16 | 4);
        mg.setFont(Font.getFont(0, 0, 8));

        if ((showPercentages == 1) | (showPercentages == 3)) {
            rowIndex = 0;
            while (rowIndex <= no_of_coalitions - 1) {
                int rowY = lineHeight * rowIndex + lineHeight;
                if (showPercentages == 3) {
                    // This is integer percent, rounded down. For example, 37 of 120 seats gives
                    // 3700/120 = 30%.
                    percent = Fixed.toInt(Fixed.toFixed(partySeats[rowIndex] * 100 / totalSeats));
                }
                String suffix;
                if (showPercentages == 3) {
                    suffix = new String(" " + percent + "% (" + partySeats[rowIndex] + ") ");
                } else {
                    suffix = new String("");
                }
                mg.setColor(allParties[rowIndex].red, allParties[rowIndex].green, allParties[rowIndex].blue);
                mg.fillRect(listX - 15, top + rowY, 10, 10);
                mg.setColor(0, 0, 0);
                mg.drawRect(listX - 15, top + rowY, 10, 10);
                mg.drawString(partyName[rowIndex] + suffix, listX, top + rowY, 16 | 4);
                mg.setColor(200, 200, 200);
                mg.drawString(partyName[rowIndex] + suffix, listX + 1, top + rowY + 1, 16 | 4);
                rowIndex++;
            }
        }
    }
}
