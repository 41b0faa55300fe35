/*
 * Serves a small ICY radio stream from a loopback socket and checks what RadioMetadataAsyncTask
 * reads from it. The read helper sends one response with a single metadata block. It runs
 * doInBackground on the test thread, returns the parsed RadioMetadata and keeps the request
 * headers for the caller. The test checks the artist/title split, its survival through a RadioItem
 * parcel, and titles with apostrophes or accents.
 */
package fr.quavero.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import fr.quavero.api.QuaveroAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Radio metadata: the ICY stream title of a local stream, split into artist and title. */
@RunWith(RobolectricTestRunner.class)
public class RadioMetadataAsyncTaskTest {

    @Test
    public void readsStreamTitleFromTheStream() throws Exception {
        StringBuilder request = new StringBuilder();
        RadioItem radio = new RadioItem();
        radio.setMetadatas(read("StreamTitle='The Band - First Song';", request));
        assertTrue(request.toString().contains("Cache-Control: no-cache"));

        // Writing and reading back through a Parcel shows that RadioItem's CREATOR keeps the
        // artist and title taken from the metadata.
        Parcel parcel = Parcel.obtain();
        radio.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RadioItem copy = RadioItem.CREATOR.createFromParcel(parcel);
        assertEquals("The Band", copy.getArtist());
        assertEquals("First Song", copy.getTitle());

        // A title with apostrophes that fills its three blocks, with no zero padding.
        RadioMetadata full = read("StreamTitle='Guns N' Roses - Don't Cry Tonight';", new StringBuilder());
        assertEquals("Guns N' Roses", full.getArtist());
        assertEquals("Don't Cry Tonight", full.getTitle());

        // Accented text in UTF-8.
        RadioMetadata accented = read("StreamTitle='Zaz - Éblouie par la nuit';", new StringBuilder());
        assertEquals("Éblouie par la nuit", accented.getTitle());
    }

    /** Serves one ICY stream whose first metadata block holds meta, zero-padded to 48 bytes, and reads it. */
    private static RadioMetadata read(String meta, final StringBuilder request) throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final byte[] block = meta.getBytes(StandardCharsets.UTF_8);
        Thread stream = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    request.append(line).append('\n');
                OutputStream out = socket.getOutputStream();
                // icy-metaint: 8 means 8 bytes of audio come before each metadata block.
                out.write("HTTP/1.0 200 OK\r\nicy-metaint: 8\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[8]); // audio before the metadata block
                out.write(3); // block length, in 16-byte units
                out.write(block);
                // Zero padding fills the block to 48 bytes, then 8 more bytes of audio follow;
                // meta must fit in 48 UTF-8 bytes or the array size goes negative. For the first
                // title, 36 bytes of text leave 12 of padding, so 20 bytes are written here.
                out.write(new byte[48 - block.length + 8]);
                out.flush();
            } catch (Exception ignored) {
            }
        });
        stream.start();
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
        RadioItem radio = new RadioItem();
        radio.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/radio");
        try {
            return new RadioMetadataAsyncTask(RuntimeEnvironment.getApplication()).doInBackground(radio);
        } finally {
            // Closing the server and joining the thread happen even if the task throws, so neither
            // the socket nor the thread outlives the call.
            server.close();
            stream.join();
        }
    }
}
