/*
 * Built with a port, protocol and password, the board binds its listener in start, after which
 * getPort reports the real port; before start it is -1. Each accepted connection runs on its own
 * daemon thread, which reads one request, passes the command text to createResponse, writes the
 * single reply and closes the socket. The pin arrays, firmware text and request counters are
 * shared by those threads and by a test's setters and getters, so the accessors and createResponse
 * lock the instance. stop closes the listener, which ends the accept loop, and closes any client
 * sockets still open.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a WiFi microcontroller board running the command firmware, which cannot be had
 * here. It listens on 127.0.0.1 only and answers the "!Xnn=value$" frames sent by ClassServerWeb:
 * protocol 0 as a tiny HTTP server (GET /password!frames$), protocol 100 as raw TCP
 * (password!frames$, answer, close). Replies follow ClassServerEmulator.createServerResponse.
 */
public class BoardStandIn {

    public static final int PROTOCOL_HTTP = 0;
    public static final int PROTOCOL_TCP = 100;
    public static final int PINS = 100;
    static final int READ_TIMEOUT_MS = 5000;
    static final int TCP_SILENCE_MS = 50;

    private final int requestedPort;
    private final int protocol;
    private final String password;
    private String firmware = "1.0 board stand-in";

    private final int[] digital = new int[PINS];
    private final int[] analog = new int[PINS];
    private final double[] vMemory = new double[PINS];
    private final int[] dMemory = new int[PINS];
    private final String[] text = new String[PINS];

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile String lastRequest = "";
    private volatile int requestCount = 0;

    public BoardStandIn(int port, int protocol, String password) {
        this.requestedPort = port;
        this.protocol = protocol;
        this.password = password == null ? "" : password;
        for (int i = 0; i < PINS; i++) text[i] = "";
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) return;
        serverSocket = new ServerSocket(requestedPort, 10, InetAddress.getLoopbackAddress());
        final ServerSocket ss = serverSocket;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        clients.add(s);
                        Thread t = new Thread(new Runnable() {
                            public void run() { handle(s); }
                        }, "board-standin-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "board-standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized void stop() {
        try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) { }
        serverSocket = null;
        synchronized (clients) {
            for (Socket s : clients) try { s.close(); } catch (IOException ignored) { }
            clients.clear();
        }
    }

    /** The bound port (useful when constructed with port 0), or -1 when not started. */
    public synchronized int getPort() { return serverSocket == null ? -1 : serverSocket.getLocalPort(); }

    public int getProtocol() { return protocol; }

    /** Raw command text (password and frames) of the last request received. */
    public String getLastRequest() { return lastRequest; }

    public int getRequestCount() { return requestCount; }

    public synchronized void setFirmware(String fw) { firmware = fw; }

    public synchronized int getDigital(int pin) { return digital[pin]; }
    public synchronized void setDigital(int pin, int value) { digital[pin] = value; }
    public synchronized int getAnalog(int pin) { return analog[pin]; }
    public synchronized void setAnalog(int pin, int value) { analog[pin] = value; }
    public synchronized double getV(int pin) { return vMemory[pin]; }
    public synchronized void setV(int pin, double value) { vMemory[pin] = value; }
    public synchronized int getD(int pin) { return dMemory[pin]; }
    public synchronized void setD(int pin, int value) { dMemory[pin] = value; }
    public synchronized String getText(int pin) { return text[pin]; }
    public synchronized void setText(int pin, String value) { text[pin] = value == null ? "" : value; }

    private void handle(Socket s) {
        try {
            s.setSoTimeout(protocol == PROTOCOL_TCP ? TCP_SILENCE_MS : READ_TIMEOUT_MS);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (protocol == PROTOCOL_TCP) {
                String reply = createResponse(readTcpCommand(in)) + "\n";
                out.write(reply.getBytes(StandardCharsets.UTF_8));
            } else {
                String line = readHttpRequestHead(in);
                int first = line.indexOf(' '), last = line.lastIndexOf(' ');
                byte[] body;
                String status;
                if (line.startsWith("GET ") && last > first && line.charAt(first + 1) == '/') {
                    String target = line.substring(first + 2, last);
                    int end = target.lastIndexOf('$');
                    body = (createResponse(end >= 0 ? target.substring(0, end + 1) : target) + "\n").getBytes(StandardCharsets.UTF_8);
                    status = "200 OK";
                } else {
                    body = "!E00=6$\n".getBytes(StandardCharsets.UTF_8);
                    status = "400 Bad Request";
                }
                String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            }
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try { s.close(); } catch (IOException ignored) { }
            clients.remove(s);
        }
    }

