/*
 * Stand-in for the media site that serves the pictures and sounds named in the app's asset lists.
 * A static file server: GET /path (or the absolute form GET http://host/path that a client sends
 * through a proxy) answers the file at that path under the folder served, whole with its
 * Content-Length, or, for "Range: bytes=a-b", 206 with exactly those bytes.
 *
 * Start: java stubs/media/mediasite/MediaServer.java [port, 8099] [folder, stubs/media/files]
 * Point a JVM at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099
 */
package mediasite;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File root = new File(args.length > 1 ? args[1] : "stubs/media/files");
        start(port, root);
        System.out.println("Media stand-in on port " + port + ", serving " + root.getAbsolutePath());
        Thread.currentThread().join();
    }

    /**
     * Serves root on port (0 picks a free one) until the returned socket is closed.
     */
    public static ServerSocket start(int port, final File root) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket, root));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private static void serve(Socket socket, File root) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String path = request[1];
            if (path.startsWith("http://")) {
                int slash = path.indexOf('/', 7);
                path = slash < 0 ? "/" : path.substring(slash);
            }
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            File file = new File(root, path);
            OutputStream out = s.getOutputStream();
            if (!"GET".equals(request[0]) || !file.isFile()) {
                out.write(("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length();
            long from = 0, to = length - 1;
            String status = "200 OK";
            String contentRange = "";
            // Only a single "bytes=a-" or "bytes=a-b" range is understood; a suffix range such as
            // bytes=-500, or a list of ranges, fails the match and gets the whole file with 200.
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
                status = "206 Partial Content";
                contentRange = "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n";
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (to - from + 1) + "\r\n" + contentRange
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(from);
                byte[] buffer = new byte[8192];
                long left = to - from + 1;
                while (left > 0) {
                    int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // One broken request ends its own connection only.
        }
    }
}
