/*
 * Reads an HLS master playlist line by line and pairs each variant URI with the BANDWIDTH of the
 * #EXT-X-STREAM-INF tag just before it. parse resets mVariants on each call and keeps the rest of
 * its state in locals. A first meaningful line that is not #EXTM3U raises a ParseException, which
 * is logged, and parse returns null; null also means no variant was found.
 */
package dkc.video.vcast.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import timber.log.Timber;

/**
 * Simple M3U8 parser
 */

public class M3U8Parser {

    public static class M3U8Variant implements Comparable<M3U8Variant> {

        private String mUri;
        private int mBandwidth;

        public M3U8Variant(String uri, int bandwidth) {
            this.mUri = uri;
            this.mBandwidth = bandwidth;
        }

        public String getUri() {
            return mUri;
        }

        public int getBandwidth() {
            return mBandwidth;
        }

        /**
         * Orders by descending bandwidth. For example, 400000 - 800000 is negative, so 800000
         * sorts ahead of 400000 and a sorted list starts with the highest variant.
         */
        @Override
        public int compareTo(M3U8Variant compareVariant) {
            int compareBandwith = compareVariant.getBandwidth();
            return compareBandwith - this.getBandwidth();
        }
    }

    private List<M3U8Variant> mVariants = null;

    public List<M3U8Variant> parse(InputStream inputStream) {

        mVariants = null;

        try {

            Scanner scanner = new Scanner(inputStream);

            boolean firstLine = true;
            boolean streamInf = false;
            int bandwidth = -1;

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (TextUtils.isEmpty(line)) continue;
                // Plain "#" comments and other tags are skipped. A URI line counts only right
                // after a STREAM-INF tag, so segment lines of a media playlist are ignored.
                if (line.startsWith("#EXT")) {
                    if (firstLine) {
                        checkFirstLine(line);
                        firstLine = false;
                    } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                        streamInf = true;
                        bandwidth = parseBandwidth(line);
                    }
                } else if (!line.startsWith("#")) {
                    // A URI as the first meaningful line also fails the header check.
                    if (firstLine) {
                        checkFirstLine(line);
                        firstLine = false;
                    }

                    if (streamInf) {
                        if (mVariants == null) mVariants = new ArrayList<>();
                        M3U8Variant v = new M3U8Variant(line, bandwidth);
                        mVariants.add(v);
                        streamInf = false;
                    }
                }
            }

            scanner.close();
            inputStream.close();

        } catch (ParseException | IOException ex) {
            Timber.e(ex.getMessage());
        }

        return mVariants;
    }

    private void checkFirstLine(String text) throws ParseException {
        if (!text.startsWith("#EXTM3U")) {
            throw new ParseException("Playlist doesn't start with #EXTM3U", 0);
        }
    }

    /**
     * For "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1280000,RESOLUTION=640x360", the text after
     * the colon is split on commas and the part starting with BANDWIDTH= is kept, giving 1280000.
     * If BANDWIDTH= is absent, the result is -1.
     */
    private int parseBandwidth(String text) {
        int bandwidth = -1;

        if (text.contains("BANDWIDTH=")) {
            int pos = text.indexOf(":");
            if (pos >= 0) {
                text = text.substring(pos + 1);
            }
            if (text.contains(",")) {
                String[] part = text.split(",");
                if (part.length != 0) {
                    for (String o : part) {
                        if (o.trim().startsWith("BANDWIDTH=")) {
                            text = o;
                            break;
                        }
                    }
                } else {
                    return bandwidth;
                }
            }
            text = text.trim();
            assert (text.startsWith("BANDWIDTH="));
            // 10 is the length of "BANDWIDTH=". A value that is not a number leaves -1, as if the
            // attribute were absent.
            try {
                bandwidth = Integer.parseInt(text.substring(10));
            } catch (NumberFormatException ignored) {
            }
        }
        return bandwidth;
    }
}
