/*
 * Offers one upload of captured image bytes to a fixed HTTP endpoint. The constructor builds the
 * URL with the file extension as a query value, shows it in an uneditable field and makes itself
 * current. Upload checks the scheme, goes back to returnScreen and starts UploadTask, which reads
 * url and imageData and calls postImage. postImage POSTs the bytes and shows either the response
 * body or the error on infoForm.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class UploadForm extends Form implements CommandListener {
	  private Command
	  backCommand = new Command("Back", Command.BACK, 1),
	  uploadCommand = new Command("Upload", Command.BACK, 2),
	  okCommand = new Command("Ok", Command.OK, 3);
	
	  private TextField urlField; 
	  private Form infoForm;
	  private Displayable returnScreen;
	  private byte[] imageData;
	  /**
	   * Package-private so UploadTask can read it; Upload overwrites it with the field's text
	   * first.
	   */
	  String url;
	  public UploadForm(byte[] imageData,String extension,Displayable returnScreen)
	  	{
		  super("Upload Face To Server - ");
		  this.returnScreen=returnScreen;
		  this.imageData=imageData;	
            // Create a text field holding the upload URL
		 url="http://upload.example/PR/PlateRecognition/handleUploadImagePost.php?ext="+extension;
        // MIDP's TextField constructor throws IllegalArgumentException if the initial text exceeds
        // the 120-character maximum.
        urlField = new TextField("UpLoad: ",
	      		 			    url,
	     		 			    120,
	     		 			    TextField.URL | TextField.UNEDITABLE);			
		infoForm=new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		addCommand(backCommand);
		addCommand(uploadCommand);
		append(urlField);
	    setCommandListener(this);
	    J2MEPlateRecognition.display.setCurrent(this);		  			 
	  }
	  
	  Form getInfoForm() {
		  return infoForm;
	  }
	  
	  byte[] getImageData() {
		  return imageData;
	  }
	  
	  /**Handles a command action. */
	  public void commandAction(Command command, Displayable displayable)
	  {
		    if(command == uploadCommand)
		    {
		    	url=urlField.getString();
		    	// The scheme check ignores case; any other text shows a hint and starts no upload.
		    	if(url.toLowerCase().startsWith("http://"))
		    	{
		    	 // Switches back first; UploadTask then makes infoForm current with a waiting
		    	 // message.
		    	 J2MEPlateRecognition.display.setCurrent(returnScreen); 
		    	 Thread t=new Thread(new UploadTask(this));
		    	 t.start();
		    	}
		    	else
		    	{
		    		infoForm.deleteAll();
		    		infoForm.append("Missing http:// ?");
			        J2MEPlateRecognition.display.setCurrent(infoForm);
		    		
		    		
		    		
		    	}
		    	
		    }
		    else if(command == backCommand)
		    {
		      J2MEPlateRecognition.display.setCurrent(returnScreen);
		  
		    }

		    else if(command == okCommand)
		    {
		      J2MEPlateRecognition.display.setCurrent(returnScreen);
	  
		    }
	  }
	  
	   public void postImage(byte[] data, String url)    {        
	        HttpConnection c = null;        
	        OutputStream os = null;
	        DataInputStream dis = null;
	                
	        try {            
	            c = (HttpConnection)Connector.open(url,Connector.READ_WRITE);
	            c.setRequestMethod(HttpConnection.POST);            // Some headers            
	            c.setRequestProperty("User-Agent",
	                                    "Profile/MIDP-2.0 Configuration/CLDC-1.0");
	            // Chooses by URL suffix: ".jpg" gives image/jpeg, any other ends in image/png.
	            c.setRequestProperty("Content-Type",url.endsWith(".jpg")?"image/jpeg":"image/png");                       
	            // Sets the length to the exact byte count being written.
	            c.setRequestProperty("Content-Length",String.valueOf(data.length));            // Post it            
	            os = c.openOutputStream();            
	            os.write(data);
	                // Read the response code and response body
	            int rc = c.getResponseCode();            
	                if (rc != HttpConnection.HTTP_OK && rc !=100) {
	                    throw new IOException("HTTP response code: " +
	                                                rc);
	            }         	  
	            dis= c.openDataInputStream();
	            StringBuffer sb=new StringBuffer();
	             //Create a String to contain the result 
	            int ch;	
	            // Each byte becomes one char, so bytes above 127 show as Latin-1 characters rather
	            // than decoded text.
	            while ((ch=dis.read())!=-1)
	            {
	            	sb.append((char) ch);
	                 
	            }
	            String text=sb.toString();
	            infoForm.deleteAll();
	            infoForm.append(text);
	            J2MEPlateRecognition.display.setCurrent(infoForm);
	            
	        } catch(IOException ioe) {
	    		infoForm.deleteAll();
	    		infoForm.append("Error - Exception:\n"+ioe.toString());
		        J2MEPlateRecognition.display.setCurrent(infoForm);
	        } finally {
	            // Closes in reverse order of opening; errors while closing are ignored.
	            try {
	                if (dis != null) dis.close();
	                if (os != null) os.close();
	                if (c != null) c.close();
	            } catch(IOException ioe) {
	            }
	        }    
	    }
}
