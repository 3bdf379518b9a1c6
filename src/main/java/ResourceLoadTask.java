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
			  app.setDemoImage(Image.createImage(app.getSelectedPath()));  
			  InputStream input=(InputStream) app.getOwner().getClass().getResourceAsStream(app.getSelectedPath());
			  int len,length;
			  byte[] imageData=new byte[len=input.available()];
			  length=input.read(imageData,0,len);
			  if(len!=length)
				  System.out.println("len="+len+" length="+length);
			  input.close();
			  String extension=".png";
			  app.setResult(new PhotoFrameCanvas(2,imageData,extension,app.getDemoList(), null,true));	  
			  app.getResult().showPhoto(app.getDemoImage(),null);     
		      app.getDisplay().setCurrent(app.getResult());
		      
		    } 
		    catch (Exception e) {
		    	app.getInfoForm().deleteAll();
		    	app.getInfoForm().append("Error - Exception:\n" + e.toString());
		    	app.getDisplay().setCurrent(app.getInfoForm());
		    }
	}
}
