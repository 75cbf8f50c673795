/*
 * Models a film or series record and the response shapes around it. MegogoInfoResponse wraps one
 * MegogoMediaInfo under its video field, and a series lists seasons in season_list, each Season
 * holding its Episode entries. MegogoStreamInfo carries a playable src with its Bitrate options.
 * All nested types are static and Serializable, so they can be built and stored without an outer
 * instance, and values such as year and bitrate are kept as strings, not numbers.
 */
package dkc.video.vcast.tasks.handlers.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class MegogoMediaInfo implements Serializable {
    public String title;
    public String title_orig;
    public String year;
    public long duration;
    public String country;
    public String description;
    public Posters image;
    public String stream;
    public boolean isSeries;
    public ArrayList<Season> season_list;

    public static class Posters implements Serializable {
        public String small;
        public String big;
    }

    public static class Season implements Serializable {
        public String title;
        public String title_orig;
        public int total_num;
        public ArrayList<Episode> episode_list;
    }

    public static class Episode implements Serializable {
        public String id;
        public String title;
        public String title_orig;
        public String image;
        public boolean isEmbed;
    }

    public static class MegogoInfoResponse implements Serializable {
        public MegogoMediaInfo video;
    }

    public static class MegogoStreamInfo implements Serializable {
        public String src;
        public String title;
        public Bitrate[] bitrates;
    }

    public static class Bitrate implements Serializable {
        public String name;
        public String bitrate;
        public String index;
    }
}
