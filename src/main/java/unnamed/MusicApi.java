/*
 * Builds query URLs for a remote track catalogue and a top-songs chart feed, opens them through
 * NetworkUtils and hands each stream to TrackParser; every list method returns null when no stream
 * opens. For a single track's stream, resolveRedirect is asked for the Location of a request that
 * does not follow redirects. When it finds none, getPlayableUrl downloads the body and reads its
 * mp3 field, while getStreamUrl returns the unresolved endpoint. All methods are static, share no
 * state and block on network I/O.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MusicApi implements Constants {

    public static final String TAG = MusicApi.class.getSimpleName();

    // Uses the redirect target when there is one, otherwise the "http_mp3_128_url" field of the response
    public static String getPlayableUrl(long track_id) {
        // The track id is formatted into the stream endpoint, so id 42 gives
        // .../tracks/42/stream?client_id=...
        String webPageUrl = String.format(
                "http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s",
                String.valueOf(track_id),
                "YOUR_SOUNDCLOUD_CLIENT_ID"
        );
        // Starts as the unresolved endpoint. If the body parses but has no usable mp3 field, the
        // exception is caught and this endpoint is returned unchanged.
        String streamUrl = webPageUrl;
        String httpUrl = resolveRedirect(webPageUrl);
        if (!StringUtils.isEmpty(httpUrl)) {
            streamUrl = httpUrl;
        } else {
            // Reached only when no Location came back (null or empty). The same endpoint is then
            // requested a second time, this time reading the body.
            String response = NetworkUtils.downloadString(webPageUrl);
            if (!StringUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    streamUrl = object.getString("http_mp3_128_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty body means nothing could be resolved, so null is returned
                // instead of the endpoint.
                streamUrl = null;
            }
        }
        return streamUrl;
    }

    public static ArrayList<Track> getTracksByGenre(String genre, int offset,
                                                              int limit) {
        // Genre, offset and limit are appended as raw text, so genre rock, offset 20 and limit 10
        // yield ...&genres=rock&offset=20&limit=10.
        String webPageUrl = "http://api.soundcloud.com/tracks.json"
                + String.format("?client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID");
        webPageUrl += String.format("&genres=%1$s", genre);

        webPageUrl += String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit));
        Logger.debug(TAG, "==============>getListTrackObjectsByGenre=" + webPageUrl);
        // Stays null when the stream cannot be opened, so callers must tell a failed fetch (null)
        // apart from whatever TrackParser returns for an empty result.
        ArrayList<Track> tracks = null;
        InputStream inputStream = NetworkUtils.openStream(webPageUrl);
        if (inputStream != null) {
            tracks = TrackParser.parseTracks(inputStream);
        }
        return tracks;
    }

    public static ArrayList<Track> getTopTracks(String genre, int offset,
                                                          int limit) {
        // Fixes the chart kind to top; other kinds must call getChartTracks directly.
        return getChartTracks(genre, "top", offset, limit);
    }

    public static ArrayList<Track> getChartTracks(String genre, String type,
                                                            int offset, int limit) {
        // The base already ends in ?, so the first appended parameter reads ?&kind=...; the genre
        // is then sent namespaced as soundcloud:genres:<genre>.
        String webPageUrl = "https://api-v2.soundcloud.com/charts?";
        webPageUrl += String.format("&kind=%1$s", type);
        webPageUrl += String.format("&client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID");
        webPageUrl += String.format("&genre=soundcloud:genres:%1$s", genre);
        webPageUrl += String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit));
        webPageUrl += "&linked_partitioning=1";
        Logger.debug(TAG, "==============>getListHotTrackObjectsInGenre=" + webPageUrl);
        ArrayList<Track> tracks = null;
        InputStream inputStream = NetworkUtils.openStream(webPageUrl);
        if (inputStream != null) {
            // Chart responses are read with parseChartTracks rather than parseTracks.
            tracks = TrackParser.parseChartTracks(inputStream);
        }
        return tracks;
    }

    // Returns the Location header of a 301/302/303 response, or null
    public static String resolveRedirect(String uri) {
        String finalUrl = null;
        if (!StringUtils.isEmpty(uri)) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(uri).openConnection();
                // Redirects must not be followed here; otherwise the connection would fetch the
                // target and report its final code, leaving no Location header to read.
                urlConnection.setInstanceFollowRedirects(false);
                // Only the read timeout is set, at 5000 ms; connecting keeps the default timeout.
                urlConnection.setReadTimeout(5000);
                // This call performs the request.
                int responseCode = urlConnection.getResponseCode();
                boolean redirect = (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER);
                if (responseCode != HttpURLConnection.HTTP_OK && redirect) {
                    // Any other code, including 200, leaves finalUrl null, as do malformed URLs
                    // and I/O failures, which are only printed.
                    finalUrl = urlConnection.getHeaderField("Location");
                }
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return finalUrl;
    }

    /**
     * Unlike getPlayableUrl, this method never fetches the body and never returns null: with no
     * redirect, the endpoint itself is returned.
     */
    public static String getStreamUrl(long trackId) {
        String webPageUrl = String.format(
                "http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s",
                String.valueOf(trackId),
                "YOUR_SOUNDCLOUD_CLIENT_ID"
        );
        String url = resolveRedirect(webPageUrl);
        return StringUtils.isEmpty(url) ? webPageUrl : url;
    }

    public static ArrayList<TopSong> getTopSongs(int limit) {
        // Country and limit fill the two placeholders. A default locale with country DE and limit
        // 25 gives .../DE/rss/topsongs/limit=25/json, while the fallback is lowercase us.
        String webPageUrl = "https://itunes.apple.com/%1$s/rss/topsongs/limit=%2$s/json";
        String country = "us";
        // A language-only locale has an empty country, so "us" applies then.
        if (!StringUtils.isEmpty(Locale.getDefault().getCountry())) {
            country = Locale.getDefault().getCountry();
        }
        webPageUrl = String.format(webPageUrl, country, String.valueOf(limit));
        InputStream inputStream = NetworkUtils.openStream(webPageUrl);
        ArrayList<TopSong> list = null;
        if (inputStream != null) {
            list = TrackParser.parseTopSongs(inputStream);
        }
        return list;
    }

    public static ArrayList<Track> searchTracks(String query, int offset,
                                                          int limit) {
        String webPageUrl = "http://api.soundcloud.com/tracks.json"
                + String.format("?client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID");
        // The query text goes into q= as given, with the same offset/limit paging and the same
        // parser as getTracksByGenre.
        webPageUrl += String.format("&q=%1$s", query);
        webPageUrl += String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit));
        Logger.debug(TAG, "==============>getListTrackObjectsByQuery=" + webPageUrl);
        ArrayList<Track> tracks = null;
        InputStream inputStream = NetworkUtils.openStream(webPageUrl);
        if (inputStream != null) {
            tracks = TrackParser.parseTracks(inputStream);
        }
        return tracks;
    }
}
