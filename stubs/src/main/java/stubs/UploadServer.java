/*
 * Stand-in for the author's upload script PR/PlateRecognition/handleUploadImagePost.php, which
 * cannot be had: an HTTP server on loopback that stores each POSTed image in the folder named by
 * upload.dir, as a running number and the ext parameter, and replies with the file's name and size.
 * The MIDlet's fixed URL reaches it through the JVM settings http.proxyHost and http.proxyPort.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class UploadServer {
    private static int count;

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        count = folder.list().length;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/PR/PlateRecognition/handleUploadImagePost.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String ext = query != null && query.startsWith("ext=") ? query.substring(4) : "";
            File file;
            synchronized (UploadServer.class) {
                file = new File(folder, ++count + ext);
            }
            long size = Files.copy(exchange.getRequestBody(), file.toPath());
            byte[] reply = ("Stored " + file.getName() + ", " + size + " bytes").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(System.getProperty("upload.dir", "uploads"));
        int port = start(Integer.getInteger("upload.port", 8080), folder).getAddress().getPort();
        System.out.println("Upload server on 127.0.0.1:" + port + ", storing in " + folder.getAbsolutePath());
    }
}
