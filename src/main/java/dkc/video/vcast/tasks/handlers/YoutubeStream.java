/*
 * Resolves a YouTube link to a progressive stream with metadata. getMediaItem pulls the
 * 11-character id from the link, and getVideoInfoById fetches its snippet from the YouTube Data
 * API. It then calls getYouTubeUrl, which parses the get_video_info query string and picks format
 * 38 or the nearest lower format listed in YouTubeFMTQuality. The snippet's title, description,
 * channel and thumbnails are joined with the chosen URL, mime type and quality, and live
 * broadcasts yield null.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.YoutubeVideoInfo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeStream extends GenericStreamHandler {

    private static final Pattern sUrlPattern = Pattern.compile("(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:youtu\\.be\\/|youtube\\.com\\/(?:(?:watch)?\\?(?:.*&)?v(?:i)?=|(?:embed|v|vi|user)\\/))([A-Za-z0-9._%-]{11}).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    public VideoFile getMediaItem(String uri, String mime, String title, String description) throws IOException {
        VideoFile res = null;
        if (!TextUtils.isEmpty(uri)) {
            String vId = getYoutubeVideoId(uri);
            res = getVideoInfoById(vId);
        }
        return res;
    }

    public VideoFile getVideoInfoById(String vId) throws IOException {
        if (!TextUtils.isEmpty(vId)) {
            YoutubeVideoInfo ytVideoInfo = getVideoInfo(vId);
            if (ytVideoInfo == null || ytVideoInfo.items.length == 0 || ytVideoInfo.items[0].snippet == null)
                return null;
            // Asks for format 38 with fallback; only a three-element answer of url, mime and
            // quality is used, and anything else leads to null.
            String[] ytData = getYouTubeUrl(38, true, vId);
            if (ytData != null && ytData.length == 3) {
                String description = ytVideoInfo.items[0].snippet.description;
                String studio = getStudio();
                // When the description is empty the channel title fills it and the studio stays
                // youtube.com; otherwise the channel title becomes the studio.
                if (TextUtils.isEmpty(description)) description = ytVideoInfo.items[0].snippet.channelTitle;
                else studio = ytVideoInfo.items[0].snippet.channelTitle;

                YoutubeVideoInfo.Thumbnails thumbs = ytVideoInfo.items[0].snippet.thumbnails;
                // The big poster prefers high over medium, and the thumbnail prefers standard over
                // default.
                String bigThumb = null;
                if (thumbs.high != null) bigThumb = thumbs.high.url;
                else if (thumbs.medium != null) bigThumb = thumbs.medium.url;

                String thumb = null;
                if (thumbs.standard != null) thumb = thumbs.standard.url;
                else if (thumbs.defaultThumb != null) thumb = thumbs.defaultThumb.url;

                VideoFile vf = super.getMediaItem(ytData[0], ytData[1], ytVideoInfo.items[0].snippet.title, description, thumb);
                vf.setQuality(ytData[2]);

                // Items reported as live broadcasts are rejected even though a file has already
                // been built.
                if (ytVideoInfo.items[0].isLiveBroadcast()) return null;

                if (bigThumb != null) vf.setBigPoster(bigThumb);

                vf.setStudio(studio);
                vf.setUniqueId(vId);
                return vf;
            }
        }
        return null;
    }

    @Override
    protected String getStudio() {
        return "youtube.com";
    }

    private YoutubeVideoInfo getVideoInfo(String id) throws IOException {
        // Requests only the snippet part of the items for the one id.
        String url = String.format("https://www.googleapis.com/youtube/v3/videos?part=snippet&id=%s&fields=items&key=%s", id, "YOUR_YOUTUBE_API_KEY");
        return HttpUtils.downloadPage(url, true, YoutubeVideoInfo.class);
    }

    public static String getYoutubeVideoId(String youtubeUrl) {
        Matcher matcher = sUrlPattern.matcher(youtubeUrl);
        if (matcher.find()) {
            return matcher.group(1).trim();
        }

        return null;
    }


    /**
     * Maps the accepted format numbers to a mime type and quality label: 22 gives video/mp4 and
     * 720, 45 gives video/webm and 720, and 38 gives video/mp4 and 3072.
     */
    private static class YouTubeFMTQuality {
        // ordered from lowest to highest preference; used for fallback
        public static final int[] supported = new int[]
                {
                        18,
                        43,
                        44,
                        22,
                        45,
                        37,
                        46,
                        38,
                };


        public static String getMimeType(int qualityId) {
            if (qualityId >= 18 && qualityId <= 38) {
                return "video/mp4";
            } else if (qualityId >= 43 && qualityId <= 46) {
                return "video/webm";
            } else {
                return "video/*";
            }
        }

        public static String getQualityString(int qualityId) {
            if (qualityId == 18 || qualityId == 43) {
                return "360";
            } else if (qualityId == 44) {
                return "480";
            } else if (qualityId == 22 || qualityId == 45) {
                return "720";
            } else if (qualityId == 37 || qualityId == 46) {
                return "1080";
            } else if (qualityId == 38) {
                return "3072";
            } else {
                return "240";
            }
        }

        /**
         * Returns the entry just before fmtId in supported, so 38 gives 46 and 22 gives 44. For
         * 18, the first entry, or for any number not listed, it returns fmtId unchanged, which
         * getYouTubeUrl uses to stop stepping down.
         */
        public static int getPreviousSupportedFormat(int fmtId) {
            int res = fmtId;
            for (int i = supported.length - 1; i >= 0; i--) {
                int qlty = supported[i];
                if (fmtId == qlty && i > 0) {
                    res = supported[i - 1];
                }
            }
            return res;
        }
    }

    /**
     * Equality compares only the format number, which lets List.contains and indexOf find a format
     * by its id.
     */
    private static class VideoFormat {
        protected int mId;

        public VideoFormat(String pFormatString) {
            // fmt_list entries look like 22/1280x720/..., so the part before the first slash is
            // the id.
            mId = Integer.parseInt(pFormatString.split("/")[0]);
        }

        public VideoFormat(int pId) {
            mId = pId;
        }

        public int getId() {
            return mId;
        }

        @Override
        public boolean equals(Object pObject) {
            return (pObject instanceof VideoFormat) ? ((VideoFormat) pObject).mId == mId : false;
        }
    }

    /**
     * Splits the downloaded query string on & and =, URL-decoding each value once into args. When
     * fmt_list is present it lists the offered formats and their stream URLs in matching order,
     * steps the requested format down until one is offered, and returns {url, mime, quality}.
     * Without fmt_list, a live HLS entry gives {url, mime}; otherwise the result is null.
     */
    private String[] getYouTubeUrl(final int youTubeFmt, boolean fallback, String videoId) throws IOException {
        String format = "http://www.youtube.com/get_video_info?&video_id=%s&el=detailpages";
        String info = HttpUtils.downloadPage(String.format(format, videoId), true);
        String[] data = info.split("&");
        Map<String, String> args = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            String[] values = data[i].split("=");
            if (values != null && values.length >= 2) {
                args.put(values[0], URLDecoder.decode(values[1], "UTF-8"));
            }
        }

        String[] result = null;

        String fmtListName = "fmt_list";
        if (args.containsKey(fmtListName)) {
            // The value is decoded a second time, on top of the decoding done while filling args.
            String fmtList = URLDecoder.decode(args.get(fmtListName), "UTF-8");

            List<VideoFormat> formats = new ArrayList<>();
            if (fmtList != null) {
                String[] formatStrings = fmtList.split(",");
                for (String formatString : formatStrings) {
                    VideoFormat videoFormat = new VideoFormat(formatString);
                    formats.add(videoFormat);
                }
            }
            String streamMapName = "url_encoded_fmt_stream_map";
            String streamMap = args.get(streamMapName);
            if (streamMap != null) {
                String[] streamQualities = streamMap.split(",");
                List<String> streams = new ArrayList<String>();
                for (String streamQuality : streamQualities) {
                    streams.add(parseVideoStream(streamQuality));
                }
                // step down to lower formats until one offered by the video is found
                VideoFormat requestedFormat = new VideoFormat(youTubeFmt);
                // With 38 requested and fmt_list offering 22 and 18, the loop tries 38, 46, 37 and
                // 45, then finds 22. If nothing matches down to 18, the lookup returns 18 again,
                // the loop breaks, indexOf gives -1 and the result stays null.
                while (!formats.contains(requestedFormat)) {
                    if (fallback) {
                        int oldId = requestedFormat.getId();
                        int newId = YouTubeFMTQuality.getPreviousSupportedFormat(oldId);

                        if (oldId == newId)
                            break;

                        requestedFormat = new VideoFormat(newId);
                    } else {
                        return null;
                    }
                }
                // The position in fmt_list picks the stream at the same position in the stream
                // map, so both must list formats in the same order.
                int formatPos = formats.indexOf(requestedFormat);
                if (formatPos >= 0) {
                    String fUrl = URLDecoder.decode(streams.get(formatPos), "UTF-8");
                    String mime = YouTubeFMTQuality.getMimeType(requestedFormat.getId());
                    result = new String[3];
                    result[0] = fUrl;
                    result[1] = mime;
                    result[2] = YouTubeFMTQuality.getQualityString(requestedFormat.getId());
                }
            }
        } else {
            String hlsName = "hlsvp";
            String hls = args.containsKey(hlsName) ? args.get(hlsName) : null;
            String liveStreamName = "livestream";
            // The HLS URL is returned only when livestream is 1.
            if (hls != null && (args.containsKey(liveStreamName) && "1".equals(args.get(liveStreamName)))) {
                String streamUrl = URLDecoder.decode(args.get(hlsName), "UTF-8");
                String mime = "application/vnd.apple.mpegurl";
                result = new String[2];
                result[0] = streamUrl;
                result[1] = mime;
            }
        }
        return result;
    }

    /**
     * Each stream map entry is itself a query string. Returns its url value with the sig value
     * appended as a signature parameter, both still encoded, since getYouTubeUrl decodes the whole
     * string afterwards.
     */
    public String parseVideoStream(String pParam) {
        String[] args = pParam.split("&");
        HashMap<String, String> argsMap = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String[] values = args[i].split("=");
            if (values != null && values.length >= 2) {
                argsMap.put(values[0], values[1]);
            }
        }
        return argsMap.get("url") + "&signature=" + argsMap.get("sig");
    }
}
