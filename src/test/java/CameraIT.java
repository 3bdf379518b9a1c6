/*
 * Drives the snapshot path of the MIDlet on the stubs.Phone host and checks each screen it
 * reaches. The go helper chooses the image file the camera returns, starts a fresh emulator, picks
 * Snapshot, then chooses an encoding and presses Go. Each test then follows on: the viewfinder,
 * Stop back to OPTIONS, Capture to the framed photo, FastDetect on a blank photo, or the INFO
 * error when no image is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class CameraIT {
    /** Snapshot, pick an encoding, Go: the viewfinder or the INFO form. */
    static void go(String cameraImage, int encoding) throws Exception {
        // The property is read when the camera is opened, so it must be set before start; the
        // third test clears it and expects a MediaException on INFO.
        if (cameraImage == null)
            System.clearProperty("camera.image");
        else
            System.setProperty("camera.image", cameraImage);
        Emulator.start("--impl", "stubs.Phone");
        ((List) Emulator.waitFor("OPTIONS")).setSelectedIndex(0, true);
        Emulator.press("Select");
        List encodings = (List) Emulator.waitFor("select encoding");
        // The list order must match the index passed in, with 0 for png and 1 for jpeg.
        assertEquals("encoding=png encoding=jpeg", encodings.getString(0) + " " + encodings.getString(1));
        encodings.setSelectedIndex(encoding, true);
        Emulator.press("Go");
    }

    @Test
    public void stopReturnsAndCaptureShowsTheFramedPhotoWhoseBackReturns() throws Exception {
        // With jpeg chosen, the viewfinder's title is that encoding string.
        go("src/main/resources/demo/plate2.png", 1);
        Form camera = (Form) Emulator.waitFor("encoding=jpeg");
        assertTrue(camera.get(0) instanceof ImageItem);
        Emulator.press("Stop");
        Emulator.waitFor("OPTIONS");
        Emulator.press("Select");
        Emulator.waitFor("select encoding");
        // No new choice is made, yet the viewfinder comes up as encoding=png: the fresh list
        // starts at its first entry again and does not keep jpeg.
        Emulator.press("Go");
        Emulator.waitFor("encoding=png");
        Emulator.press("Capture");
        // The frame title carries the photo's size, and on this CLDC 1.1 host both detect commands
        // sit between Back and UpLoad.
        assertEquals("Back FastDetect BestDetect UpLoad", Emulator.labels(Emulator.waitFor("Photo Frame:640x240")));
        Emulator.press("Back");
        Emulator.waitFor("encoding=png");
    }

    @Test
    public void aBlankPhotoGivesDetectFailure() throws Exception {
        File blank = File.createTempFile("blank", ".png");
        // A new TYPE_INT_RGB image is all black, and the expected title 160x120 shows the frame
        // takes the photo's own size.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
        go(blank.getPath(), 0);
        Emulator.waitFor("encoding=png");
        Emulator.press("Capture");
        Emulator.waitFor("Photo Frame:160x120");
        Emulator.press("FastDetect");
        Emulator.waitFor("Detect Failure");
    }

    @Test
    public void withoutACameraImageInfoShowsTheError() throws Exception {
        go(null, 0);
        String info = Emulator.text(Emulator.waitFor("INFO"));
        assertTrue(info, info.startsWith("Error - MediaException:"));
    }
}
