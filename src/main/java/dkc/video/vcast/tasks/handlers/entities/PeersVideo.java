/*
 * Describes a programme or video entry with its playable files, each PeersFile pairing a movie
 * value with a title, plus a PeersChannel type for a channel with logos and a stream; times such
 * as time, ends and program_day stay raw strings.
 */
package dkc.video.vcast.tasks.handlers.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PeersVideo implements Serializable {
    public long cid;
    public String id;
    public String title;
    public String desc;
    public String href;
    public String image;
    public String info;
    public String time;
    public String ends;
    public String program_day;
    public String subtitle;
    public String name;
    public ArrayList<PeersFile> files;

    public static class PeersFile implements Serializable{
        public String movie;
        public String title;
    }

    public static class PeersChannel implements Serializable{
        public long id;
        public String title;
        public String logo;
        public String logo_large;
        public String url;
        public String href;
        public String ico;
        public String stream;
    }
}
