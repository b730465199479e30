/*
 * Turns JSON bodies into Track and TopSong lists. Track lists come either from a plain array or
 * from a charts object whose entries wrap each track. Parsing catches only JSONException, and
 * items read before the exception stay in the returned list.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Input that can't be read gives an empty list: null means that the stream could not be opened
public class TrackParser {

    public static ArrayList<Track> parseTracks(InputStream inputStream) {
        return parseTracks(inputStream, false);
    }

    public static ArrayList<Track> parseChartTracks(InputStream inputStream) {
        return parseTracks(inputStream, true);
    }

    // A charts page is {"collection":[{"track":{...}}, ...]}
    private static ArrayList<Track> parseTracks(InputStream inputStream, boolean chart) {
        ArrayList<Track> tracks = new ArrayList<>();
        try {
            String json = NetworkUtils.readString(inputStream);
            // Empty or malformed text, such as "{" or "[]" where an object is expected, throws
            // here and yields the empty list.
            JSONArray array = chart ? new JSONObject(json).getJSONArray("collection") : new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = chart ? array.getJSONObject(i).getJSONObject("track") : array.getJSONObject(i);
                // id, title and user.username are required, and a missing one throws and ends the
                // loop; artwork_url is optional, so its absence does not throw.
                tracks.add(new Track(object.getLong("id"), object.getString("title"),
                        object.getJSONObject("user").getString("username"),
                        object.optString("artwork_url"), null, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tracks;
    }

    // Each entry's name and its last, largest image
    public static ArrayList<TopSong> parseTopSongs(InputStream inputStream) {
        ArrayList<TopSong> songs = new ArrayList<>();
        try {
            JSONArray entries = new JSONObject(NetworkUtils.readString(inputStream))
                    .getJSONObject("feed").getJSONArray("entry");
            for (int i = 0; i < entries.length(); i++) {
                // An entry with an empty image array would ask for index -1, which throws and
                // stops the parse with the songs read so far.
                JSONArray images = entries.getJSONObject(i).getJSONArray("im:image");
                songs.add(new TopSong(entries.getJSONObject(i).getJSONObject("im:name").getString("label"),
                        images.getJSONObject(images.length() - 1).getString("label")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songs;
    }
}
