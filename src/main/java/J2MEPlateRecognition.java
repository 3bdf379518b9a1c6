/*
 * MIDlet entry point that gates the application behind an activation code and then offers a menu
 * of snapshot, demo and about screens. startApp stores the Display in the static field display,
 * which the other screens read, then shows either the option list or the activation form depending
 * on isActivated. Activation state lives in a single-record store holding the code, a ":-:"
 * separator and a timestamp; saveActivation rewrites it and isActivated reads it back through
 * isValidCode. Menu choices are dispatched by the selected entry's text, so the labels appended in
 * the constructor and the strings compared in commandAction must stay identical.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class J2MEPlateRecognition extends MIDlet implements CommandListener, ItemCommandListener {
    private RecordStore recordStore = null;
    private String timestamp;
    private Command activateCommand;
    private Command exitCommand;
    private Command backCommand;
    private Command linkCommand;
    private Command selectCommand;
    /**
     * Static so other screens can reach the Display; set once in startApp and cleared in
     * destroyApp.
     */
    public static Display display;
    private List optionList;
    private Form activationForm;
    private TextField activationCodeField;

    public J2MEPlateRecognition()
    {
    	this.activateCommand=new Command("Activate", Command.ITEM, 2);
    	this.exitCommand=new Command("Exit", Command.EXIT, 1);
    	this.backCommand=new Command("Back", Command.BACK, 2);
    	this.linkCommand=new Command("Link", Command.ITEM, 2);
        // Icons, the option list and the activation form are all built inside one try, so if an
        // icon fails to load the remaining statements are skipped and the exception is dropped.
        try
        {
           Image command=Image.createImage("/icons/command.png");
           Image demo=Image.createImage("/icons/demo.png");
           Image about=Image.createImage("/icons/about.png");
           this.selectCommand = new Command("Select", Command.ITEM, 1);
           optionList = new List("OPTIONS", List.IMPLICIT);
           optionList.append("Snapshot", command);
           optionList.append("Demo", demo);
           optionList.append("About", about);
           // With selectCommand as the list's select command, pressing a row fires it, and
           // commandAction uses getSelectedIndex to find which row.
           optionList.setSelectCommand(selectCommand);
           optionList.setCommandListener(this);
           optionList.addCommand(selectCommand);
           optionList.addCommand(this.exitCommand);
           
           this.activationForm = new Form("Activation");
           // The field accepts up to ten characters, but activation only proceeds with exactly
           // eight, checked in commandAction.
           this.activationCodeField=new TextField("Activation Code: ", "", 10, TextField.EMAILADDR);
           this.activationForm.append(this.activationCodeField);
           this.activationForm.append("You can get the free activation code at "+
           		"http://www.plates.example/j2me.php?url=getCode.php&product=J2MEPlateRecognition for this application.\n");
           this.activationForm.addCommand(this.activateCommand);
           this.activationForm.setCommandListener(this);
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Only indexes 1, 3, 5 and 7 are read, so characters after the eighth, such as the separator
     * and timestamp of a stored entry, do not change the result; substring throws for input
     * shorter than eight characters, which the activate path avoids with its size check.
     */
    private boolean isValidCode( String activationCode)
    {
    	// the code is valid when its 2nd, 4th, 6th and 8th characters spell GRLP
    	String second=activationCode.substring(1, 2);
    	String fourth=activationCode.substring(3, 4);
    	String sixth=activationCode.substring(5, 6);
    	String eighth=activationCode.substring(7, 8);
    	
    	String result=second+fourth+sixth+eighth;
    	if (second.equals("G") &&
    			fourth.equals("R") &&
    			sixth.equals("L") &&
    			eighth.equals("P") )
    		return true;
    	else
    		return false;
    }
    
    private void saveActivation(String activationCode){
        try {
          String recordStoreName = "J2MEPlateRecognition";
		  byte data[]; 
		  // The store is deleted first so the new entry is the only record, which isActivated
		  // relies on by requiring exactly one; deletion errors, such as the store not existing
		  // yet, are ignored.
		  if (RecordStore.listRecordStores() != null) {
			  try {
				RecordStore.deleteRecordStore(recordStoreName);
			  } catch ( Exception e) {
			  }
		  }

		  this.timestamp = (Calendar.getInstance().getTime()).toString(); 
		  recordStore = RecordStore.openRecordStore("J2MEPlateRecognition", true);
		  // Entry layout is the code, then ":-:", then the current time as text; only the code
		  // part matters to isValidCode.
		  String entry=activationCode+":-:"+this.timestamp;
		  data = entry.getBytes();  
		  recordStore.addRecord(data, 0, data.length); 
		  recordStore.closeRecordStore();        	
        } catch (Exception e){  
        	
        }	
    }
    private boolean isActivated()
    {
    	// Starts true and becomes false only when exactly one record is read and fails
    	// isValidCode; errors caught below leave whatever value was last set.
    	boolean activated = true;
        try {
          // Entries are read into a 100-byte buffer; record IDs start at 1, so the loop reads the
          // single record.
          byte[] recData = new byte[100];
          int len;    
          recordStore = RecordStore.openRecordStore("J2MEPlateRecognition" , true);
          if (recordStore.getNumRecords() ==1) {       		
        	  for (int i = 1; i <= recordStore.getNumRecords(); i++) {
        		  len = recordStore.getRecord(i, recData, 0);
        		  String entry=new String(recData,0,len);
        		  
        		  activated=isValidCode(entry); 				        		 
        	  }	 
          }else{
        	  // A fresh or unexpected store is rewritten with the placeholder "00000000", which on
        	  // the next launch is the one record checked and fails isValidCode because its even
        	  // positions are '0'.
        	  this.saveActivation("00000000");
          }
          recordStore.closeRecordStore();              
        } catch (Exception e) {
        }
        return activated;
    }
    public void startApp()
    {
        // The Display is fetched only when null, so a restart after pauseApp reuses it.
        if (display == null)
            display = Display.getDisplay(this);
        if (this.isActivated())
        	display.setCurrent(optionList);
        else
        	display.setCurrent(this.activationForm);              
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
      display = null;
    }

    public void commandAction(Command c, Item item)
    {
    	if (c == linkCommand)
    	{  	
    		try
    		{
    			// The platform request is attempted and any failure ignored; the application then
    			// exits either way.
    			this.platformRequest("http://www.plates.example");
    		}
    		catch (Exception e)
    		{}
			destroyApp(true);
			notifyDestroyed();
    	}
    }

    public void commandAction(Command c, Displayable d)
    {
    	if (c == selectCommand)
    	{
    		// The option is chosen by its label text, so these strings must match those appended
    		// in the constructor.
    		String option=optionList.getString(optionList.getSelectedIndex());
    		if (option.equals("Snapshot"))
    		{
    			// CameraForm receives the option list as the screen to return to.
    			new CameraForm(optionList);
    		}
    		else if (option.equals("Demo"))
    		{
    			// let the user pick a demo image
    			new DemoFaceScreen( this, optionList);
    		}
    		else if (option.equals("About"))
    		{
    			// The about form is rebuilt on every selection; Manager with a null argument
    			// supplies every supported content type and protocol for the lists below.
    			Form aboutForm=new Form("About");
    			StringItem appName = new StringItem(" J2ME Plate Recognition v1.1 ", null);
    			appName.setLayout(Item.LAYOUT_CENTER);
    			aboutForm.append(appName);
    			aboutForm.append(new StringItem("Author: ", "Alex Sample\n"));
    			aboutForm.append(new StringItem("Date: ", "June 30, 2007\n"));
    			aboutForm.append(new StringItem("Email: ", "alex.sample@mail.example\n"));
    			StringItem linkItem = new StringItem(null, "http://www.plates.example\n", Item.HYPERLINK);
    			// The link item fires linkCommand as its default command, which the Item variant
    			// of commandAction handles.
    			linkItem.setItemCommandListener(this);
    	        linkItem.setDefaultCommand(linkCommand);
    			aboutForm.append(linkItem);
    			aboutForm.append(new StringItem(null, "=================\n"));
    			String contentTypes[]=Manager.getSupportedContentTypes(null);
    			String protocols[] = Manager.getSupportedProtocols(null);
    			aboutForm.append(new StringItem("SupportedContentTypes", "\n"));
                for (int i=0;i<contentTypes.length;i++) {
                    aboutForm.append(new StringItem(null, contentTypes[i]+", "));
                }
                aboutForm.append(new StringItem("SupportedProtocols", "\n"));
                for (int i=0;i<protocols.length;i++) {
                    aboutForm.append(new StringItem(null, protocols[i]+", "));
                }    
            
                // Back on this form returns to the option list through the backCommand branch
                // below.
                aboutForm.addCommand(this.backCommand);
                aboutForm.setCommandListener(this);
                display.setCurrent(aboutForm);    			
    		}
    	}
    	else if (c == backCommand)
        {
    		display.setCurrent(optionList);
        }	
    	else if (c == exitCommand)
        {
		    destroyApp(false);
		    notifyDestroyed();
        }
    	else if (c==activateCommand)
    	{  
    		// size counts the characters now in the field; anything but eight shows an error alert
    		// for 3000 ms, and setCurrent with an Alert returns to the activation form when it
    		// times out.
    		if (this.activationCodeField.size()!=8)
    		{
    			Alert cautionAlert = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
    			cautionAlert.setTimeout(3000);
    			display.setCurrent(cautionAlert);
    			return;
    		}
    		// A correct code is saved before the menu appears so the next startApp finds it; a
    		// wrong one shows a 2000 ms alert instead.
    		if (this.isValidCode(this.activationCodeField.getString())==true)
    		{
    			this.saveActivation(this.activationCodeField.getString());
    			display.setCurrent(optionList);
    		}
    		else
    		{
    			Alert cautionAlert = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
    			cautionAlert.setTimeout(2000);
    			display.setCurrent(cautionAlert);   				
    		}
    	}
    }
}
