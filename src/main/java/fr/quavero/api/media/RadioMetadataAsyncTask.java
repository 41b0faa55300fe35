/*
 * Fetches the current song of a radio stream in the background. It opens the item's URL with the
 * Icy-MetaData request header, skips the audio up to the first metadata block and turns that block
 * into a RadioMetadata. doInBackground takes the block interval from the icy-metaint response
 * header, or from header text read off the body when the parsed headers lack it, reads one block
 * and hands its text to parseMetadata. The result is null when no item is given, the URL is empty,
 * the device is offline, no interval is found, any step throws, or no usable stream title is
 * present.
 */
package fr.quavero.api.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioMetadataAsyncTask extends AsyncTask<RadioItem, Void, RadioMetadata> {

    static {
        QuaveroAPI.validate();
    }

    private static final String STREAM_TITLE = "StreamTitle";

    /**
     * Fallback key, read only when the StreamTitle value is missing or blank.
     */
    private static final String STREAM_TITLE_REPLAY = "StreamTitleReplay";

    private Context mContext;

    public RadioMetadataAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected RadioMetadata doInBackground(RadioItem... params) {

        RadioMetadata metadata = null;
        // Only the first item is used; any others are ignored.
        if (params != null && params.length > 0) {
            RadioItem radio = params[0];
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            String url = radio.getUrl();
            if (!TextUtils.isEmpty(url) && NetworkUtils.isConnected(mContext)) {
                try {
                    httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
                    httpURLConnection.setRequestProperty("Pragma", "no-cache");
                    // Asks the server to interleave metadata blocks with the audio; ICY servers
                    // answer without an icy-metaint interval when it is absent.
                    httpURLConnection.setRequestProperty("Icy-MetaData", "1");
                    httpURLConnection.setRequestProperty("Connection", "close");
                    httpURLConnection.setRequestProperty("Accept", null);
                    httpURLConnection.setConnectTimeout(6000);
                    httpURLConnection.setReadTimeout(6000);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.connect();
                    Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
                    inputStream = httpURLConnection.getInputStream();

                    int metaDataOffset = 0;

                    // When the parsed headers lack icy-metaint, the header block is looked for at
                    // the start of the body. Bytes are read one at a time as chars until a blank
                    // line (CRLF CRLF) ends it or more than 200 bytes have been read.
                    if (!headers.containsKey("icy-metaint")) {
                        int bytesRead = 0;
                        int byteRead;
                        StringBuffer strHeaders = new StringBuffer();
                        char c;
                        while ((byteRead = inputStream.read()) != -1) {
                            bytesRead++;
                            c = (char) byteRead;

                            strHeaders.append(c);
                            if ((strHeaders.length() > 5 && (strHeaders.substring((strHeaders.length() - 4), strHeaders.length()).equals("\r\n\r\n"))) || bytesRead > 200) {
                                break;
                            }
                        }
                        // Match headers for metadata break offset:
                        Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                        Matcher m = p.matcher(strHeaders.toString());
                        if (m.find()) {
                            // A non-numeric value throws here, and the catch below leaves the
                            // result null.
                            metaDataOffset = Integer.parseInt(m.group(2));
                        }

                    } else {
                        metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
                    }

                    // Zero means no interval was found, so nothing more is read and null is
                    // returned.
                    if (metaDataOffset != 0) {
                        int count = 0;
                        // Equal to 255 × 16. It only serves until the length byte is read, and it
                        // keeps the end test below from firing before then.
                        int metaDataLength = 4080; // 4080 is the max length
                        // Stream until end of metadata
                        ByteArrayOutputStream metaData = new ByteArrayOutputStream();
                        int dataValue;
                        // count numbers the bytes read after the headers. With an interval of
                        // 16000, bytes 1 to 16000 are audio and byte 16001 gives the length, e.g.
                        // 2 gives 32 bytes. Bytes 16002 to 16033 are kept, and the loop stops
                        // after byte 16033 because 16033 > 16000 + 32. A length byte of 0 stops it
                        // at byte 16001 with nothing kept.
                        while ((dataValue = inputStream.read()) != -1) {
                            count++;

                            // Metadata length byte, in blocks of 16 bytes
                            if (count == metaDataOffset + 1) {
                                metaDataLength = dataValue * 16;
                            }

                            boolean inData = false;
                            if ((count > metaDataOffset + 1) && (count <= (metaDataOffset + 1 + metaDataLength))) {
                                inData = true;
                            } else {
                                inData = false;
                            }
                            if (inData) {
                                // Zero bytes, which pad the block, are dropped so they never reach
                                // the text.
                                if (dataValue != 0) {
                                    metaData.write(dataValue);
                                }
                            }

                            if (count > (metaDataOffset + metaDataLength)) {
                                break;
                            }

                        }
                        // If the stream ends early, only the bytes collected so far are decoded.
                        byte[] bytes = metaData.toByteArray();
                        String text;
                        try {
                            // Stations send UTF-8 text. Text that is not valid UTF-8 is read one
                            // byte to a char, as Latin-1.
                            text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
                        } catch (CharacterCodingException e) {
                            text = new String(bytes, "ISO-8859-1");
                        }
                        return parseMetadata(text);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the metadata InputStream
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // Disconnect the HttpURLConnection
                    if (httpURLConnection != null) {
                        try {
                            httpURLConnection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        // Still null here, because every successful path returns from inside the try.
        return metadata;
    }

    /**
     * Splits the text at ';' and keeps each part that is wholly key='value' with a letters-only
     * key; a later duplicate key replaces an earlier one. Example: StreamTitle='Artist -
     * Song';StreamUrl=''; maps StreamTitle to 'Artist - Song' and StreamUrl to the empty string.
     */
    private RadioMetadata parseMetadata(String metadataString) {

        RadioMetadata metadata = null;

        Map<String, String> metadataMap = new HashMap<String, String>();

        String[] metaParts = metadataString.split(";");

        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

        Matcher m;
        String streamTitle;

        for (int i = 0; i < metaParts.length; i++) {

            m = p.matcher(metaParts[i]);

            if (m.find()) {

                metadataMap.put(m.group(1), m.group(2));

            }
        }
        streamTitle = metadataMap.get(STREAM_TITLE);
        if (streamTitle == null || streamTitle.trim().equals("")) {
            streamTitle = metadataMap.get(STREAM_TITLE_REPLAY);
        }

        if (streamTitle != null && !streamTitle.trim().equals("")) {
            metadata = new RadioMetadata(streamTitle);

            // Splits at the first dash: 'A - B - C' gives artist 'A' and title 'B - C'. A title
            // with no dash becomes the artist, with an empty title.
            if (streamTitle.indexOf("-") != -1) {

                metadata.setArtist(streamTitle.substring(0, streamTitle.indexOf("-")).trim());

                metadata.setTitle(streamTitle.substring(streamTitle.indexOf("-") + 1).trim());

            } else {
                metadata.setArtist(streamTitle.trim());
                metadata.setTitle("");
            }


        }
        return metadata;
    }

}
