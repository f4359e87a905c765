// A small working replacement of the app's server (the real one can't be had here): the HTTP side.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the app's SOAP 1.1 operations (POST to any path ending with .asmx), the photo upload
 * (POST to any path ending with /m_service/handler.ashx) and small generated images (GET /img/..).
 * Records live in plain files in the data directory (see {@link Records}); uploads are stored in
 * its uploads/ folder.
 */
public final class SoapServer {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "http://tempuri.org/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Records db;
    private final Operations operations;

    private SoapServer(HttpServer http, File dataDir) {
        this.http = http;
        this.db = new Records(dataDir);
        this.operations = new Operations(db);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "soap-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (all interfaces) answering from the records in dataDir. */
    public static SoapServer start(int port, File dataDir) throws IOException {
        SoapServer server = new SoapServer(HttpServer.create(new InetSocketAddress(port), 0), dataDir);
        server.http.start();
        return server;
    }

    /** The port it listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Usage: SoapServer [port (18089)] [data dir (stubs/server/data)]; runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("SOAP server on port " + port + ", data in " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.toLowerCase().endsWith(".asmx")) {
                soap(exchange);
            } else if (method.equals("POST") && path.toLowerCase().endsWith("/m_service/handler.ashx")) {
                upload(exchange);
            } else if (method.equals("GET") && path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path));
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads the operation and its arguments (by position) and sends the result or a fault. */
    private void soap(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String op = "";
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = child(factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement(), "Body");
            Element call = body == null ? null : child(body, null);
            if (call == null)
                throw new IllegalArgumentException("No operation in the SOAP body");
            op = call.getLocalName();
            List<String> values = new ArrayList<String>();
            for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling())
                if (node.getNodeType() == Node.ELEMENT_NODE)
                    values.add(node.getTextContent());
            Operations.Reply result;
            synchronized (db) {
                result = operations.call(op, values);
            }
            reply = "<" + op + "Response xmlns=\"" + NAMESPACE + "\"><" + op + "Result>"
                    + (result.literal ? result.text : Records.escape(result.text)) + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Records.escape(message) + "</faultstring></soap:Fault>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>";
        send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the first part of the multipart body as uploads/PhotoCaption; success is an empty reply. */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        String caption = new File(query.getOrDefault("PhotoCaption", "")).getName();
        if (caption.isEmpty()) {
            send(exchange, 200, "text/plain", "No PhotoCaption given.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] file = body;
        if (at >= 0) {
            byte[] boundary = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), indexOf(body, boundary, 0));
            int end = start < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start + 4);
            if (start < 0 || end < 0) {
                send(exchange, 200, "text/plain", "Unreadable upload.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            file = Arrays.copyOfRange(body, start + 4, end);
        }
        File dir = new File(db.dir(), "uploads");
        dir.mkdirs();
        Files.write(new File(dir, caption).toPath(), file);
        Records.Row record = new Records.Row("Upload");
        record.put("FileName", caption);
        record.put("PID", query.getOrDefault("PID", ""));
        record.put("RequestModule", query.getOrDefault("RequestModule", ""));
        record.put("Size", String.valueOf(file.length));
        record.put("Date", Operations.now());
        db.add("uploads", record);
        exchange.sendResponseHeaders(200, -1);
    }

    /** A small PNG whose colour comes from the requested name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        if (from < 0)
            return -1;
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** The first child element with this local name, or the first child element for a null name. */
    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getLocalName())))
                return (Element) node;
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
