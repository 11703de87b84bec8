/*
 * Acts as the MIDlet entry point and owns the shared screens. The first startApp builds the
 * canvas, the off-screen image and its graphics, which MainCanvas statics publish to the drawing
 * code. It also builds a shared TextBox, Alert, List and Form and shows the canvas. It starts the
 * canvas thread once. destroyApp clears every static before notifying the platform.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MidletHost extends MIDlet implements CommandListener {

     private boolean started=false;
     
  private MainCanvas canvas=null;
	public static MidletHost instance=null;
	private Display display;
	public static Command lastCommand;
	public static Displayable currentScreen;
	public static Form form;
	public static TextBox textBox;
	public static Alert alert;
	public static List list;

	
	 public void startApp()
	{
		display=Display.getDisplay(this);
		instance=this;
		lastCommand=null;
		
		if (canvas==null)
		{
		  canvas=new MainCanvas();
		  MainCanvas.instance=canvas;
	      // Every draw goes into this off-screen image through MainCanvas.graphics; it is sized
	      // once, from the canvas.
	      MainCanvas.screenImage=Image.createImage(canvas.getWidth(),canvas.getHeight());
		  MainCanvas.graphics=MainCanvas.screenImage.getGraphics();
		  MainCanvas.lastKeyCode=0;
		  
		  // The shared TextBox accepts at most 2 characters.
		  textBox=new TextBox("","",2,TextField.ANY);
		  alert=new Alert("","",null,AlertType.INFO);
		  list=new List("",Choice.IMPLICIT);
		  
		  display.setCurrent(canvas);
		  currentScreen=canvas;
		  
		  try
		   {
		    canvas.setCommandListener(this);
		   }
		  catch (Exception e) { }
		  
		  form=new Form("");
		  form.setCommandListener(this);
		  
		}
		else
		{
		// Later startApp calls, such as after a pause, only repaint the existing canvas.
		canvas.repaint();
		canvas.serviceRepaints();
		}
		// The started flag keeps a resume from starting a second canvas thread.
		if (!started) {new Thread(canvas).start();started=true;}
	}
	
	public void pauseApp() {}

   public void destroyApp(boolean unconditional)
	{
	 canvas=null;
	 MainCanvas.screenImage=null;
	 MainCanvas.graphics=null;
     currentScreen=null;
     form=null;
     textBox=null;
     alert=null;
     list=null;
     instance=null;
     lastCommand=null;
        notifyDestroyed();
    }

	 public void commandAction(Command c, Displayable d)
	{
	// Commands from the canvas and the form both arrive here, and only the most recent one is kept
	// for other code to read.
	lastCommand=c;
	}
	

}
