/*
 * Turns an M3U playlist into VideoFiles, whether it comes from a file path, a content URI or a web
 * URL. getMedia has cachePlaylist copy the source into a fixed cache file, then parses that file
 * and maps each item to a VideoFile labelled "m3u playlist". The copy goes to a temp file that is
 * then renamed over the cache file, so a failed copy does not overwrite the previously cached
 * playlist. The context supplies the cache directory and the content resolver.
 */
package dkc.video.vcast.tasks.handlers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.m3u.M3UFile;
import dkc.video.vcast.tasks.handlers.m3u.M3UItem;
import dkc.video.vcast.tasks.handlers.m3u.M3UParser;
import dkc.video.vcast.utils.Files;
import dkc.video.vcast.utils.VideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class M3UPlaylistHandler implements StreamHandler
{
    private final Context context;

    public M3UPlaylistHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public ArrayList<VideoFile> getMedia(String url, String type, String title) throws IOException
    {
        ArrayList<VideoFile> res = new ArrayList<>();
        File playlistsCache = getCachedPlaylist(context);
        // Uri.parse on a bare path gives no scheme, which sends it to the file branch.
        boolean cached = cachePlaylist(context,Uri.parse(url),playlistsCache);
        // When caching fails, an empty list is returned even if an older cached file exists.
        if (cached)
        {
            M3UParser parser = new M3UParser();
            parser.parse(playlistsCache.getPath());
            M3UFile m3u = parser.getFile();
            if (m3u != null)
            {
                for (M3UItem m3i : m3u.getItems())
                {
                    // The group title becomes the subtitle and the logo URL becomes the thumbnail.
                    VideoFile vf = new VideoFile(m3i.getStreamUrl(),m3i.getType(),m3i.getTitle(),m3i.getGroupTitle(),m3i.getLogoUrl());
                    vf.setStudio("m3u playlist");
                    res.add(vf);
                }
            }
        }
        return res;
    }

    private static File getCachedPlaylist(Context context)
    {
        File cacheFolder = Files.getExternalCacheDir(context,"playlists");
        return new File(cacheFolder,"cached.m3u");
    }

    /**
     * Returns true only when the temp file is renamed onto cachedFile. A null uri, a missing local
     * file, an unopenable source or a copy error all return false.
     */
    public static boolean cachePlaylist(Context context, Uri uri, File cachedFile)
    {
        if (uri == null) {
            return false;
        }

        InputStream is = null;
        try {
            // An empty scheme or "file" means a local path, and "content" goes through the
            // resolver. Any other scheme, such as http or https, is fetched with a GET.
            if (!TextUtils.isEmpty(uri.getScheme()) && !"file".equalsIgnoreCase(uri.getScheme()))
            {
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    ContentResolver cr = context.getContentResolver();
                    // Asks for a persistable read grant so the URI stays readable later. A
                    // SecurityException, raised when the grant was not offered as persistable, is
                    // printed and the stream is still opened.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                        try {
                            cr.takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException se) {
                            se.printStackTrace();
                        }
                    }
                    is = cr.openInputStream(uri);
                } else
                {
                    OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .header("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")
                            .url(uri.toString())
                            .build();
                    Response response = client.newCall(request).execute();
                    // An error page is not a playlist, so the previous copy is kept.
                    if (response.isSuccessful())
                        is = response.body().byteStream();
                    else
                        response.close();
                }
            } else
            {
                File file = new File(uri.getPath());
                if (file.exists())
                    is = new FileInputStream(file);
            }
        } catch (Exception ex)
        {
            Timber.e(ex, "open source file");
        }
        try
        {
            if (is != null)
            {
                    // The directory is created on demand before the temp copy is written.
                    File cacheFolder = Files.getExternalCacheDir(context,"playlists");
                    if (!cacheFolder.exists())
                        cacheFolder.mkdirs();
                    File cachedTempFile = new File(cacheFolder,"temp.m3u");
                    Files.copyInputStreamToFile(is,cachedTempFile);
                    return cachedTempFile.renameTo(cachedFile);
            }
        } catch (IOException ex)
        {
            Timber.e(ex, "copy file");
        } finally
        {
            // Closing the input also releases an HTTP body stream, since it is the response's byte
            // stream.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex) {
                Timber.e(ex, "closing stream");
            }
        }
        return false;
    }
}
