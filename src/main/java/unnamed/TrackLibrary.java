/*
 * Keeps two sets of track ids in one eagerly created singleton: favorites and downloads in
 * progress. Tracks with the same id share their state. The sets are plain HashSets, and the
 * activity calls them from the main thread only.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

// The favorite and download state of tracks, by id, shared by the whole app
public class TrackLibrary {

    private static final TrackLibrary instance = new TrackLibrary();

    private final Set<Long> favorites = new HashSet<>();
    private final Set<Long> downloading = new HashSet<>();

    public static TrackLibrary getInstance() {
        return instance;
    }

    public boolean isFavorite(Track track) {
        return favorites.contains(track.getId());
    }

    public void toggleFavorite(Track track) {
        // remove returns false when the id was absent, and then the id is added, so two calls for
        // id 5 add it and then take it out again.
        if (!favorites.remove(track.getId())) {
            favorites.add(track.getId());
        }
    }

    public boolean isDownloading(long trackId) {
        return downloading.contains(trackId);
    }

    /**
     * Adding an id that is already present, or removing one that is absent, leaves the set
     * unchanged.
     */
    public void setDownloading(long trackId, boolean isDownloading) {
        if (isDownloading) {
            downloading.add(trackId);
        } else {
            downloading.remove(trackId);
        }
    }
}
