import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Draws the photo centred in a frame on an offscreen buffer and offers detection or upload of the
 * captured image.
 */
final class PhotoFrameCanvas extends Canvas implements CommandListener {
  private Image buffer; 
  private int state; // 1-static, 2-animating
  private int frameX;
  private int frameY;
  private int frameWidth;
  private int frameHeight;
  private Image cornerMarker;
  private Image scaledImage;
  private Image photo;
  private Displayable returnScreen;
  private Player player=null;
  private byte[] imageData;
  private String extension;
  private Form infoForm;
  private Alert alert;
  private Command
  backCommand = new Command("Back", Command.BACK, 1),
  fastDetectCommand = new Command("FastDetect", Command.SCREEN, 2),
  bestDetectCommand = new Command("BestDetect", Command.SCREEN, 2),
  uploadCommand = new Command("UpLoad", Command.SCREEN, 2),
  okCommand = new Command("Ok", Command.OK, 3);
  
  PhotoFrameCanvas(int state, byte[] imageData, String extension,Displayable returnScreen,Player player,boolean autoTrigger) {
    this.state = state;
    this.imageData=imageData;
    this.extension=extension;
    this.returnScreen=returnScreen;
    this.player=player;
    buffer = Image.createImage(getWidth(), getHeight());
    infoForm=new Form("INFO");
    infoForm.addCommand(okCommand);
    infoForm.setCommandListener(this);
    String mobile_type=System.getProperty("microedition.configuration");
    System.out.println(mobile_type);
    System.out.println(mobile_type.indexOf("1.0"));
    addCommand(backCommand);
    // The configuration string carries the version after a prefix, so a match at index 0 is not
    // expected. Only a "1.0" configuration restricts the menu to Upload and gets the alert.
    if(mobile_type.indexOf("1.0")>0)
    {
    	alert=new Alert("Note:","Your mobile only support CLDC 1.0, you can only upload to server and the server will detect the plate digits for you.",null,AlertType.ERROR);
    	// Five seconds, in milliseconds.
    	alert.setTimeout(5000);
 
    	
        addCommand(uploadCommand);
    }
    else
	{
	    addCommand(fastDetectCommand);
	    addCommand(bestDetectCommand);
	    addCommand(uploadCommand);
	}
    setCommandListener(this);
   
    }

