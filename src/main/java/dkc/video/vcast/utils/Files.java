package dkc.video.vcast.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {

    /**
     * The folder inside the external cache, or inside the internal cache when there is no
     * external storage. It is not created here.
     */
    public static File getExternalCacheDir(Context context, String folder) {
        File cache = context.getExternalCacheDir();
        if (cache == null)
            cache = context.getCacheDir();
        return new File(cache, folder);
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            out.close();
        }
    }
}
