import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ResourceLoadTask implements Runnable {
    private final DemoFaceScreen app;
      
	ResourceLoadTask(DemoFaceScreen app) {
		this.app = app;
	}
      
	//the run method will be called when the thread is started
	public void run() {
		try 
		{
			  DemoFaceScreen.setDemoImage(app, Image.createImage(DemoFaceScreen.getSelectedPath(app)));  
			  InputStream input=DemoFaceScreen.getOwner(app).getClass().getResourceAsStream(DemoFaceScreen.getSelectedPath(app));
			  ByteArrayOutputStream output=new ByteArrayOutputStream();
			  byte[] buffer=new byte[1024];
			  int length;
			  while((length=input.read(buffer,0,buffer.length))!=-1)
				  output.write(buffer,0,length);
			  input.close();
			  byte[] imageData=output.toByteArray();
			  String extension=".png";
			  DemoFaceScreen.setResult(app, new PhotoFrameCanvas(2,imageData,extension,DemoFaceScreen.getDemoList(app), null,true));	  
			  DemoFaceScreen.getResult(app).showPhoto(DemoFaceScreen.getDemoImage(app),null);     
		      
		    } 
		    catch (Exception e) {
		    	DemoFaceScreen.getInfoForm(app).deleteAll();
		    	DemoFaceScreen.getInfoForm(app).append("Error - Exception:\n" + e.toString());
		    	DemoFaceScreen.getDisplay(app).setCurrent(DemoFaceScreen.getInfoForm(app));
		    }
	}
}
