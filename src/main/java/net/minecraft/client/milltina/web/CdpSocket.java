/*
 * The DevTools WebSocket to a browser on this machine (RFC 6455, client side). connect() opens
 * 127.0.0.1:port, sends the upgrade request for the path from DevToolsActivePort and checks the
 * accept key. send() writes one masked text frame and may be called from any thread. read()
 * returns the next whole text message, joining fragments and answering pings on the way, and null
 * once the browser closes the connection. close() may be called from any thread and makes a
 * blocked read() end.
 */
package net.minecraft.client.milltina.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

final class CdpSocket {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int CONNECT_TIMEOUT_MS = 2000;
    /** Large enough for a full-screen screencast frame, small enough to refuse garbage lengths. */
    private static final int MAX_MESSAGE = 64 << 20;

    private static final int CONTINUATION = 0x0;
    private static final int TEXT = 0x1;
    private static final int BINARY = 0x2;
    private static final int CLOSE = 0x8;
    private static final int PING = 0x9;
    private static final int PONG = 0xA;

    private final SecureRandom random = new SecureRandom();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile boolean closed;
    private boolean closeSent;
    /** Set once the upgrade succeeded; only then does close() send a close frame. */
    private volatile boolean upgraded;

    /** Opens the socket on {@code port} and upgrades it for {@code path}, such as /devtools/browser/ID. */
    void connect(int port, String path) throws IOException {
        Socket s = new Socket();
        socket = s;
        s.setTcpNoDelay(true);
        s.connect(new InetSocketAddress("127.0.0.1", port), CONNECT_TIMEOUT_MS);
        // The handshake must answer in time; after it, reads block for as long as the page is idle.
        s.setSoTimeout(10000);
        in = new BufferedInputStream(s.getInputStream(), 1 << 16);
        out = new BufferedOutputStream(s.getOutputStream(), 1 << 16);

        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.getEncoder().encodeToString(nonce);
        String request = "GET " + (path.startsWith("/") ? path : "/" + path) + " HTTP/1.1\r\n"
                + "Host: 127.0.0.1:" + port + "\r\n"
                + "Upgrade: websocket\r\n"
                + "Connection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + key + "\r\n"
                + "Sec-WebSocket-Version: 13\r\n\r\n";
        synchronized (this) {
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        String status = readLine();
        if (!status.startsWith("HTTP/1.1 101")) {
            throw new IOException("websocket upgrade refused: " + status);
        }
        String accept = null;
        for (String line = readLine(); line.length() > 0; line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals("sec-websocket-accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        if (!acceptFor(key).equals(accept)) {
            throw new IOException("websocket upgrade gave a wrong accept key");
        }
        s.setSoTimeout(0);
        upgraded = true;
    }

    /** Sends {@code message} as one text frame. */
    void send(String message) throws IOException {
        writeFrame(TEXT, message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The next text message, or null once the browser has closed the connection. Pings are
     * answered and pongs skipped; a binary message is returned decoded as UTF-8 like a text one.
     */
    String read() throws IOException {
        ByteArrayOutputStream message = null;
        while (true) {
            int first = in.read();
            if (first < 0) {
                if (message == null) {
                    return null;
                }
                throw new EOFException("connection ended inside a message");
            }
            boolean fin = (first & 0x80) != 0;
            int opcode = first & 0x0F;
            int second = readByte();
            long length = second & 0x7F;
            if (length == 126) {
                length = (readByte() << 8) | readByte();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | readByte();
                }
            }
            if (length < 0 || length > MAX_MESSAGE) {
                throw new IOException("websocket frame too long: " + length);
            }
            byte[] mask = null;
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
            }

            if (opcode == PING) {
                writeFrame(PONG, payload);
            } else if (opcode == CLOSE) {
                // Answers the close once, then reports the end of the stream.
                close();
                return null;
            } else if (opcode == TEXT || opcode == BINARY || opcode == CONTINUATION) {
                if (opcode != CONTINUATION) {
                    message = new ByteArrayOutputStream(Math.max(32, payload.length));
                } else if (message == null) {
                    throw new IOException("websocket continuation without a message");
                }
                if (message.size() + (long) payload.length > MAX_MESSAGE) {
                    throw new IOException("websocket message too long");
                }
                message.write(payload, 0, payload.length);
                if (fin) {
                    return new String(message.toByteArray(), StandardCharsets.UTF_8);
                }
            } else if (opcode != PONG) {
                throw new IOException("unknown websocket opcode " + opcode);
            }
        }
    }

    /** Sends a close frame when the socket is still open, then closes it; never throws. */
    void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (upgraded) {
            try {
                writeFrame(CLOSE, new byte[] {0x03, (byte) 0xE8});
            } catch (IOException ignored) {
                // The peer is gone already; the socket is closed below either way.
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Writes one final, masked frame; a client must mask everything it sends. */
    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        if (opcode == CLOSE) {
            if (closeSent) {
                return;
            }
            closeSent = true;
        } else if (closed) {
            throw new IOException("socket closed");
        }
        out.write(0x80 | opcode);
        int length = payload.length;
        if (length < 126) {
            out.write(0x80 | length);
        } else if (length <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) length >>> shift));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask);
        byte[] masked = new byte[length];
        for (int i = 0; i < length; i++) {
            masked[i] = (byte) (payload[i] ^ mask[i & 3]);
        }
        out.write(masked);
        out.flush();
    }

    private int readByte() throws IOException {
        int value = in.read();
        if (value < 0) {
            throw new EOFException("connection ended inside a frame");
        }
        return value;
    }

    private void readFully(byte[] into) throws IOException {
        int done = 0;
        while (done < into.length) {
            int count = in.read(into, done, into.length - done);
            if (count < 0) {
                throw new EOFException("connection ended inside a frame");
            }
            done += count;
        }
    }

    /** One CRLF-ended header line of the upgrade answer, without the line end. */
    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        while (true) {
            int value = readByte();
            if (value == '\n') {
                int end = line.length();
                return end > 0 && line.charAt(end - 1) == '\r' ? line.substring(0, end - 1) : line.toString();
            }
            if (line.length() > 8192) {
                throw new IOException("websocket upgrade answer too long");
            }
            line.append((char) value);
        }
    }

    private static String acceptFor(String key) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException cantHappen) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(cantHappen);
        }
    }
}