  /** Show the specified photo inside the frame. */
  public  void showPhoto(Image photo,String extension) {
    this.photo = photo;
    // The title reports the size before the photo is normalized to 160x120.
    setTitle("Photo Frame:" + this.photo.getWidth() + "x" + this.photo.getHeight());

    //Resize the photo image
    if(photo.getWidth()!=160||photo.getHeight()!=120)
    	this.photo=resizeImage(photo,160,120);
 
    // Compute how large the scaled image inside the photo frame will be.
    // Shrink the photo when it does not fit on the screen.
    int scaleXY = Math.min(getWidth()*10/this.photo.getWidth(), getHeight()*10/this.photo.getHeight());
   // The scale is in tenths and only ever shrinks. For a 128x160 screen showing a 160x120 photo,
   // min(1280/160, 1600/120) = min(8, 13) = 8, giving a 128x96 image. A value of 10 or more keeps
   // the photo as is.
   if(scaleXY<10)
    scaledImage = scaleImage(this.photo, scaleXY, 10);
   else
    scaledImage=this.photo;
    
    // Compute the frame dimensions.
    frameWidth = scaledImage.getWidth();
    frameHeight = scaledImage.getHeight();
      
    // Compute the frame position to center it on the display.
    frameX = (getWidth() - frameWidth) / 2;
    frameY = (getHeight() - frameHeight) / 2;
    
    // Clear the buffer.
    Graphics bufferGraphics = buffer.getGraphics();
    bufferGraphics.setColor(0xFFFFFF);
    bufferGraphics.fillRect(0, 0, buffer.getWidth() + 1, buffer.getHeight() + 1);
      
    // Draw the frame inside the buffer.
    bufferGraphics.translate(frameX, frameY);
    // With the origin moved to the photo's corner, the frame is drawn at negative offsets around
    // it. The photo is drawn afterwards, on top.
    drawFrame(bufferGraphics, this.state, frameWidth, frameHeight);
    bufferGraphics.drawImage(scaledImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    // The alert is set after the canvas so that, when it times out, the display returns to this
    // canvas.
    J2MEPlateRecognition.display.setCurrent(this);
    if (alert != null)
      J2MEPlateRecognition.display.setCurrent(alert);
  }
  
  /** Draw a frame inside a graphics context. */    
  private void drawFrame(Graphics bufferGraphics, int state, int frameWidth, int frameHeight) {
    // Any state other than 1 or 2 draws no frame.
    if (state == 1) {
      // For a static state, the frame is drawn as a double gray rectangle.
      bufferGraphics.setGrayScale(128);
      bufferGraphics.drawRect(-1, -1, frameWidth + 1, frameHeight + 1);
      bufferGraphics.drawRect(-2, -2, frameWidth + 3,  frameHeight + 3);
    }
    if (state == 2) {
      // For an animated state, the marker image is created if it doesn't exist.
      if (cornerMarker == null) {        
        // The 5x5 marker is a white square with a cross in the middle. It is built once and
        // reused.
        Image tempImage = Image.createImage(5, 5);
        Graphics graphics = tempImage.getGraphics();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 5, 5);
        graphics.setColor(128, 0, 255);
        graphics.drawLine(2, 1, 2, 3);
        graphics.drawLine(1, 2, 3, 2);
        cornerMarker = tempImage;
      }
          
      // Draw the frame and corner markers for the animated state.
      int markerWidth = cornerMarker.getWidth();
      int markerHeight = cornerMarker.getHeight();
      
      bufferGraphics.setGrayScale(128);
      bufferGraphics.drawRect(-1, -1, frameWidth + 1, frameHeight + 1);
      // The outer rectangle encloses the marker band. With 5-pixel markers it starts at -7 and is
      // 13 pixels wider and taller than the photo.
      bufferGraphics.drawRect(-markerWidth - 2, -markerHeight - 2,frameWidth + (markerWidth << 1) + 3, frameHeight + (markerHeight << 1) + 3);
    
      // Draw the marker at the four corners of the frame.
      bufferGraphics.drawImage(cornerMarker, -1, -1, Graphics.RIGHT | Graphics.BOTTOM);
      bufferGraphics.drawImage(cornerMarker, -1, frameHeight + 1, Graphics.RIGHT | Graphics.TOP);
      bufferGraphics.drawImage(cornerMarker, frameWidth + 1, -1, Graphics.LEFT | Graphics.BOTTOM);
      bufferGraphics.drawImage(cornerMarker, frameWidth + 1, frameHeight + 1, Graphics.LEFT | Graphics.TOP);

      // Repeat the marker along the sides of the frame.
      for (int i = frameHeight % markerHeight / 2; i <= frameHeight - markerHeight; i = i + markerHeight) {
        bufferGraphics.drawImage(cornerMarker, -1, i, Graphics.RIGHT | Graphics.TOP);
        bufferGraphics.drawImage(cornerMarker, frameWidth + 1, i, Graphics.LEFT | Graphics.TOP);
      }
      for (int j = frameWidth % markerWidth / 2; j <= frameWidth - markerWidth; j = j + markerWidth) {
        bufferGraphics.drawImage(cornerMarker, j, -1, Graphics.LEFT | Graphics.BOTTOM);
        bufferGraphics.drawImage(cornerMarker, j, frameHeight + 1, Graphics.LEFT | Graphics.TOP);
      }
    }
  }
  
  /**Paint method. */
  public  void paint(Graphics graphics) {
    if (buffer != null) {
      // Compute dirty rectangle that overlaps with frame rectangle.
      int dirtyX = graphics.getClipX();
      int dirtyY = graphics.getClipY();
      
      // Only a clip lying wholly inside the frame can be served by the photo alone. Anything else
      // needs the whole buffer.
      if (dirtyX < frameX || dirtyY < frameY || dirtyX + graphics.getClipWidth() > frameX
          + frameWidth || dirtyY + graphics.getClipHeight() > frameY + frameHeight) {
        // If the dirty rectangle does not fall within the frame rectangle, paint the whole buffer.
        graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
      } else {
        // Otherwise paint the photo inside the frame.
        graphics.drawImage(scaledImage, frameX, frameY, Graphics.LEFT | Graphics.TOP);
      }
    }
  }
  
