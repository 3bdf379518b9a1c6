/*
 * Lets the user pick a snapshot encoding, runs a live camera viewfinder and grabs one still image
 * that is handed to a PhotoFrameCanvas. The constructor fills the encoding list and shows it
 * first. Picking an entry creates the player and embeds its video item in this form. Capture then
 * runs captureSnapshot on a new thread, which needs the encoding and videoControl that the
 * selection step set. All errors are written to infoForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraForm extends Form implements CommandListener {
  /**
   * Stop and Capture sit on the viewfinder, Ok on infoForm, and Go and Back on the encoding list;
   * commandAction tells them apart by identity.
   */
  private Command
    stopCommand = new Command("Stop", Command.BACK, 1),
    captureCommand = new Command("Capture", Command.BACK, 2),
    okCommand = new Command("Ok", Command.OK, 3),
    backCommand = new Command("Back", Command.BACK, 1),
    goCommand = new Command("Go", Command.BACK, 2);

  /**
   * Stays null until an encoding is chosen, which is why the Ok branch checks it before closing.
   */
  private Player player;
  private VideoControl videoControl;
  private Displayable returnScreen;
  private Form infoForm;
  private List encodingList; 
  /**
   * Entry picked from encodingList; the value "default" makes captureSnapshot pass null to
   * getSnapshot.
   */
  private String encoding;
	
  private Image snapshot;
  private PhotoFrameCanvas photoCanvas;
  /**
   * Raw encoded bytes from getSnapshot, kept besides the decoded Image so the canvas gets the
   * original file data.
   */
  private byte[] snapshotData;
  public CameraForm(Displayable returnScreen) {
    super("Camera - ");
    this.returnScreen=returnScreen;
    infoForm=new Form("INFO");
    infoForm.addCommand(okCommand);
    infoForm.setCommandListener(this);
    //Build encodingList
    encodingList= new List("select encoding",List.IMPLICIT);
    String encodings =
  	      System.getProperty("video.snapshot.encodings");
    if(encodings!=null)
    { int idx=0;
    int s=0;
    // Splits on single spaces, e.g. "png jpeg": idx=3 appends "png", s=4, no further space, then
    // the line after the loop appends "jpeg". Two spaces in a row add an empty entry.
    while( (idx=encodings.indexOf(" ",s))!=-1)
    {
    	encodingList.append(encodings.substring(s, idx),null);
    	s=idx+1;
    }
      encodingList.append(encodings.substring(s),null);
    }
    else
	    encodingList.append("default",null);
    encodingList.addCommand(goCommand);
    encodingList.addCommand(backCommand); 
    encodingList.setCommandListener(this);
    // The constructor shows the encoding list, not this form; the form appears only once a player
    // has started.
    J2MEPlateRecognition.display.setCurrent(encodingList);
    addCommand(captureCommand);
    addCommand(stopCommand);
    setCommandListener(this);
  }
  public void commandAction(Command command, Displayable screen) {
    // Any exception from stop or close is shown on infoForm instead of returning to returnScreen.
    if (command == stopCommand) {
       try {
        player.stop();
        player.close();
        J2MEPlateRecognition.display.setCurrent(returnScreen);
      } catch (Exception e1) {
        infoForm.deleteAll();
        infoForm.append("Error - Exception:\n"+e1.toString());
        J2MEPlateRecognition.display.setCurrent(infoForm);
      }
    } 
	  else if(command==captureCommand){
    	infoForm.deleteAll();
      infoForm.append("Capturing, please wait... \n");
      J2MEPlateRecognition.display.setCurrent(infoForm);
      {
        // The snapshot runs on its own thread so this callback returns at once while "Capturing"
        // stays on screen.
        Thread t=new Thread(new CaptureTask(this));
    	t.start();
      }
      				
	  }else if(command==okCommand)
	  {
		   if (player != null)
			   player.close();
		   J2MEPlateRecognition.display.setCurrent(returnScreen);
	  }
	  else if(command==List.SELECT_COMMAND||command==goCommand) 
	  {
		  // An IMPLICIT list sends SELECT_COMMAND when an entry is chosen, so selecting and Go
		  // take the same path.
		  encoding=encodingList.getString(encodingList.getSelectedIndex());
		  setTitle(encoding);
		  try
		  {
			    // capture live video
			
			    player = Manager.createPlayer("capture://video");
			    player.realize();
			
			    // Get the video control for getting snapshots and for
			    // showing the viewfinder on this form.
			      videoControl =
			      (VideoControl)player.getControl("VideoControl");
			      // Without a VideoControl the player is still started but no viewfinder item is
			      // added.
			      if (videoControl != null) {
			      Item item = (Item)videoControl.initDisplayMode
			      (VideoControl.USE_GUI_PRIMITIVE, null);
			     
			      
			      append(item);
			      videoControl.setDisplaySize(getWidth(),getHeight());
			      videoControl.setVisible(true);
			    }
			    player.start(); 
			    J2MEPlateRecognition.display.setCurrent(this);
		  } 
		  catch (MediaException e1) {
		    infoForm.deleteAll();
		    infoForm.append("Error - MediaException:\n"+e1.toString());
		    J2MEPlateRecognition.display.setCurrent(infoForm);
		  } 
		  catch (Exception e1) {
		    infoForm.deleteAll(); 
		    infoForm.append("Error: no camera? - Exception:\n"+e1.toString());
		    J2MEPlateRecognition.display.setCurrent(infoForm);
		  }	       
		  
	  }
	  else if(command==backCommand)
	  {
		   J2MEPlateRecognition.display.setCurrent(returnScreen);
		  
		  }
  }
  
  
/**
 * Static and called from CaptureTask's thread; the whole body is in one try, so any failure ends
 * on infoForm.
 */
static void captureSnapshot(CameraForm camera) {
    try {
    	 String extension=".jpg";	
    // Case-insensitive match: "png" gives ".png", while "jpeg" or "default" keep ".jpg".
    if(camera.encoding.toLowerCase().indexOf("png")!=-1)
    	extension=".png";
   

    // Passing null lets the platform choose its default snapshot format.
    if("default".equals(camera.encoding))
        camera.snapshotData = camera.videoControl.getSnapshot(null);
    else
        camera.snapshotData = camera.videoControl.getSnapshot(camera.encoding);
    camera.snapshot = Image.createImage(camera.snapshotData,0,camera.snapshotData.length);   

    // State 2 draws the animated frame with corner markers; the player is passed so the canvas's
    // Back can restart the viewfinder.
    camera.photoCanvas=new PhotoFrameCanvas(2,camera.snapshotData,extension,camera,camera.player,false);
	
    camera.photoCanvas.showPhoto(camera.snapshot,null);            	
    } 
    catch (Exception e) { 
      camera.infoForm.deleteAll(); 
      camera.infoForm.append("Error: in captureImage - Exception:\n"+e.toString());
      J2MEPlateRecognition.display.setCurrent(camera.infoForm);
    }
  }	
}
