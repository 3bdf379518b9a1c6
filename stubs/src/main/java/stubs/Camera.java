/*
 * Stand-in for a camera phone's "capture://video" player (a device, not rebuilt): the camera sees
 * one image file, which it shows as the viewfinder and hands out as snapshots.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class Camera implements Player, VideoControl {
    /** The snapshot encodings, named as getSnapshot takes them after "encoding=". */
    public static final String[] CONTENT_TYPES = {"image/png", "image/jpeg"};

    private final byte[] frame;
    private final BufferedImage picture;
    private int state = UNREALIZED;

    public Camera(String imageFile) throws MediaException {
        if (imageFile == null)
            throw new MediaException("No camera: the system property camera.image names no image");
        try {
            frame = Files.readAllBytes(new File(imageFile).toPath());
            picture = ImageIO.read(new ByteArrayInputStream(frame));
        } catch (IOException e) {
            throw new MediaException("Camera cannot read " + imageFile + ": " + e);
        }
        if (picture == null)
            throw new MediaException("Camera cannot read " + imageFile + ": not an image");
    }

    public Object initDisplayMode(int mode, Object arg) {
        return new ImageItem(null, Image.createImage(frame, 0, frame.length), ImageItem.LAYOUT_CENTER, "viewfinder");
    }

    /**
     * Ignored here, so the viewfinder keeps the image's own size; MMAPI scales the video instead.
     */
    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        // A null type returns the image file's own bytes in whatever encoding the file has, where
        // MMAPI's default is PNG.
        if (imageType == null)
            return frame;
        String format = imageType.substring(imageType.indexOf('=') + 1);
        BufferedImage rgb = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(picture, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(rgb, format, out))
                throw new MediaException("Unsupported snapshot encoding: " + imageType);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    public Control getControl(String controlType) {
        return controlType.endsWith("VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    /**
     * No state checks, unlike MMAPI players, which throw IllegalStateException after close.
     */
    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return CONTENT_TYPES[0];
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events are ever sent.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
