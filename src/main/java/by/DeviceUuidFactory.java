/*
 * Reads the stored id once in the constructor and keeps the parsed UUID in a final field, so
 * getDeviceUuid never goes back to storage. The preferences file and the key inside it are both
 * named device_id.
 */
package by;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成 UUID 并存入 SharedPreferences（应用私有目录，卸载后清除），之后一直复用。
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            // A stored value that isn't UUID text makes fromString throw, so the constructor fails
            // instead of making a new id.
            uuid = UUID.fromString(id);
        } else {
            uuid = UUID.randomUUID();
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
