/*
 * Wraps a stream URL into a VideoFile without fetching anything. getMedia passes the url as both
 * stream and subtitle to the four-argument getMediaItem, which delegates to the five-argument
 * form. Subclasses override these overloads and getStudio to change the type, thumbnails or studio
 * label. An empty url produces no VideoFile, so getMedia returns an empty list.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.ArrayList;

public class GenericStreamHandler implements StreamHandler
{
    @Override
    public ArrayList<VideoFile> getMedia(final String url, String type, String title) throws IOException
    {
        ArrayList<VideoFile> media = new ArrayList<>();
        // The URL is passed again as the subtitle.
        VideoFile info = getMediaItem(url,type,title,url);
        if (info != null)
            media.add(info);
        return media;
    }

    protected VideoFile getMediaItem(String streamUrl) throws IOException
    {
        if (!TextUtils.isEmpty(streamUrl))
        {
            return getMediaItem(streamUrl,null,null,null);
        }
        return null;
    }

    protected VideoFile getMediaItem(String streamUrl,String streamType, String streamTitle, String subtitle) throws IOException
    {
        return getMediaItem(streamUrl,streamType,streamTitle,subtitle,null);
    }

    /**
     * This is the only overload that constructs a VideoFile. The label comes from getStudio, so a
     * subclass that overrides getStudio gets its label applied automatically.
     */
    protected VideoFile getMediaItem(String streamUrl,String streamType, String streamTitle, String subtitle, String thumbnail) throws IOException
    {
        VideoFile file = null;
        if (!TextUtils.isEmpty(streamUrl))
        {
            file = new VideoFile(streamUrl,streamType,streamTitle,subtitle,thumbnail);
            file.setStudio(getStudio());
        }
        return file;
    }

    protected String getStudio()
    {
        return null;
    }
}
