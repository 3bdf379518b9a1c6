import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the packaged MIDlet in MicroEmulator's Headless host and works it as a user does. */
final class Emulator {
    static void start(String... options) {
        // The jar path must come last, after the options; copyOf leaves that slot null until it is
        // set here.
        String[] args = Arrays.copyOf(options, options.length + 1);
        args[options.length] = "target/J2MEPlateRecognition.jar";
        Headless.main(args);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to a minute for a screen with this title. */
    static Displayable waitFor(String title) throws InterruptedException {
        return waitFor(title, "");
    }

    /** Waits up to a minute for a screen with this title whose text starts so. */
    static Displayable waitFor(String title, String textStart) throws InterruptedException {
        // 600 polls of 100 ms give the one-minute limit.
        for (int i = 0; i < 600; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle()) && text(d).startsWith(textStart))
                return d;
            Thread.sleep(100);
        }
        throw new AssertionError("no screen '" + title + "'; showing '" + current().getTitle() + "': " + text(current()));
    }

    /** Presses the current screen's command with this label. */
    static void press(String label) throws Exception {
        Displayable d = current();
        for (Object c : commands(d))
            if (((Command) c).getLabel().equals(label)) {
                // Dispatches through the display as a key press would, with the shown screen as
                // the source.
                display().commandAction((Command) c, d);
                return;
            }
        throw new AssertionError("no command " + label + " on '" + d.getTitle() + "'");
    }

    static Vector<?> commands(Displayable d) throws Exception {
        // getCommands is not public, so it is looked up on Displayable itself and opened with
        // setAccessible.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    static String labels(Displayable d) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object c : commands(d))
            s.append(((Command) c).getLabel()).append(' ');
        // trim drops the trailing space, so three commands read "Back FastDetect BestDetect".
        return s.toString().trim();
    }

    /** The labels and texts of a form's string items, one after another. */
    static String text(Displayable d) {
        StringBuilder s = new StringBuilder();
        if (d instanceof Form)
            for (int i = 0; i < ((Form) d).size(); i++)
                if (((Form) d).get(i) instanceof StringItem) {
                    StringItem item = (StringItem) ((Form) d).get(i);
                    // Items join with no separator, and a null label adds nothing, so startsWith
                    // tests the first label followed by its text.
                    s.append(item.getLabel() == null ? "" : item.getLabel()).append(item.getText());
                }
        return s.toString();
    }
}
