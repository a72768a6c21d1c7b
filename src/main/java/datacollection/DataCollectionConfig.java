/*
 * Decides whether data collection starts enabled for one set of Firebase options. A value stored
 * in the prefs file named after those options wins. Otherwise the manifest meta-data key of the
 * same name is used. The result is true when neither is set or the package lookup fails. The
 * publisher is only stored here.
 */
package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

public class DataCollectionConfig {
    public final SharedPreferences prefs;
    public final Publisher dependency;
    public final Context context;
    public boolean dataCollectionEnabled;

    public DataCollectionConfig(Context context, String firebaseOptions, Publisher dependency) {
        // From API 24 the prefs are opened through the device-protected storage context.
        if (Build.VERSION.SDK_INT >= 24) {
            context = ContextCompat.createDeviceProtectedStorageContext(context);
        }

        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the file name includes firebaseOptions, so each set of
        // options has its own file.
        this.prefs = context.getSharedPreferences("com.google.firebase.common.prefs:" + firebaseOptions, 0);
        this.dependency = dependency;

        boolean enabled;
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            // The default is never used because contains was checked first.
            enabled = this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                ApplicationInfo info = null;
                PackageManager manager = this.context.getPackageManager();

                // 128 is PackageManager.GET_META_DATA; without it, info.metaData would not be
                // filled in.
                if (manager != null) info = manager.getApplicationInfo(this.context.getPackageName(), 128);
                if (info != null && info.metaData != null && info.metaData.containsKey("firebase_data_collection_default_enabled")) {
                    enabled = info.metaData.getBoolean("firebase_data_collection_default_enabled");
                } else enabled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
                enabled = true;
            }
        }
        this.dataCollectionEnabled = enabled;
    }
}
