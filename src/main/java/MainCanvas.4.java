import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main screen shown while the application runs.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	public static Image screenImage;
	public static MainCanvas instance;
	public static Graphics graphics;
	public static int pressedKey;
	private static int heldKey;
	private static int[] loopCounter;
	private static int menuTop;
	private static int barX;
	private static int barWidth;
	private static int barHeight;
	private static int logoX;
	private static int graphMode;
	private static Command command;
	private static String text;
	private static int lineIndex;
	private static int lineCount;
	private static int action;
	private static String[] textLines;
	private static Party[] parties;
	private static Coalition[] coalitions;
	private static int partyCount;
	private static CountryRecord[] records;
	private static String[] policyNames;
	private static Screen[] screens;
	private static int partyIndex;

	/**
	 * Draws one bar per party from its average over all policies.
	 */
	private static void drawAverageGraph()
	{
		int height=graphics.getFont().getHeight()+2;
		// The division by 100 is done in plain ints before toFixed, so the scale per rating point
		// is a whole number; e.g. height 300 and font height 12 give (290-14)/100 = 2 pixels per
		// point.
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		prepareGraph(graphMode);
		// partyCount must be above zero here, or this division throws; e.g. a 240-pixel-wide
		// screen and 4 parties give 60-pixel bars.
		barWidth=screenImage.getWidth() / partyCount;
		barHeight=screenImage.getHeight()-height;

		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the bar graphs.
		partyIndex=0;
		while (partyCount-1>=partyIndex)
		{
			int barTop=screenImage.getHeight()-height;
			int scaled=
				MathUtil.multiply(
						barsHeight,
						MathUtil.toFixed(partyAverage(partyIndex)));
			// Bars grow upward from the line above the bottom label strip; the bar top is that
			// line minus the scaled value and one more pixel.
			barTop=MathUtil.toFixed(barTop)-scaled-
				MathUtil.toFixed(1);
			barX=partyIndex*barWidth;

			// Each bar takes its party's colour, then gets a black outline so neighbouring bars of
			// similar colour stay apart.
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
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		prepareGraph(graphMode);
		barWidth=screenImage.getWidth() / partyCount;
		barHeight=screenImage.getHeight()-height;

		graphics.setColor(128,128,128);
		graphics.fillRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());
		graphics.setColor(0,0,0);
		graphics.drawRect(0,0,
				screenImage.getWidth()-1,screenImage.getHeight());

		//Draw the bar graphs.
		partyIndex=0;
		while (partyCount-1>=partyIndex)
		{
			barX=partyIndex*barWidth;
			int barTop=screenImage.getHeight()-height;
			int scaled=
				MathUtil.multiply(
						barsHeight,
						MathUtil.toFixed(records[(partyIndex*33)+policy].rating));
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
		int columnWidth=0;
		int height=graphics.getFont().getHeight()+2;
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		prepareGraph(graphMode);
		barWidth=screenImage.getWidth() / partyCount;
		barHeight=screenImage.getHeight()-height;

		// When first equals last, columnWidth stays 0 and every column drawn below has zero width;
		// e.g. width 240, 4 parties and policies 1 to 11 give 240*3/(4*10) = 18.
		if (last-first>0)
			columnWidth=MathUtil.toInt(
					MathUtil.toFixed(screenImage.getWidth()*3/(partyCount*(last-first))));
		int fontHeight=
			graphics.getFont().getHeight();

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
			// Columns go label first, then one bar per party, all sharing columnWidth.
			String label=new String(policyLabel(policyNames[policy]));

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
				for (int i1=0;label.length()-1>=i1;i1++)
				{
					if (barX<screenImage.getWidth()
							& label.compareTo("")!=0)
					{
						graphics.setColor(0,0,0);
						// Each character is drawn twice, black and then light grey one pixel down
						// and right, to give a shadow.
						graphics.drawString(
								String.valueOf((char)StringUtil.charCodeAt(label, i1)),
								barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2,
								height+(i1*fontHeight),
								20);

						graphics.setColor(200,200,200);
						graphics.drawString(
								String.valueOf((char)StringUtil.charCodeAt(label, i1)),
								barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2+1,
								height+(i1*fontHeight)+1,
								20);
					}
				}
			}

			//Adjust the x position.
			barX+=barWidth;
			partyIndex=0;
			// Parties that would start past the right edge are skipped, so a wide range clips
			// rather than wraps.
			while (partyCount-1>=partyIndex && barX<screenImage.getWidth())
			{
				int barTop=screenImage.getHeight()-height;
				int scaled=
					MathUtil.multiply(
							barsHeight,
							MathUtil.toFixed(records[(partyIndex*33)+policy].rating));
				barTop=MathUtil.toFixed(barTop)-scaled-
					MathUtil.toFixed(1);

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
		int columnWidth=0;
		prepareGraph(graphMode);

		int height=graphics.getFont().getHeight()+2;
		int barsHeight=MathUtil.toFixed(((screenImage.getHeight()-10)-height)/100);

		if (last-first>0)
			columnWidth=MathUtil.toInt(
					MathUtil.toFixed(screenImage.getWidth()*3/(partyCount*(last-first))));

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
		graphics.setColor(0,0,0);
		graphics.drawString(
				title,titleX,0,
				20);

		graphics.setColor(200,200,200);
		graphics.drawString(
				title,titleX+1,0,
				20);

		//Draw the graph.
		for (int policy=first;last>=policy;policy++)
		{
			barWidth=columnWidth;
			barHeight=screenImage.getHeight()-10;
			String label=new String(policyLabel(policyNames[policy]));

			// Unlike drawAllPartiesGraph, empty policies are skipped here and later ones are still
			// drawn.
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
									String.valueOf((char)StringUtil.charCodeAt(label, i1)),
									barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2,
									height+(i1*fontHeight),
									20);

							graphics.setColor(200,200,200);
							graphics.drawString(
									String.valueOf((char)StringUtil.charCodeAt(label, i1)),
									barX+(barWidth-graphics.getFont().stringWidth(String.valueOf('W')))/2+1,
									height+(i1*fontHeight)+1,
									20);
						}
					}
				}

				//Adjust the x position.
				barX+=barWidth;
				// A bar whose column starts past the right edge is left out, but its label column
				// has already been drawn.
				if (barX<screenImage.getWidth())
				{
					int barTop=screenImage.getHeight()-height;
					int scaled=
						MathUtil.multiply(
								barsHeight,
								MathUtil.toFixed(records[(party*33)+policy].rating));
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
			// labels[0] is left blank; menu items come from labels 1 to 4.
			String[] labels = new String[11];
			loopCounter[0]=0;
			do {
				labels[loopCounter[0]] = new String();
				loopCounter[0]++;
			}
			while (loopCounter[0] <= 10);

			// The canvas is made current before drawing so the menu appears on this screen.
			Display.getDisplay(FW.instance).setCurrent(instance);
			FW.canvas = instance;

			labels[1]="By Policy";
			labels[2]="By Party";
			labels[3]="All Parties";
			labels[4]="Overall Average";

			graphics.setColor(255,255,255);
			graphics.fillRect(0,0,screenImage.getWidth(),screenImage.getHeight());

			action = 0;
			TextRenderer.init(2);
			TextRenderer.selectFont(0);
			TextRenderer.loadFont("Verdana_11");
			TextRenderer.selectFont(1);
			TextRenderer.loadFont("Verdana_11w");

			Menu.init();
			Menu.setCursor("/cursor2.png");

			// The logo images are loaded again for each size they supply; every size comes from
			// the same image.
			int menuBottom = screenImage.getHeight()-2*Image.createImage("/blake_bott.png").getHeight()
				-Image.createImage("/blake_bott.png").getHeight()/2+60;
			int halfLogoHeight = Image.createImage("/blake_bott.png").getHeight()/2;
			menuTop=MathUtil.toInt(
					MathUtil.toFixed
					((screenImage.getHeight()-Image.createImage("/blake_bott.png").getHeight()-170)/2)
					);
			logoX=MathUtil.toInt(MathUtil.toFixed(
					(screenImage.getWidth()-Image.createImage("/blake_bott.png").getWidth())/2)
					);

			// The menu sits below the top logo height plus menuTop, 170 by 125 pixels, centred 80
			// pixels left of the middle.
			Menu.setArea((screenImage.getWidth()/2)-10*8,Image.createImage("/blake_bott.png").getHeight()+menuTop,170,125);
			Menu.setStyle(0,1);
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

			// The four graph kinds are added in order, so the selected index 0 to 3 maps to By
			// Policy, By Party, All Parties and Overall Average.
			for (int item=1; 4>=item;item++)
			{
				Menu.addItem("/book1.png",
						labels[item]);
			}

			Menu.addItem("/book2.png",
					"Exit");

			//Move the selection to the initial item.
			for (int item=0;initialItem-1>=item;item++)
				Menu.selectNext();

			Menu.draw();

			graphics.drawImage(Image.createImage("/blake_top.png"),
					logoX,0,20);

			graphics.drawImage(Image.createImage("/blake_bott.png"),
					logoX,screenImage.getHeight()-Image.createImage("/blake_bott.png").getHeight(),
					//At the top left corner.
					20);

			drawOverlay();

			instance.repaint();
			instance.serviceRepaints();
			int done=0;
			Thread.sleep(100);
			do {
				// heldKey drives up and down so holding a key keeps scrolling; the 100 ms sleep
				// after each move sets the repeat rate.
				int key = heldKey;
				action = key!=0 ? instance.getGameAction(key) : 0;

				//Sleep time.
				Thread.sleep(50);

				// pressedKey is read and cleared at once, so one press of fire is handled only
				// once.
				key = pressedKey;
				pressedKey = 0;
				int pressedAction = key!=0 ? instance.getGameAction(key) : 0;

				// MIDP game action 6 is DOWN, 1 is UP and 8 is FIRE.
				if (action==6)
				{
					Menu.selectNext();
					Menu.draw();
					instance.repaint();
					instance.serviceRepaints();
					Thread.sleep(100);
				}

				if (action==1)
				{
					Menu.selectPrevious();
					Menu.draw();
					instance.repaint();
					instance.serviceRepaints();
					Thread.sleep(100);
				}

				if (pressedAction==8)
				{
					//The fifth item is Exit.
					if (Menu.getSelected()==4)
						choice=-1;
					else
						choice=Menu.getSelected();
					done=-1;
					action=0;
				}
			} while (done!=-1);

			// The menu is closed before returning so the next screen starts without it.
			Menu.close();
			instance.repaint();
			instance.serviceRepaints();
			return choice;
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from sleeping and image loading are passed on through
			// sneakyThrow, so this method declares none.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Waits until a key with a game action is pressed or the delay ends;
	 * returns -1 if a key was pressed.
	 */
	private static int waitForKey(int delay)
	{
		int result=0;
		// The time is kept as an int; the difference of two such values stays right as long as the
		// wait is short.
		int start=(int) System.currentTimeMillis();
		int key;

		//Delay.
		do {
			key = pressedKey;
			pressedKey = 0;
			// action holds the raw key code last read, not its game action; any nonzero value
			// makes the result -1.
			action=key;
		}
		// The loop ends on the first key with a game action or once delay*10 ms pass; e.g. delay
		// 100 waits at most one second.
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
		TextRenderer.selectFont(1);
		TextRenderer.loadFont("Verdana_11");

		//Select the background cursor.
		Menu.setCursor("/curs.png");

		Menu.setStyle(1,1);

		// spacer is a space followed by two carriage returns, ending a paragraph with a blank
		// line.
		String spacer=" "+(char) 13;
		spacer=spacer+(char) 13;
		spacer=new String(spacer);

		// textLines[0] is not set here and keeps whatever was in it; the lines shown run from 0 to
		// 57.
		textLines[1]="Help: "+spacer;
		textLines[2]="Set Country: "+spacer;
		textLines[3]="Select one of the countries listed or select Add New."+spacer;
		textLines[4]="Add New Party:"+spacer;
		textLines[5]="Enter each party name and select a colour for each.";
		textLines[6]="Select Delete to delete a party.";
		textLines[7]="Select Add New to add a party.";
		textLines[8]="Select Edit to edit an existing party"+spacer;
		textLines[9]="Browse: "+spacer;
		textLines[10]="Used to browse Parties, their Policies and Rating.";
		textLines[11]="Select a part using the up and down arrows and press fire to view.";
		textLines[12]="Back will return you to the index."+spacer;
		textLines[13]="Record: "+spacer;
		textLines[14]="Used to record each Party`s Policies and Rating.";
		textLines[15]="Select a Party using the up and down arrows, then press fire to record data.";
		textLines[16]="Back will return you to the Menu."+spacer;
		textLines[17]="Graph: "+spacer;
		textLines[18]="By Policy:"+spacer;
		textLines[19]="Graphs a All Parties by a Policy."+spacer;
		textLines[20]="By Party:"+spacer;
		textLines[21]="Graphs a Party by All Policies."+spacer;
		textLines[22]="All Parties:"+spacer;
		textLines[23]="Graphs All Parties by a All Policies."+spacer;
		textLines[24]="Overall Average:"+spacer;
		textLines[25]="Graphs All Parties by their average over All Policies."+spacer;
		textLines[26]="Controls: "+spacer;
		textLines[27]="Use the left and right arrows to move along the graph.";
		textLines[28]="Use the up and down arrows to zoom-in.";
		textLines[29]="Select hide/show key to hide/show key."+spacer;
		textLines[30]="Polling: "+spacer;
		textLines[31]="Displays the number of seats each party has won.";
		textLines[32]="Use the Left-Right Arrows to increase/reduce the number of seats.";
		textLines[33]="Set the Total Number of Seats."+spacer;
		textLines[34]="Choose Coalition 1 to set and view the Coalition.";
		textLines[35]="Choose Coalition 2 to set and view the Coalition.";
		textLines[36]="All Parties see the number of seats for all parties."+spacer;
		textLines[37]="Controls: "+spacer;
		textLines[38]="Use the left and right arrows to move along the graph.";
		textLines[39]="Use the up and down arrows to zoom-in.";
		textLines[40]="Select hide/show key to hide/show key.";
		textLines[41]="Options: "+spacer;
		textLines[42]="Alignment: Text is: Left-Justified, centred or Right-Justified.";
		textLines[43]="Spacing: The space between characters."+spacer;
		textLines[44]="Set Country: "+spacer;
		textLines[45]="Select one of the countries listed or select Add New."+spacer;
		textLines[46]="Add New Party:"+spacer;
		textLines[47]="Enter each party name then select the colour for each.";
		textLines[48]="Select Delete to delete a  party";
		textLines[49]="Select  Add new to add a new party";
		textLines[50]="Select  Edit to edit an existing party"+spacer;
		textLines[51]="Help: "+spacer;
		textLines[52]="Displays this screen."+spacer;
		textLines[53]="About: "+spacer;
		textLines[54]="Display information about the author, including an email and website address."+spacer;
		textLines[55]="Registers the program."+spacer;
		textLines[56]="Go to brightleaf.example to purchase a registration code."+spacer;
		textLines[57]="The program is free to try for 14 days."+spacer;

		// lineCount must be one more than the last filled index so showTextScreen shows every
		// line.
		lineCount=58;
		showTextScreen(0);
		// lineCount goes back to 2 afterwards for the next use of the shared text buffer.
		lineCount=2;

		lineIndex=0;
		// textLines needs at least 301 entries, since 0 to 300 are cleared.
		while (300>=lineIndex)
		{
			textLines[lineIndex]="";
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
		TextRenderer.selectFont(1);
		TextRenderer.loadFont("Verdana_11");

		//Select the background cursor.
		Menu.setCursor("/curs.png");

		Menu.setStyle(1,1);

		String spacer=" "+(char) 13;
		spacer=spacer+(char) 13;
		spacer=new String(spacer);

		// The buffer is cleared first so index 0 and the lines after 13 are empty, not left over
		// from an earlier screen.
		lineIndex=0;
		while (300>=lineIndex)
		{
			textLines[lineIndex]="";
			lineIndex++;
		}

		textLines[1]="Pollitis About: "+spacer;
		textLines[2]="Thank you for using Pollitis v1.0. This program was produced by Brightleaf software - polishing your mind.";
		textLines[3]="All content, images and intellectual property (c) Brightleaf 2008.";
		textLines[4]="All Parts and books (c) their respective authors.";
		textLines[5]="We pride ourselves on the quality of our products. If something goes wrong send us an email and we will fix it.";
		textLines[6]="More versions coming soon. Keep your eyes open for more products.";
		textLines[7]="Most importantly have fun.";
		textLines[8]="Cheers,";
		textLines[9]="";
		textLines[10]="Sam "+spacer;
		textLines[11]="Website: brightleaf.example"+spacer;
		textLines[12]="Email: info@brightleaf.example."+spacer;
		textLines[13]="PS:  We also have free Wallpapers,Applictions and ringtones."+spacer;

		// 15 covers indexes 0 to 14, including the empty lines at 0 and 14.
		lineCount=15;
		showTextScreen(0);
		lineCount=2;

		lineIndex=0;
		while (300>=lineIndex)
		{
			textLines[lineIndex]="";
			lineIndex++;
		}
	}
}
