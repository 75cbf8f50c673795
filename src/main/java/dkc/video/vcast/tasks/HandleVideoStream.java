/*
 * Resolves a VideoFile's final playable URL lazily inside an RxJava Single. HLS files typed
 * application/vnd.apple.mpegurl go to HLSStreamHandler.getLatestUrl. Any other file has its URL
 * replaced by HttpUtils' redirect target and is returned as the same object.
 */
package dkc.video.vcast.tasks;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.HLSStreamHandler;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class HandleVideoStream {

    public Single<VideoFile> handleStream(final VideoFile videoFile){
        return Single.fromCallable(new Callable<VideoFile>() {

            @Override
            public VideoFile call() throws Exception {
                return handleStreamInternal(videoFile);
            }
        });
    }

    private VideoFile handleStreamInternal(final VideoFile file) {
        VideoFile result;
        // A null file gives a null result.
        if (file != null) {
            if (!TextUtils.isEmpty(file.getMimeType()) && file.getMimeType().equals(
                    "application/vnd.apple.mpegurl")) {
                result = HLSStreamHandler.getLatestUrl(file);
            } else {
                file.setUrl(HttpUtils.getRedirectUrl(file.getUrl()));
                result = file;
            }
        }
        else result = null;

        return result;
    }

}
