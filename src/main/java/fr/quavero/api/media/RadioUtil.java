package fr.quavero.api.media;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.utils.NetworkUtils;

import java.util.ArrayList;

public class RadioUtil extends AudioUtil {

    static {
        QuaveroAPI.validate();
    }

    public static void startRadio(Context context, RadioItem radioItem) {
        startRadio(context, radioItem, null);
    }

    /**
     * Sends the item and its playlist (may be null) to AudioPlayerService with the SET action. When
     * offline, only the offline toast is shown.
     */
    public static void startRadio(Context context, RadioItem audioItem, ArrayList<RadioItem> playlist) {
        if (NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, AudioPlayerService.class);
            intent.setAction("fr.quavero.api.media.AudioPlayerService.SET");
            // RadioItem is both Parcelable and Serializable. The cast picks one putExtra overload,
            // since the call would otherwise be ambiguous.
            intent.putExtra("audioItem", (Parcelable) audioItem);
            intent.putParcelableArrayListExtra("audioPlaylist", playlist);
            context.startService(intent);
        } else {
            showOfflineToast(context);
        }
    }
}
