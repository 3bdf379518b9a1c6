/*
 * Stand-in for a camera phone's MMAPI Manager, placed ahead of MicroEmulator's own (whose
 * createPlayer returns null): only the members the MIDlet calls. "capture://video" opens
 * stubs.Camera on the image file named by the system property camera.image.
 */
package javax.microedition.media;

import java.io.IOException;
import java.util.Arrays;

import stubs.Camera;

public final class Manager {
    private static final String[] PROTOCOLS = {"capture"};

    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null || Arrays.asList(PROTOCOLS).contains(protocol) ? Camera.CONTENT_TYPES : new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return contentType == null || Arrays.asList(Camera.CONTENT_TYPES).contains(contentType) ? PROTOCOLS : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("capture://video"))
            throw new MediaException("Unsupported locator: " + locator);
        return new Camera(System.getProperty("camera.image"));
    }
}
