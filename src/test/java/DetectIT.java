/*
 * Loads a demo image on the stubs.Phone host and checks that FastDetect and BestDetect each read
 * the digits of their plate. loadDemo picks the image by index and waits for the framed photo;
 * assertDetects then presses the command and waits for the result.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class DetectIT {
    /** Demo, pick an image, Load: the photo framed. */
    static void loadDemo(int image) throws Exception {
        Emulator.start("--impl", "stubs.Phone");
        ((List) Emulator.waitFor("OPTIONS")).setSelectedIndex(1, true);
        Emulator.press("Select");
        ((List) Emulator.waitFor("DemoFaces")).setSelectedIndex(image, true);
        Emulator.press("Load");
        Emulator.waitFor("Photo Frame:640x240");
    }

    static void assertDetects(String command, String plate) throws Exception {
        Emulator.press(command);
        // The wait only needs the text to begin with the plate, so the equality check also rules
        // out any text after it.
        assertEquals(plate, Emulator.text(Emulator.waitFor("Detect Following Digits", plate)));
    }

    @Test
    public void fastDetectReadsTheFirstPlate() throws Exception {
        loadDemo(0);
        assertDetects("FastDetect", "12-345");
    }

    @Test
    public void bestDetectReadsTheSecondPlate() throws Exception {
        loadDemo(1);
        assertDetects("BestDetect", "678-90");
    }
}
