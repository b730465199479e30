/*
 * An immutable track as shown in a list row. The id keys the favorite and download state in
 * TrackLibrary and names a downloaded file. The parser sets artworkUri to null and ad to false,
 * and the activity's ad row uses id 0 with every text field null.
 */
package unnamed;

import android.net.Uri;

public class Track {

    private final long id;
    private final String title;
    private final String artist;
    private final String artworkPath;
    private final Uri artworkUri;
    /**
     * True only for the placeholder row that the activity inserts into the chart.
     */
    private final boolean ad;

    public Track(long id, String title, String artist, String artworkPath, Uri artworkUri,
                 boolean ad) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artworkPath = artworkPath;
        this.artworkUri = artworkUri;
        this.ad = ad;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public Uri getArtworkUri() {
        return artworkUri;
    }

    /**
     * True only when an artwork Uri was given; parsed tracks pass null, so they are never local.
     */
    public boolean isLocal() {
        return artworkUri != null;
    }

    public boolean isAd() {
        return ad;
    }
}
