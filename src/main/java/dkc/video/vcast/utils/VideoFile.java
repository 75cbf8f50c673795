/*
 * Carries a playable stream and its display data between handlers, history rows and components.
 * The constructors fill it from a url, from a url plus labels, or from a stored row, and
 * Parcelable lets it travel in intents and bundles. getUniqueId derives the history key from
 * whichever ids are set, and the static lists give the MIME types and file extensions treated as
 * video.
 */
package dkc.video.vcast.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import dkc.video.vcast.data.BaseHistoryItem;

import java.util.Arrays;
import java.util.List;

/**
 * One playable item found by a StreamHandler, or rebuilt from a history or favorite row.
 */
public class VideoFile implements Parcelable {

    /**
     * Both lists are fixed-size, because Arrays.asList rejects add and remove, so callers of the
     * getters can't grow or shrink them.
     */
    private static final List<String> VIDEO_MIMETYPES = Arrays.asList("application/mp4",
            "application/x-mpegurl", "application/vnd.apple.mpegurl", "application/dash+xml");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mkv",
            "webm", "mov", "avi", "flv", "3gp", "ts", "mpg", "mpeg", "wmv", "m3u8");

    private String url;
    private String mimeType;
    private String title;
    private String subtitle;
    private String thumbnail;
    private String bigPoster;
    private String studio;
    private String quality;
    private String uniqueId;
    private String refUrl;
    private boolean live;
    /**
     * Playback position. It travels through a parcel, but it has no setter and no constructor
     * other than the parcel one sets it, so otherwise it stays 0.
     */
    private long position;

    public VideoFile(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public VideoFile(String url, String mimeType, String title, String subtitle, String thumbnail) {
        this(url, mimeType);
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
    }

    /**
     * The row's url is the link the item was found in, so it is the refUrl as well.
     */
    public VideoFile(BaseHistoryItem item) {
        this(item.getUrl(), item.getMimeType(), item.getTitle(), item.getSubtitle(), item.getThumbnail());
        refUrl = item.getUrl();
        bigPoster = item.getBigPosterUrl();
        studio = item.getStudio();
        quality = item.getQuality();
        uniqueId = item.getUniqueId();
        // The row stores live as a number, and any non-zero value means live.
        live = item.isLive() != 0;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or moving a field in
     * one method without the other shifts every later value.
     */
    protected VideoFile(Parcel in) {
        url = in.readString();
        mimeType = in.readString();
        title = in.readString();
        subtitle = in.readString();
        thumbnail = in.readString();
        bigPoster = in.readString();
        studio = in.readString();
        quality = in.readString();
        uniqueId = in.readString();
        refUrl = in.readString();
        // live travels as a single byte, 1 or 0.
        live = in.readByte() != 0;
        position = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(thumbnail);
        dest.writeString(bigPoster);
        dest.writeString(studio);
        dest.writeString(quality);
        dest.writeString(uniqueId);
        dest.writeString(refUrl);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeLong(position);
    }

    @Override
    public int describeContents() {
        // 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this field under this exact name; the platform uses it to rebuild
     * instances from a parcel.
     */
    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };

    public static List<String> getVideoMimetypes() {
        // Returns the shared list itself, not a copy.
        return VIDEO_MIMETYPES;
    }

    public static List<String> getVideoExtensions() {
        return VIDEO_EXTENSIONS;
    }

    public String getExtension() {
        // Taken from the stream url, not the page url: a url ending in /a/video.m3u8?t=1 gives
        // m3u8, and a url with no dot in its last segment gives null.
        return Tools.getFileExtension(url);
    }

    /**
     * History is keyed on this: a handler's own id, else the page the item was found in, else
     * the stream url.
     */
    public String getUniqueId() {
        if (!TextUtils.isEmpty(uniqueId))
            return uniqueId;
        // Empty strings count as unset, so an empty refUrl falls through to url. Example: with no
        // uniqueId and both a page url and a stream url set, the page url is returned.
        return !TextUtils.isEmpty(refUrl) ? refUrl : url;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBigPoster() {
        return bigPoster;
    }

    public void setBigPoster(String bigPoster) {
        this.bigPoster = bigPoster;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public long getPosition() {
        return position;
    }
}
