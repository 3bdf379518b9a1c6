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
			  InputStream input=(InputStream) DemoFaceScreen.getOwner(app).getClass().getResourceAsStream(DemoFaceScreen.getSelectedPath(app));
			  int len,length;
			  byte[] imageData=new byte[len=input.available()];
			  length=input.read(imageData,0,len);
			  if(len!=length)
				  System.out.println("len="+len+" length="+length);
			  input.close();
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
