package saschpe.android.parser.pls;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for saschpe's pls-parser Playlist (not served by Maven Central); not the real library.
 * A small .pls parser: every FileN entry becomes a track, in the order of N.
 */
public class Playlist {

    private static final Pattern FILE_ENTRY = Pattern.compile("File(\\d{1,9})\\s*=(.*)", Pattern.CASE_INSENSITIVE);

    private final List<Track> tracks = new ArrayList<>();

    public static Playlist parse(String text) {
        TreeMap<Integer, Track> byNumber = new TreeMap<>();
        for (String line : text.split("\r?\n")) {
            Matcher m = FILE_ENTRY.matcher(line.trim());
            if (m.matches()) {
                byNumber.put(Integer.valueOf(m.group(1)), new Track(m.group(2).trim()));
            }
        }
        Playlist playlist = new Playlist();
        playlist.tracks.addAll(byNumber.values());
        return playlist;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public static class Track {

        private final String file;

        Track(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }
    }
}
