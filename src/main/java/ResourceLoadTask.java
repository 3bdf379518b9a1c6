/*
 * Loads the selected demo image on a background thread: it decodes the resource into an Image,
 * reads the same resource again as raw bytes, wraps both in a PhotoFrameCanvas that returns to the
 * demo list, and shows it. Any exception is shown on the demo screen's info form.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ResourceLoadTask implements Runnable {
    private final DemoFaceScreen demoScreen;
      
	ResourceLoadTask(DemoFaceScreen demoScreen) {
		this.demoScreen = demoScreen;
	}
      
	//the run method will be called when the thread is started
	public void run() {
		try 
		{
			  DemoFaceScreen.setDemoImage(demoScreen, Image.createImage(DemoFaceScreen.getSelectedPath(demoScreen)));  
			  InputStream input=DemoFaceScreen.getOwner(demoScreen).getClass().getResourceAsStream(DemoFaceScreen.getSelectedPath(demoScreen));
			  ByteArrayOutputStream output=new ByteArrayOutputStream();
			  byte[] buffer=new byte[1024];
			  int length;
			  // Reads in 1024-byte chunks until read returns -1, collecting the whole file in
			  // memory.
			  while((length=input.read(buffer,0,buffer.length))!=-1)
				  output.write(buffer,0,length);
			  input.close();
			  byte[] imageData=output.toByteArray();
			  // The extension is fixed to ".png" whatever the resource holds.
			  String extension=".png";
			  // The player is null, so the canvas's Back skips restarting a camera.
			  DemoFaceScreen.setResult(demoScreen, new PhotoFrameCanvas(2,imageData,extension,DemoFaceScreen.getDemoList(demoScreen), null,true));	  
			  DemoFaceScreen.getResult(demoScreen).showPhoto(DemoFaceScreen.getDemoImage(demoScreen),null);     
		      
		    } 
		    catch (Exception e) {
		    	DemoFaceScreen.getInfoForm(demoScreen).deleteAll();
		    	DemoFaceScreen.getInfoForm(demoScreen).append("Error - Exception:\n" + e.toString());
		    	DemoFaceScreen.getDisplay(demoScreen).setCurrent(DemoFaceScreen.getInfoForm(demoScreen));
		    }
	}
}