  /**Handles a command action. */
  public void commandAction(Command command, Displayable displayable) {
    // Starts plate detection on the photo.
    if (command == fastDetectCommand) {
    	// Detection receives the 160x120 normalized photo, not the original bytes.
    	new PlateDetectionScreen(photo,extension,this,true);
    } else if (command == bestDetectCommand) {
    	new PlateDetectionScreen(photo,extension,this,false);
    }
    else 	    if(command == backCommand)
    {
        // Restarts the camera player and returns to the previous screen.
        if (player != null) {
          try {
        	  // A failed restart leaves the info form showing instead of returning. The demo path
        	  // has a null player, which skips the restart.
        	  player.start();
          } catch (Exception exception) {
        	  infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + exception.toString());
            J2MEPlateRecognition.display.setCurrent(infoForm);
            return;
          }
        }

     J2MEPlateRecognition.display.setCurrent(returnScreen);
    }  
    else 	    if(command == uploadCommand)
    {
    	// Upload sends the originally encoded bytes, not the resized image.
    	new UploadForm(imageData,extension,this);
  
    }
    else if(command == okCommand)
    {
     J2MEPlateRecognition.display.setCurrent(returnScreen);
    }
  
  }
  
  /** Returns a scaled image. */
  private static Image scaleImage(Image sourceImage, int scaleX, int scaleY) {
    
    Graphics graphics;        
    int sourceWidth = sourceImage.getWidth();
    int sourceHeight = sourceImage.getHeight();
    // Both dimensions use scaleX in tenths. For example, scaleX = 8 turns 160x120 into 128x96.
    int scaledWidth = sourceWidth*scaleX/10;
    int scaledHeight = sourceHeight*scaleX/10;
    
    Image scaledImage = Image.createImage(scaledWidth, scaledHeight);   
    graphics = scaledImage.getGraphics();
    for (int y = 0; y < scaledHeight; y++) {
      for (int x = 0; x < scaledWidth; x++) {
        // This is nearest-neighbour sampling. The 1x1 clip keeps one destination pixel, and the
        // offset places source pixel x*sourceWidth/scaledWidth there. For 160 to 128, x = 10 takes
        // source 12 (dx = -2).
        graphics.setClip(x, y, 1, 1);
        int dx = x - (x * sourceWidth / scaledWidth);
        int dy = y - (y * sourceHeight / scaledHeight);
        graphics.drawImage(sourceImage, dx, dy, Graphics.LEFT | Graphics.TOP);
      }
    }
    // Returns an immutable copy of the drawn image.
    scaledImage = Image.createImage(scaledImage);
 
    return scaledImage;
  }
 
  
 
  
  
 /** Returns a resized image. */
  private static Image resizeImage(Image sourceImage, int newWidth, int newHeight) {
    
    Graphics graphics;        
    int sourceWidth = sourceImage.getWidth();
    int sourceHeight = sourceImage.getHeight();
    // The target size is used as given, so the aspect ratio is not preserved.
    int scaledWidth = newWidth;
    int scaledHeight = newHeight;
    
    Image resizeImage = Image.createImage(scaledWidth, scaledHeight);   
    graphics = resizeImage.getGraphics();
    for (int y = 0; y < scaledHeight; y++) {
      for (int x = 0; x < scaledWidth; x++) {
        graphics.setClip(x, y, 1, 1);
        int dx = x - (x * sourceWidth / scaledWidth);
        int dy = y - (y * sourceHeight / scaledHeight);
        graphics.drawImage(sourceImage, dx, dy, Graphics.LEFT | Graphics.TOP);
      }
    }
    resizeImage = Image.createImage(resizeImage);
 
    return resizeImage;
  }
 
  
  
}
