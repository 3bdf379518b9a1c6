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

    static String detect(String command) throws Exception {
        Emulator.press(command);
        return Emulator.text(Emulator.waitFor("Detect Following Digits"));
    }

    @Test
    public void fastDetectReadsTheFirstPlate() throws Exception {
        loadDemo(0);
        assertEquals("12-345", detect("FastDetect"));
    }

    @Test
    public void bestDetectReadsTheSecondPlate() throws Exception {
        loadDemo(1);
        assertEquals("678-90", detect("BestDetect"));
    }
}
