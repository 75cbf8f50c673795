/*
 * Holds what one playlist entry adds to the shared extended-info attributes: its stream url,
 * title, group and logo, filled in by M3UParser as it reads the entry's lines.
 */
package dkc.video.vcast.tasks.handlers.m3u;

/**
 * One #EXTINF entry of a playlist.
 */
public class M3UItem extends M3UExtInfo {

    private String streamUrl;
    private String title;
    /**
     * Set from a group-title attribute or from a later #EXTGRP line, whichever the parser meets
     * last.
     */
    private String groupTitle;
    private String logoUrl;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
