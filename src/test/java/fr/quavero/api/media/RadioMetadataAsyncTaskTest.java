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

/** L11 radio metadata: the ICY stream title of a local stream, split into artist and title. */
@RunWith(RobolectricTestRunner.class)
public class RadioMetadataAsyncTaskTest {

    @Test
    public void readsStreamTitleFromTheStream() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final StringBuilder request = new StringBuilder();
        Thread stream = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    request.append(line).append('\n');
                byte[] meta = "StreamTitle='The Band - First Song';".getBytes(StandardCharsets.US_ASCII);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nicy-metaint: 8\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[8]); // audio before the metadata block
                out.write(3); // block length, in 16-byte units
                out.write(meta);
                out.write(new byte[48 - meta.length + 8]);
                out.flush();
            } catch (Exception ignored) {
            }
        });
        stream.start();
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
        RadioItem radio = new RadioItem();
        radio.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/radio");
        RadioMetadata metadata;
        try {
            metadata = new RadioMetadataAsyncTask(RuntimeEnvironment.getApplication()).doInBackground(radio);
        } finally {
            server.close();
        }
        stream.join();
        assertTrue(request.toString().contains("Cache-Control: no-cache"));

        radio.setMetadatas(metadata);
        Parcel parcel = Parcel.obtain();
        radio.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RadioItem copy = RadioItem.CREATOR.createFromParcel(parcel);
        assertEquals("The Band", copy.getArtist());
        assertEquals("First Song", copy.getTitle());
    }
}
