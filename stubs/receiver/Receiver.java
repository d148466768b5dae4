package receiver;

/*
 * A stand-in for the PC receiver program the app pairs with on the local network. It answers SSDP
 * discovery, the pairing/keep-alive/live HTTP calls of PairApiService, reads the phone's MJPEG
 * stream (Mjpeg/MjpegUtils), sends remote commands, writes its pairing QR code and can send the
 * phone an encrypted P2SP over UDP (VPHandler). Addresses, ports and PIN come from arguments:
 *
 *   java -cp <classes:zxing-core:commons-codec> receiver.Receiver --ip 127.0.0.1 --cport 8000
 *        --sport 8001 --pin 1234 [--ssdp 127.0.0.1:19000] [--qr out.png] [--qrsize 300]
 *        [--udp 127.0.0.1:49850] [--cmd status] [--name NAME] [--speedport P] [--rtp4a P]
 *        [--url rtmp://PCIP:8001/live] [--udn uuid:...]
 *
 * Tests use start(args...) and the accessors below; port 0 picks a free port.
 */

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrifen.wenbroadcaster.protocol.AES256Util;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Receiver {
    /** Search target the app sends in its M-SEARCH (PairApiService.QUERY). */
    public static final String ST = "urn:welrifen-com:vivcam:MediaServer:1";
    public static final String DESCRIPTION_PATH = "/description.xml";

    final Map<String, String> opt;
    final String ip, pin, sport, name, udn;
    HttpServer http;
    DatagramSocket ssdp;
    volatile Socket streamSocket;
    volatile String[] phone;            // phone ip, MJPEG port, random number
    volatile boolean paired, stopped;
    final List<String> requests = new ArrayList<>();
    int frames, lastFrameSize, lastWidth, lastHeight;
    volatile int streamsEnded;
    String qrText;

    Receiver(Map<String, String> opt) {
        this.opt = opt;
        ip = need(opt, "ip");
        pin = need(opt, "pin");
        sport = need(opt, "sport");
        need(opt, "cport");
        name = opt.getOrDefault("name", "Receiver stand-in");
        udn = opt.getOrDefault("udn", "uuid:" + UUID.nameUUIDFromBytes((ip + ":" + opt.get("cport")).getBytes()));
    }

    public static void main(String[] args) throws Exception {
        Receiver r = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(r::stop));
        Thread.currentThread().join();
    }

    /** Starts HTTP, SSDP (with --ssdp), writes the QR (with --qr) and sends a P2SP (with --udp). */
    public static Receiver start(String... args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        Receiver r = new Receiver(opt);
        r.http = HttpServer.create(new InetSocketAddress(r.ip, Integer.parseInt(opt.get("cport"))), 0);
        r.http.createContext("/", r::handle);
        r.http.start();
        r.log("HTTP on " + r.ip + ":" + r.httpPort() + ", PIN " + r.pin + ", LOCATION " + r.location());
        if (opt.containsKey("ssdp")) {
            r.startSsdp(opt.get("ssdp"));
        }
        r.qrText = "vivcam://pair?ip=" + enc(r.ip) + "&sport=" + enc(r.sport) + "&cport=" + r.httpPort()
                + "&pin=" + enc(r.pin)
                + (opt.containsKey("speedport") ? "&speedport=" + enc(opt.get("speedport")) : "")
                + (opt.containsKey("rtp4a") ? "&rtp4a=" + enc(opt.get("rtp4a")) : "");
        if (opt.containsKey("qr")) {
            r.writeQr(new File(opt.get("qr")), Integer.parseInt(opt.getOrDefault("qrsize", "300")));
        }
        if (opt.containsKey("udp")) {
            String[] t = opt.get("udp").split(":");
            r.sendP2SP(t[0], Integer.parseInt(t[1]));
        }
        return r;
    }

    public void stop() {
        stopped = true;
        if (http != null) http.stop(0);
        if (ssdp != null) ssdp.close();
        closeStream();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int ssdpPort() {
        return ssdp == null ? -1 : ssdp.getLocalPort();
    }

    public String location() {
        return "http://" + ip + ":" + httpPort() + DESCRIPTION_PATH;
    }

    public String qrText() {
        return qrText;
    }

    public boolean isPaired() {
        return paired;
    }

    /** Request lines received so far, e.g. "GET /pairing?alive=1&dum=... HTTP/1.1". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized int frames() {
        return frames;
    }

    /** How many of the phone's MJPEG streams have ended (closed or finished by the phone). */
    public int streamsEnded() {
        return streamsEnded;
    }

    public synchronized int lastFrameSize() {
        return lastFrameSize;
    }

    public synchronized int lastWidth() {
        return lastWidth;
    }

    public synchronized int lastHeight() {
        return lastHeight;
    }

    /** Waits until at least n frames have arrived; false on timeout. */
    public synchronized boolean awaitFrames(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (frames < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return frames >= n;
    }

    void handle(HttpExchange ex) throws IOException {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getProtocol();
        synchronized (this) {
            requests.add(line);
        }
        log(line);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body = "OK", type = "text/plain; charset=utf-8";
        if (path.equals(DESCRIPTION_PATH)) {
            body = description();
        } else if (path.equals("/pairing")) {
            if (q.containsKey("alive")) {
                if ("0".equals(q.get("alive"))) paired = false;
            } else if (pin.equals(q.get("pin"))) {
                paired = true;
                body = description();
                if (q.containsKey("port") && q.containsKey("rno")) {
                    startStream(ex.getRemoteAddress().getAddress().getHostAddress(), q.get("port"), q.get("rno"));
                }
            } else {
                code = 403;
                body = "wrong pin";
            }
        } else if (!path.equals("/live")) {
            code = 404;
            body = "not found";
        }
        if (body.startsWith("<?xml")) type = "text/xml; charset=utf-8";
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** UPnP-style device description, mapped by PairApiService onto VivDevice (URLBase, device). */
    public String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://" + ip + ":" + httpPort() + "/</URLBase>"
                + "<device>"
                + "<deviceType>" + ST + "</deviceType>"
                + "<friendlyName>" + xml(name) + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer>"
                + "<manufacturerURL>http://" + ip + ":" + httpPort() + "/</manufacturerURL>"
                + "<modelName>receiver</modelName>"
                + "<modelNumber>1</modelNumber>"
                + "<modelURL>http://" + ip + ":" + httpPort() + "/</modelURL>"
                + "<serialNumber>" + xml(udn.replace("uuid:", "")) + "</serialNumber>"
                + "<UDN>" + xml(udn) + "</UDN>"
                + "<presentationURL>" + xml(opt.getOrDefault("url", "rtmp://" + ip + ":" + sport + "/live")) + "</presentationURL>"
                + "</device></root>\r\n";
    }

    void startSsdp(String hostPort) throws IOException {
        int c = hostPort.lastIndexOf(':');
        InetAddress a = InetAddress.getByName(hostPort.substring(0, c));
        int port = Integer.parseInt(hostPort.substring(c + 1));
        if (a.isMulticastAddress()) {
            MulticastSocket m = new MulticastSocket(port);
            m.joinGroup(new InetSocketAddress(a, port), null);
            ssdp = m;
        } else {
            ssdp = new DatagramSocket(new InetSocketAddress(a, port));
        }
        log("SSDP on " + a.getHostAddress() + ":" + ssdp.getLocalPort());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!ssdp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    ssdp.receive(p);
                    String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    if (!msg.startsWith("M-SEARCH") || !(msg.contains(ST) || msg.contains("ssdp:all"))) continue;
                    log("SSDP M-SEARCH from " + p.getSocketAddress());
                    byte[] r = ("HTTP/1.1 200 OK\r\n"
                            + "CACHE-CONTROL: max-age=1800\r\n"
                            + "EXT:\r\n"
                            + "LOCATION: " + location() + "\r\n"
                            + "SERVER: Java UPnP/1.0 receiver/1.0\r\n"
                            + "ST: " + ST + "\r\n"
                            + "USN: " + udn + "::" + ST + "\r\n"
                            + "\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                } catch (IOException e) {
                    if (!ssdp.isClosed()) log("SSDP error: " + e);
                }
            }
        }, "receiver-ssdp");
        t.setDaemon(true);
        t.start();
    }

    void writeQr(File file, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size, size, hints);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ImageIO.write(img, "png", file);
        log("QR " + file + ": " + qrText);
    }

    /** Sends a P2SP (no 201 and a url with the PCIP placeholder) encrypted as VPHandler decrypts it. */
    public void sendP2SP(String host, int port) throws Exception {
        String json = "{\"no\":\"201\",\"name\":\"" + json(name) + "\",\"message\":\"pair\",\"pin\":\"" + json(pin)
                + "\",\"url\":\"" + json(opt.getOrDefault("url", "rtmp://PCIP:" + sport + "/live")) + "\"}";
        byte[] b = new AES256Util().encrypt(json).getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
        }
        log("UDP P2SP to " + host + ":" + port + " " + json);
    }

    void startStream(String host, String port, String rno) {
        closeStream();
        phone = new String[]{host, port, rno};
        Thread t = new Thread(() -> readStream(host, Integer.parseInt(port), rno), "receiver-stream");
        t.setDaemon(true);
        t.start();
    }

    void closeStream() {
        try {
            if (streamSocket != null) streamSocket.close();
        } catch (IOException ignored) {
        }
    }

    void readStream(String host, int port, String rno) {
        String url = "http://" + host + ":" + port + "/vivcam/" + rno + "/streaming";
        try (Socket s = new Socket()) {
            streamSocket = s;
            s.connect(new InetSocketAddress(host, port), 3000);
            OutputStream out = s.getOutputStream();
            out.write(("GET /vivcam/" + rno + "/streaming HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = new BufferedInputStream(s.getInputStream());
            String h = line(in);
            log("stream " + url + ": " + h);
            while (h != null && (h = line(in)) != null && !h.isEmpty()) {
                // response headers; the boundary is taken from the "--..." lines below
            }
            if (h == null) return;
            if (opt.containsKey("cmd")) command(opt.get("cmd"));
            int len = -1;
            while ((h = line(in)) != null) {
                if (h.startsWith("--")) {
                    if (h.endsWith("--")) break;    // closing boundary
                } else if (h.isEmpty()) {
                    if (len < 0) continue;
                    byte[] jpg = in.readNBytes(len);
                    if (jpg.length < len) break;
                    frame(jpg);
                    len = -1;
                } else if (h.toLowerCase().startsWith("content-length:")) {
                    len = Integer.parseInt(h.substring(15).trim());
                }
            }
        } catch (IOException e) {
            if (!stopped) log("stream error: " + e);
        } finally {
            streamsEnded++;
            log("stream closed: " + url);
        }
    }

    void frame(byte[] jpg) {
        int w = -1, hgt = -1;
        boolean soi = jpg.length > 3 && (jpg[0] & 0xFF) == 0xFF && (jpg[1] & 0xFF) == 0xD8;
        for (int i = 2; soi && i + 8 < jpg.length && (jpg[i] & 0xFF) == 0xFF; ) {
            int m = jpg[i + 1] & 0xFF;
            if (m == 0xFF) {
                i++;
            } else if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                hgt = u16(jpg, i + 5);
                w = u16(jpg, i + 7);
                break;
            } else {
                i += 2 + u16(jpg, i + 2);
            }
        }
        int n;
        synchronized (this) {
            n = ++frames;
            lastFrameSize = jpg.length;
            lastWidth = w;
            lastHeight = hgt;
            notifyAll();
        }
        log("frame " + n + ": " + jpg.length + " bytes, " + w + "x" + hgt);
    }

    /**
     * Sends GET /vivcam/rno/command/nameValue to the paired phone and returns the reply body (the
     * JSON line), or null when the phone closed the connection without a reply.
     */
    public String command(String nameValue) throws IOException {
        String[] t = phone;
        if (t == null) throw new IOException("no phone stream paired");
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(t[0], Integer.parseInt(t[1])), 3000);
            s.setSoTimeout(5000);
            s.getOutputStream().write(("GET /vivcam/" + t[2] + "/command/" + nameValue + " HTTP/1.1\r\nHost: "
                    + t[0] + ":" + t[1] + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = new BufferedInputStream(s.getInputStream());
            String h = line(in), body = null;
            while (h != null && (h = line(in)) != null && !h.isEmpty()) {
                // reply headers
            }
            if (h != null) body = line(in);
            log("command " + nameValue + " -> " + (body == null ? "(no reply)" : body));
            return body;
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String need(Map<String, String> opt, String key) {
        if (!opt.containsKey(key)) throw new IllegalArgumentException("missing --" + key);
        return opt.get(key);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    void log(String s) {
        System.out.println("[receiver] " + s);
    }
}
