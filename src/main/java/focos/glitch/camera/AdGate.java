package focos.glitch.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Decides whether a banner is requested: only online, since a banner can only load then.
public class AdGate {

    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
