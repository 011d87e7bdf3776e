/*
 * Stores video streams as files in a gnsvideocache folder under java.io.tmpdir, one file per key,
 * and reports the free space there.
 */
package jp.co.privonia.gnadsdk.internal.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 動画のディスクキャッシュ。java.io.tmpdir(Android ではアプリのキャッシュディレクトリ)の下に置く。
 */
public final class GNSCacheService {

    private GNSCacheService() {
    }

    private static File getCacheDir() {
        return new File(System.getProperty("java.io.tmpdir"), "gnsvideocache");
    }

    /**
     * キャッシュに使える容量(バイト)。キャッシュディレクトリの空き容量を返す。
     */
    public static long getCacheSize() {
        File dir = getCacheDir();
        dir.mkdirs();
        // This is the free space of the file system that holds the folder, not the size of what is
        // cached.
        return dir.getUsableSpace();
    }

    /**
     * Writes the stream to the file named by the key's hash, replacing an earlier copy, and closes
     * the stream. A failed write removes the partial file and returns false.
     */
    public static boolean putStream(String key, InputStream in) {
        File dir = getCacheDir();
        // Keys with the same hashCode share one file. Example: a hash of 255 gives the name ff,
        // and a hash of -1 gives ffffffff.
        File file = new File(dir, Integer.toHexString(key.hashCode()));
        OutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            // Opening the stream truncates any existing file, so a new write replaces the old
            // copy.
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // 閉じる時の失敗は無視する
            }
        }
    }
}
