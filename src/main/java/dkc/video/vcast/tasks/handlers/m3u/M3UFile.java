/*
 * Holds a parsed playlist: file-wide attributes from the base class plus a list of entries. Each
 * entry passed to addItem inherits any file-level value it lacks, so defaults must be set before
 * entries are added; later changes leave earlier entries as they were.
 */
package dkc.video.vcast.tasks.handlers.m3u;

import android.text.TextUtils;

import java.util.ArrayList;

public class M3UFile extends M3UExtInfo{

    private ArrayList<M3UItem> items;

    private String name;
    private String tvgUrl;

    public M3UFile() {
        items = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so entries added through it skip the defaults addItem
     * applies.
     */
    public ArrayList<M3UItem> getItems() {
        return items;
    }

    /**
     * Null items are ignored. Example: with a file aspect ratio of 16:9, an entry with none gets
     * 16:9, while an entry with 4:3 keeps it.
     */
    public void addItem(M3UItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getAspectRatio()) && !TextUtils.isEmpty(getAspectRatio())) {
                item.setAspectRatio(getAspectRatio());
            }
            // getMimeType gives "video/*" for an item that has none.
            if ("video/*".equals(item.getMimeType()) && !TextUtils.isEmpty(getMimeType())) {
                item.setMimeType(getMimeType());
            }
            if (TextUtils.isEmpty(item.getDLNAExtras()) && !TextUtils.isEmpty(getDLNAExtras())) {
                item.setDLNAExtras(getDLNAExtras());
            }
            if (TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(getType())) {
                item.setType(getType());
            }
            if (TextUtils.isEmpty(item.getPlugin()) && !TextUtils.isEmpty(getPlugin())) {
                item.setPlugin(getPlugin());
            }
            if (TextUtils.isEmpty(item.getTvgShift()) && !TextUtils.isEmpty(getTvgShift())) {
                item.setTvgShift(getTvgShift());
            }
            if (item.getDeinterlace() == 0 && getDeinterlace() > 0) {
                item.setDeinterlace(getDeinterlace());
            }
            items.add(item);
        }
    }
    
    public void setName(String name) {
    	this.name = name;
    }

    public void setTvgUrl(String tvgUrl) {
        this.tvgUrl = tvgUrl;
    }
}
