/*
 * Checks photo upload on a CLDC 1.0 configuration. loadDemo points the JVM's HTTP proxy at a
 * loopback port, so the MIDlet's fixed upload URL goes to whatever listens there. It then opens
 * the first demo image, dismisses the Note, and waits for the framed photo. Each test answers that
 * port differently: an UploadServer in an empty folder, a port with nothing listening, or a raw
 * socket replying 500.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import stubs.UploadServer;

/** On a CLDC 1.0 phone, MicroEmulator's own default, where the framed photo only offers upload. */
public class UploadIT {
    static void loadDemo(int port) throws Exception {
        // Requests to any host go to this proxy address, so the listener gets the full upload
        // path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Set before start; without --impl nothing sets it back to CLDC-1.1.
        MIDletSystemProperties.setProperty("microedition.configuration", "CLDC-1.0");
        Emulator.start();
        ((List) Emulator.waitFor("OPTIONS")).setSelectedIndex(1, true);
        Emulator.press("Select");
        Emulator.waitFor("DemoFaces");
        Emulator.press("Load");
        // This Note appears before the framed photo on this configuration.
        Emulator.waitFor("Note:");
        Emulator.press("OK");
        Emulator.waitFor("Photo Frame:640x240");
    }

    static void upload() throws Exception {
        Emulator.press("UpLoad");
        Emulator.waitFor("Upload Face To Server - ");
        Emulator.press("Upload");
    }

    @Test
    public void uploadShowsTheRepliesAndTheServerStoresTheImage() throws Exception {
        File folder = Files.createTempDirectory("uploads").toFile();
        // Port 0 lets the system pick a free port. The new folder is empty, so UploadServer's
        // count starts at 0 and the first file is 1.png.
        int port = UploadServer.start(0, folder).getAddress().getPort();
        loadDemo(port);
        upload();
        byte[] image = Files.readAllBytes(Paths.get("src/main/resources/demo/plate0.png"));
        // The reply names 1.png and the demo file's exact size, so the uploaded bytes are
        // plate0.png unchanged.
        Emulator.waitFor("INFO", "Stored 1.png, " + image.length + " bytes");
        assertArrayEquals(image, Files.readAllBytes(new File(folder, "1.png").toPath()));
    }

    @Test
    public void withoutAServerInfoShowsTheError() throws Exception {
        int port;
        // Binding and closing at once yields a port with no listener, so the connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        loadDemo(port);
        upload();
        Emulator.waitFor("INFO", "Error - Exception:");
    }

    @Test
    public void aServerErrorShowsAndTheConnectionIsClosed() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            loadDemo(server.getLocalPort());
            upload();
            try (Socket socket = server.accept()) {
                // The reply is written before any of the request is read.
                socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes("US-ASCII"));
                Emulator.waitFor("INFO", "Error - Exception:\njava.io.IOException: HTTP response code: 500");
                // Reading to -1 ends only when the MIDlet closes its side; the five-second timeout
                // makes the read throw rather than hang if it never does.
                socket.setSoTimeout(5000);
                InputStream request = socket.getInputStream();
                while (request.read() != -1) {
                }
            }
        }
    }

    @Test
    public void theFramedPhotoOffersOnlyBackAndUpload() throws Exception {
        // Nothing is uploaded, so port 1 only fills the proxy setting.
        loadDemo(1);
        // Under CLDC 1.0 both detect commands are absent.
        assertEquals("Back UpLoad", Emulator.labels(Emulator.current()));
        Emulator.press("Back");
        Emulator.waitFor("DemoFaces");
    }
}
