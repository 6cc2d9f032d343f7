/*
 * Holds a long-lived HTTP GET to the URI open on a pool thread and feeds the response body to the
 * parser, reconnecting after errors with a growing delay. startReceiver sets alive and queues
 * receive unless a loop is already running. Each pass of receive runs receiveLoop, which opens a
 * fresh request and reads notifications until the stream fails or ends. stopReceiver clears alive
 * and aborts the current request, so a blocked read throws and the loop exits at its next check.
 * alive, running and request are shared between the caller and loop threads, with start, stop and
 * keepReceiving synchronized on the receiver.
 */
package dk.tallazo.android.pnservice;

import dk.tallazo.android.core.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class opens a connection to the push notification service and sends
 * notifications to a listener. The reader will restart itself if there are any
 * errors.
 */
public class PushNotificationReceiver {

    private static final String LOG_TAG = PushNotificationReceiver.class.getSimpleName();

    protected final URI uri;
    protected final PushNotificationParser parser;
    /**
     * Shared with the parser: while the receive loop holds one thread, parsing tasks run one at a
     * time on the other.
     */
    protected final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Current backoff delay in milliseconds, set back to zero when receive starts.
     */
    protected long timeToWait;
    protected long connectionStartTime;
    protected volatile boolean alive = false;
    /**
     * True from the start of a receive loop until it has seen alive cleared, so that a start while
     * one is queued or still reading lets that loop go on instead of adding a second.
     */
    protected boolean running = false;
    /** The request being read, aborted by stopReceiver so that a blocked read ends at once. */
    protected volatile HttpGet request;

    public PushNotificationReceiver(final IPushNotificationListener listener, final String uriStr) {
        this.uri = URI.create(uriStr);
        this.parser = new PushNotificationParser(executor, listener);
    }

    public synchronized void startReceiver() {
        alive = true;
        // A loop still going will see alive set at its next keepReceiving, so no second loop is
        // queued.
        if (running) {
            return;
        }
        running = true;
        Runnable receiverTask = new Runnable() {
            @Override
            public void run() {
                runReceiver();
            }
        };
        executor.execute(receiverTask);
    }

    protected void runReceiver() {
        receive();
    }

    public synchronized void stopReceiver() {
        alive = false;
        if (request != null) {
            // Makes a blocked read in receiveLoop fail at once instead of waiting for the next
            // notification.
            request.abort();
        }
    }

    /** Ends the loop together with running, so that a start never counts on a loop that has left. */
    protected synchronized boolean keepReceiving() {
        running = alive;
        return running;
    }

    public synchronized boolean isAlive() {
        return alive;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        alive = false;
        executor.shutdown();
    }

    protected void receive() {
        // Exponential backoff
        timeToWait = 0;

        // Controlled only from the outside!!
        while (keepReceiving()) {
            // Start of this connection attempt, used to judge how long it lasted.
            connectionStartTime = System.currentTimeMillis();
            try {
                receiveLoop();
            } catch (Exception e) {
                // This also catches the failure caused by an abort from stopReceiver; it is
                // logged, and a short-lived connection still sleeps before the loop checks alive.
                handleReceiveException(e);
            }
        }
        LogWrapper.i(LOG_TAG, "APN Receiver exited");
    }

    protected void handleReceiveException(Exception e) {
        long timeAlive = System.currentTimeMillis() - connectionStartTime;

        String timeAliveStr = timeAlive / 1000 + " seconds";

        LogWrapper.e(LOG_TAG, "An error in the receiver occurred, attempting restart. Time spent alive: " + timeAliveStr, e);

        // For example, connections that fail after 200 ms wait 1, 2, 4 and then 8 seconds before
        // each retry; one that lasted 5 seconds resets the delay and retries at once.
        if (timeAlive > 1000) {
            // The receiver has been working for at least a second, so the
            // network connection must be good.
            timeToWait = 0;
        } else {
            // Backoff if the connection was lost immediately
            timeToWait = timeToWait == 0 ? 1000 : timeToWait * 2;

            LogWrapper.i(LOG_TAG, "Waiting for " + timeToWait / 1000 + " seconds");

            try {
                Thread.sleep(timeToWait);
            } catch (Exception e1) {
                // Interruption is ignored
            }
        }
    }

