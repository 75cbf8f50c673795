/*
 * Abstract base holding the playlist attributes shared by a whole M3U file and by its entries,
 * such as type, plugin, tvg shift, aspect ratio, deinterlace and MIME type; M3UFile copies its own
 * values into entries that leave them unset.
 */
package dkc.video.vcast.tasks.handlers.m3u;

import android.text.TextUtils;

public abstract class M3UExtInfo {
    
    private String type;
    private String dlnaExtras;
    private String plugin;
    private String tvgShift;
    private String aspectRatio;
    /**
     * Zero counts as unset: M3UFile copies only a positive file value over an entry's zero.
     */
    private int deinterlace = 0;
    private String mimeType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public String getDLNAExtras() {
        return dlnaExtras;
    }

    public void setDLNAExtras(String dlnaExtras) {
        this.dlnaExtras = dlnaExtras;
    }
    
	public String getPlugin() {
		return plugin;
	}

	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}
	
	public String getTvgShift() {
		return tvgShift;
	}

	public void setTvgShift(String tvgShift) {
		this.tvgShift = tvgShift;
	}

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getDeinterlace() {
        return deinterlace;
    }

    public void setDeinterlace(int deinterlace) {
        this.deinterlace = deinterlace;
    }

    public String getMimeType() {
        return TextUtils.isEmpty(mimeType)?"video/*":mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
