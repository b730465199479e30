/*
 * An immutable pair of a song's title and image URL, read from the top-songs feed and shown on the
 * grid cards.
 */
package unnamed;

public class TopSong {

    private final String title;
    private final String imageUrl;

    public TopSong(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