    /** Reads until the data ends with '$' and the line stays silent, or the overall timeout. */
    private String readTcpCommand(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        long deadline = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            try {
                int n = in.read(b);
                if (n < 0) break;
                buf.write(b, 0, n);
            } catch (SocketTimeoutException e) {
                String sofar = buf.toString("ISO-8859-1");
                if (sofar.endsWith("$")) break;
            }
        }
        return buf.toString("ISO-8859-1");
    }

    /** Returns the request line and skips the headers (a GET carries no body). */
    private String readHttpRequestHead(InputStream in) throws IOException {
        String requestLine = null;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 65536; i++) {
            int c = in.read();
            if (c < 0) break;
            if (c == '\r') continue;
            if (c != '\n') { line.append((char) c); continue; }
            if (requestLine == null) requestLine = line.toString();
            else if (line.length() == 0) break;
            line.setLength(0);
        }
        return requestLine == null ? line.toString() : requestLine;
    }

    /** Password check, then one answer frame per request frame, all on one line. */
    public synchronized String createResponse(String data) {
        lastRequest = data;
        requestCount++;
        int end = data.lastIndexOf('$');
        if (end <= 5) return error(4);
        data = data.substring(0, end + 1);
        int passIndex = data.indexOf('!');
        String pass = passIndex > 0 ? data.substring(0, passIndex) : "";
        if (password.length() > 0 && !pass.equals(password)) return error(5);
        StringBuilder response = new StringBuilder();
        int start;
        while ((start = data.indexOf('!')) >= 0) {
            end = data.indexOf('$', start);
            if (end < 0) break;
            if (end - start <= 5) response.append(error(4));
            else response.append(executeFrame(data.substring(start + 1, end)));
            data = data.substring(end + 1);
        }
        return response.toString();
    }

    private String executeFrame(String frame) {
        char type = frame.charAt(0);
        if ("IQOAVDTC".indexOf(type) < 0) return error(3);
        int eq = frame.indexOf('=');
        int pin;
        try {
            pin = Integer.parseInt(frame.substring(1, eq));
        } catch (RuntimeException e) {
            return error(1);
        }
        if (pin < 0 || pin >= PINS) return error(1);
        String value = frame.substring(eq + 1);
        boolean query = value.equals("?");
        double number = 0;
        if (!query && type != 'T' && type != 'C' && type != 'I' && type != 'A') {
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return error(2);
            }
        }
        String prefix = "!" + type + (pin < 10 ? "0" : "") + pin + "=";
        switch (type) {
            case 'I':
                return "!Q" + prefix.substring(2) + digital[pin] + "$";
            case 'Q':
                if (!query) {
                    if (number != 0 && number != 1) return error(2);
                    digital[pin] = (int) number;
                }
                return prefix + digital[pin] + "$";
            case 'O':
                if (!query) digital[pin] = (int) number;
                return prefix + digital[pin] + "$";
            case 'A':
                return prefix + analog[pin] + "$";
            case 'V':
                if (!query) vMemory[pin] = number;
                return prefix + formatDouble(vMemory[pin]) + "$";
            case 'D':
                if (!query) dMemory[pin] = (int) number;
                return prefix + dMemory[pin] + "$";
            case 'T':
                if (!query) {
                    try {
                        text[pin] = URLDecoder.decode(value, "UTF-8");
                    } catch (Exception e) {
                        text[pin] = value;
                    }
                }
                try {
                    return prefix + URLEncoder.encode(text[pin], "UTF-8") + "$";
                } catch (java.io.UnsupportedEncodingException e) {
                    return error(7);
                }
            default:
                return prefix + firmware + "$";
        }
    }

    private static String formatDouble(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return "0";
        String s = BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    private static String error(int code) { return "!E00=" + code + "$"; }

    /** Usage: java -cp target/classes standin.BoardStandIn PORT PROTOCOL(0|100) [PASSWORD] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int protocol = args.length > 1 ? Integer.parseInt(args[1]) : PROTOCOL_HTTP;
        BoardStandIn board = new BoardStandIn(port, protocol, args.length > 2 ? args[2] : "");
        board.start();
        System.out.println("Board stand-in on 127.0.0.1:" + board.getPort() + " protocol " + protocol);
        board.acceptThread.join();
    }
}
