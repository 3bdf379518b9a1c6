/*
 * Stand-in for the phone this MIDlet is made for, loaded by MicroEmulator's --impl option:
 * CLDC 1.1 and a camera (stubs.Camera) that takes PNG and JPEG snapshots.
 */
package stubs;

import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

public final class Phone implements ImplementationInitialization {
    public void registerImplementation(Map parameters) {
        MIDletSystemProperties.setProperty("microedition.configuration", "CLDC-1.1");
        MIDletSystemProperties.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
