/*
 * Runs the MIDlet on MicroEmulator's default host, with no --impl option. The first test checks
 * the three menu entries, then exits and starts again through the Launcher. On that second start
 * the MIDlet asks for an activation code, and two codes are rejected for different reasons. The
 * second test opens About and checks its text, then returns with Back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class StartIT {
    @Test
    public void firstStartShowsOptionsAndLaterStartsAskForActivation() throws Exception {
        Emulator.start();
        List options = (List) Emulator.waitFor("OPTIONS");
        assertEquals(3, options.size());
        assertEquals("Snapshot", options.getString(0));
        assertEquals("Demo", options.getString(1));
        assertEquals("About", options.getString(2));
        // Only the Snapshot entry is checked for an icon.
        assertTrue(options.getImage(0) != null);

        Emulator.press("Exit");
        // Exit ends the MIDlet and leaves the Launcher showing; its Start command runs the MIDlet
        // again in the same JVM.
        Emulator.waitFor("Launcher");
        Emulator.press("Start");
        Form activation = (Form) Emulator.waitFor("Activation");
        // The same field object is filled again later, because OK on the alert returns to this
        // Activation form.
        TextField code = (TextField) activation.get(0);
        code.setString("1234");
        Emulator.press("Activate");
        // Four digits fail the length rule first, while eight digits pass it and are then judged
        // invalid.
        assertEquals("Activation Code should be 8 digits", ((Alert) Emulator.waitFor("Activation Code")).getString());
        Emulator.press("OK");
        Emulator.waitFor("Activation");
        code.setString("12345678");
        Emulator.press("Activate");
        assertEquals("Invalid activation code", ((Alert) Emulator.waitFor("Activation Code")).getString());
    }

    @Test
    public void aboutShowsTheAuthorAndTheMediaSupportAndBackReturns() throws Exception {
        Emulator.start();
        List options = (List) Emulator.waitFor("OPTIONS");
        options.setSelectedIndex(2, true);
        Emulator.press("Select");
        Form about = (Form) Emulator.waitFor("About");
        String text = Emulator.text(about);
        assertTrue(text, text.contains("Author: Alex Sample"));
        // The text joins labels and texts with no separator, and each reported content type and
        // protocol is followed by ", ".
        assertTrue(text, text.contains("SupportedContentTypes\nimage/png, image/jpeg, SupportedProtocols\ncapture, "));
        Emulator.press("Back");
        Emulator.waitFor("OPTIONS");
    }
}
