/*
 * Gets the current time from an NTP server over UDP and hands the result to a listener on the
 * Android main thread. fetchTimeAsync creates a loader on a worker thread and calls requestTime,
 * which sends one 48-byte request, reads the reply into the same buffer and stores the estimated
 * server time in clockOffset. That time is then formatted with the shared DATE_FORMAT and parsed
 * back into a Date. Failures reach the listener with null text and date, 0 and the exception.
 */
package ai.chat.open.chatbot.assistant.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RemoteConfigLoader {

    public interface NtpListener {
        void onTimeResult(String timeText, Date date, long currentTimeMillis, Exception error);
    }
    /**
     * Shared by every call; fetchTimeAsync resets its time zone to the device default before each
     * use.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * Holds the estimated server time in epoch milliseconds, not a difference between clocks; it
     * stays 0 until requestTime succeeds.
     */
    private long clockOffset;

    private NtpListener listener;

    RemoteConfigLoader(NtpListener listener) {

        this.listener = listener;
    }

    public static void fetchTimeAsync(final String host, NtpListener listener) {
        new Thread(() -> {
            RemoteConfigLoader client = new RemoteConfigLoader(listener);
            String timeServer = (host == null) ? "time.windows.com" : host;
            // If this returns false, requestTime has already posted the error, so nothing more is
            // posted here.
            if (client.requestTime(timeServer, 5000)) {
                long d = client.getClockOffset();
                SimpleDateFormat dateFormat = DATE_FORMAT;
                dateFormat.setTimeZone(TimeZone.getDefault());
                String text = dateFormat.format(d);
                try {
                    // The pattern has no milliseconds, so the parsed Date is cut to whole seconds,
                    // while d keeps the full value.
                    Date date = dateFormat.parse(text);
                    new Handler(Looper.getMainLooper()).post(() -> listener.onTimeResult(text, date, d, null));
                }
                catch (ParseException error) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onTimeResult(null, null, 0, error));
                }
            }
        }).start();
    }

    /**
     * Does the socket connection to the NTP server and reads out the result.
     */
    public boolean requestTime(String ntpServerHost, int timeOutInMillis) {

        DatagramSocket socket = null;
        long now;
        long timeReceived;
        long timeSent;
        long originateTime;
        long receiveTimestamp;
        long transmitTime;

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeOutInMillis);
            InetAddress address = InetAddress.getByName(ntpServerHost);

            // The request and the reply share this buffer.
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // Sets leap indicator 0, version 3 and mode 3 (client) in the NTP header byte.
            buffer[0] = 0x1b;

            timeSent = System.currentTimeMillis();
            long timeElapsedRealtime = SystemClock.elapsedRealtime();

            writeTimestamp(buffer, 40, timeSent);

            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);

            socket.receive(response);

            // Adds the monotonic elapsed time to timeSent, so a wall-clock change during the
            // exchange does not skew the receive time.
            timeReceived = timeSent + (SystemClock.elapsedRealtime() - timeElapsedRealtime);
            originateTime = readTimestamp(buffer, 24);
            receiveTimestamp = readTimestamp(buffer, 32);
            transmitTime = readTimestamp(buffer, 40);
            // Adds the mean of the two one-way offsets to the receive time: with originate 1000,
            // server receive 1500, server transmit 1510 and local receive 1100, ((500) + (410)) /
            // 2 = 455, giving 1555.
            now = timeReceived + ((receiveTimestamp - originateTime) + (transmitTime - timeReceived)) / 2;
            clockOffset = now;
            return true;
        } catch (final Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeResult(null, null, 0, e);
                }
            });
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return false;
    }

    private long readTimestamp(byte[] buffer, int offset) {

        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        // Moves seconds from the NTP epoch (1900) to the Unix epoch (1970). A fraction of
        // 0x80000000 gives 500 ms.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Read 4 bytes big-endian from the buffer from the given offset.
     */
    private long readUnsignedInt(byte[] buffer, int offset) {
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];

        // Turns a negative signed byte back into 0–255: -1 (0xFF) becomes 127 + 128 = 255.
        b0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
        b1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
        b2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
        b3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;

        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
    }

    /**
     * Writes system time (milliseconds since January 1, 1970)
     * as an NTP time stamp at the given offset in the[] buffer
     *
     * @param time the system time (milliseconds since January 1, 1970)
     * */
    private void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += 2208988800L;

        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // Scales milliseconds to a 32-bit fraction of a second: 500 ms gives 0x80000000, written
        // as 0x80, 0x00, 0x00.
        long fraction = milliseconds * 0x100000000L / 1000L;

        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // The lowest fraction byte gets a random value instead of the low bits of fraction.
        buffer[offset] = (byte)(Math.random() * 255.0D);
    }

    public long getClockOffset() {
        return clockOffset;
    }
}
