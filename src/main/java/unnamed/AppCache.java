/*
 * Each key names a file in the cache dir, so save overwrites any earlier entry under that key.
 * load returns null for a file that is missing or cannot be read. getCurrent reads the "appinfo"
 * entry.
 */
package unnamed;

import com.selrevan.baby.BabyApplication;
import com.selrevan.baby.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象序列化到缓存目录下以 key 命名的文件
 */
public class AppCache {
    public static void save(String key, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            EventTracker.report(BabyApplication.appContext, e);
        }
    }

    public static Object load(String key) {
        final File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file written by an incompatible class throws an IOException
            // (InvalidClassException) and gets the same null answer as a missing file.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static AppInfo getCurrent() {
        // Any object other than an AppInfo stored under "appinfo" throws ClassCastException here.
        return (AppInfo) load("appinfo");
    }

    private static File file(String key) {
        return new File(BabyApplication.appContext.getCacheDir(), key);
    }
}