    protected void receiveLoop() throws IOException, UnsupportedEncodingException, ClientProtocolException {
        LogWrapper.d(LOG_TAG, "Receiver (re)started");

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(uri);
        // Published before execute so that stopReceiver can abort the request while it is
        // connecting or reading.
        request = getRequest;
        HttpResponse response = client.execute(getRequest);
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();

        try {
            parseNotifications(is);
        } finally {
            // Runs whether parsing ended by an exception or because alive turned false.
            closeStream(is);
        }
    }

    /**
     * Writes a bare GET request line with keep-alive and a blank line, reads the status line and
     * the headers up to the first empty line, and returns the stream positioned at the body.
     */
    protected InputStream sendRequest(final Socket socket, final URI uri) throws IOException, UnsupportedEncodingException {

        final String requestLine = "GET " + uri.toASCIIString() + " HTTP/1.1\r\n" + "Connection: keep-alive\r\n" + "\r\n";

        final OutputStream out = socket.getOutputStream();
        out.write(requestLine.getBytes("US-ASCII"));
        out.flush();

        final InputStream is = socket.getInputStream();

        final String statusLine = readLine(is, "US-ASCII");

        LogWrapper.d(LOG_TAG, "Status line: " + statusLine);

        String headerLine;

        // Read until empty line
        while (!isEmpty((headerLine = readLine(is, "US-ASCII")))) {
            LogWrapper.d(LOG_TAG, "Header line: " + headerLine);
        }

        return is;
    }

    public boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Returns null at end of stream when no byte was read; otherwise decodes the line without its
     * line ending.
     */
    public static String readLine(final InputStream inputStream, final String charset) throws IOException {
        final byte[] rawdata = readRawLine(inputStream);
        final String s;
        if (rawdata == null) {
            s = null;
        } else {
            final int len = rawdata.length;
            final int offset = stripTrailingCRLF(rawdata, len);
            s = toString(rawdata, 0, len - offset, charset);
        }
        return s;
    }

    protected static String toString(final byte[] data, final int offset, final int len, final String charset) {
        String s;
        try {
            s = new String(data, offset, len, charset);
        } catch (final UnsupportedEncodingException e) {
            s = new String(data, 0, len - offset);
        }
        return s;
    }

    /**
     * Counts the line-ending bytes to drop: "OK\r\n" gives 2, "OK\n" gives 1 and "OK" gives 0; a
     * lone trailing "\r" is kept.
     */
    protected static int stripTrailingCRLF(final byte[] rawdata, final int len) {
        int offset = 0;
        if (len > 0 && rawdata[len - 1] == '\n') {
            offset++;
            if (len > 1 && rawdata[len - 2] == '\r') {
                offset++;
            }
        }
        return offset;
    }

    /**
     * Reads one byte at a time up to and including '\n', or up to end of stream, so a final line
     * without a newline is still returned.
     */
    public static byte[] readRawLine(final InputStream inputStream) throws IOException {
        int ch;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream(256);

        do {
            ch = inputStream.read();
            if (ch >= 0) {
                buf.write(ch);
            }
        } while (ch >= 0 && ch != '\n');

        final byte[] data = buf.size() == 0 ? null : buf.toByteArray();
        return data;
    }

    protected Socket socketConnect(final URI uri) throws UnknownHostException, IOException {
        final String host = uri.getHost();
        int port = uri.getPort();

        // getPort returns -1 when the URI has no port, so the scheme decides: 443 for https and 80
        // for anything else.
        if (port < 0) {
            port = getDefaultPort(uri);
        }
        final Socket socket = new Socket(host, port);
        return socket;
    }

    protected int getDefaultPort(final URI uri) {
        final String scheme = uri.getScheme();
        final boolean isSecure = "https".equals(scheme);
        return isSecure ? 443 : 80;
    }

    protected void closeStream(final InputStream is) {
        try {
            is.close();
        } catch (final IOException e) {
            LogWrapper.w(LOG_TAG, "Failed to close receiver stream", e);
        }
    }

    protected void parseNotifications(final InputStream is) throws IOException {
        // Each notification is three readUTF strings; the end of the body throws EOFException,
        // which receive treats as an error before reconnecting.
        final DataInputStream dataStream = new DataInputStream(is);
        LogWrapper.d(LOG_TAG, "Response stream obtained");

        // alive is checked between notifications; a stop also aborts the request, which ends a
        // blocked read.
        while (alive) {
            parser.processNotification(dataStream);
        }
    }

}
