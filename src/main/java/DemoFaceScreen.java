/*
 * Lets the user pick one of three demo images whose paths come from the application properties,
 * and hands the chosen path to a background ResourceLoadTask. The constructor builds the list and
 * an INFO form and shows the list at once, so this Form itself is never made current. While
 * loading, the INFO form is shown; its Ok returns to the list, and Back on the list returns to the
 * caller's screen. The static accessors let the task read the selected path, owner, display and
 * forms, and store the loaded image and result canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class DemoFaceScreen extends Form implements CommandListener {

    private Display display;
    private Displayable previousScreen;
    private J2MEPlateRecognition owner;
    private Image demoImage;
    private String selectedPath;
    private List demoList;
    private Form infoForm;
    private PhotoFrameCanvas result;

    private Command backCommand;
    private Command loadCommand;
    private Command okCommand;

    public DemoFaceScreen( J2MEPlateRecognition owner, Displayable previousScreen){
	    super("Demo Face Match - ");
	    
	    this.backCommand=new Command("Back", Command.BACK, 1);
	    this.loadCommand=new Command("Load", Command.BACK, 2);
	    this.okCommand=new Command("Ok", Command.OK, 3);
	    
	    this.previousScreen = previousScreen;
	    this.owner = owner;
	    
	    // Reads the static Display that the MIDlet sets in startApp, so this screen must be
	    // created after the application has started.
	    display = J2MEPlateRecognition.display;
	    
	    buildDemoList();
	    infoForm = new Form("INFO");
	    infoForm.addCommand( okCommand);
	    infoForm.setCommandListener( this);
	    display.setCurrent( demoList);
    }
    
    public final void commandAction( Command command, Displayable displayable){
	    if( command == backCommand){
	        display.setCurrent( previousScreen);
	    }
	    else if(command == List.SELECT_COMMAND || command == loadCommand){
	        selectedPath = demoList.getString( demoList.getSelectedIndex());
	        // A null entry falls back to the first item in the list.
	        if( selectedPath == null){
		        selectedPath = demoList.getString( 0);
	        }
	        // Only entries beginning with a slash start loading; any other text leaves the list on
	        // screen and does nothing.
	        if( selectedPath.toLowerCase().startsWith( "/")){
		        infoForm.deleteAll();
		        infoForm.append( "Loading, please wait... \n");
		        display.setCurrent( infoForm);
		        // Loading runs on its own thread so the event thread can paint the wait message;
		        // the task reads the path back through getSelectedPath.
		        new Thread( new ResourceLoadTask( this)).start();
	        }
	    }
	    else if( command == okCommand){
	        display.setCurrent( demoList);
	    }
    }

    private void buildDemoList(){
	    demoList = new List("DemoFaces", List.IMPLICIT);
	    demoList.addCommand( backCommand);
	    demoList.addCommand( loadCommand);
	    demoList.setCommandListener( this);
	    
	    // Exactly three keys are read, DemoImage-0 through DemoImage-2, and each becomes one list
	    // entry in that order.
	    for( int i = 0; i < 3; i++){
	        String key = "DemoImage-" + i;
	        
	        String value = owner.getAppProperty( key);
	        demoList.append( value, null);
	    }
    }

    /**
     * These accessors are static and take the screen as an argument; setDemoImage and setResult
     * store what the loading task produces and return the same value.
     */
    static Image setDemoImage(DemoFaceScreen demoscreen, Image image){
	    demoscreen.demoImage = image;
	
	    return image;
    }

    static String getSelectedPath( DemoFaceScreen demoscreen){
	    return demoscreen.selectedPath;
    }

    static J2MEPlateRecognition getOwner( DemoFaceScreen demoscreen){
	    return demoscreen.owner;
    }

    static PhotoFrameCanvas setResult(DemoFaceScreen demoscreen, PhotoFrameCanvas result){
	    demoscreen.result = result;

	    return result;
    }

    static List getDemoList( DemoFaceScreen demoscreen){
	    return demoscreen.demoList;
    }

    static Image getDemoImage( DemoFaceScreen demoscreen){
	    return demoscreen.demoImage;
    }

    static PhotoFrameCanvas getResult( DemoFaceScreen demoscreen){
	    return demoscreen.result;
    }

    static Display getDisplay( DemoFaceScreen demoscreen){
	    return demoscreen.display;
    }

    static Form getInfoForm( DemoFaceScreen demoscreen){
	    return demoscreen.infoForm;
    }
}
