/*
 * Calls MusicApi against a fresh local MusicServer for each test and checks the parsed results as
 * compact strings. It covers genre paging, search by title or user name, the chart, top songs and
 * stream URL resolution. It also checks that a stopped server gives null and that unreadable
 * bodies give empty lists through TrackParser directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import webstub.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class MusicApiTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = MusicServer.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Joins each track as "title/artist;", for example "Blue Morning/Nora Lane;". An empty artist
     * shows as "Paper Boats/;".
     */
    private static String titles(ArrayList<Track> tracks) {
        String titles = "";
        for (Track track : tracks) {
            titles += track.getTitle() + "/" + track.getArtist() + ";";
        }
        return titles;
    }

    @Test
    public void tracksByGenreHonourOffsetAndLimit() {
        // Offset 1 skips the first pop track; the lower-case genre in the first call and "Pop" in
        // the second both match.
        assertEquals("Paper Boats/;", titles(MusicApi.getTracksByGenre("pop", 1, 5)));
        assertEquals("Blue Morning/Nora Lane;", titles(MusicApi.getTracksByGenre("Pop", 0, 1)));
    }

    @Test
    public void searchFindsByTitleAndByUserName() {
        assertEquals("Night Drive/Kai Moreno;", titles(MusicApi.searchTracks("night", 0, 9)));
        // The query is passed already encoded, as DBFragmentActivity does before calling
        // searchTracks.
        assertEquals("Blue Morning/Nora Lane;", titles(MusicApi.searchTracks("Nora%20Lane", 0, 9)));
    }

    @Test
    public void topTracksGiveTheChart() {
        // Offset 1 with limit 2 gives the second and third chart tracks.
        assertEquals("Night Drive/Kai Moreno;Paper Boats/;", titles(MusicApi.getTopTracks("all-music", 1, 2)));
    }

    @Test
    public void topSongsGiveTitlesAndImages() {
        ArrayList<TopSong> songs = MusicApi.getTopSongs(3);
        assertEquals(3, songs.size());
        assertEquals("Night Drive", songs.get(2).getTitle());
        assertEquals("http://art/s3.png", songs.get(2).getImageUrl());
    }

    @Test
    public void streamUrlsAreTheRedirectTarget() {
        assertEquals("http://api.soundcloud.com/media/2.wav", MusicApi.getStreamUrl(2));
        assertEquals("http://api.soundcloud.com/media/2.wav", MusicApi.getPlayableUrl(2));
        // For an id the server does not know, the stream URL is still the request URL, while the
        // playable URL is null.
        assertTrue(MusicApi.getStreamUrl(99).startsWith("http://api.soundcloud.com/tracks/99/stream?"));
        assertNull(MusicApi.getPlayableUrl(99));
    }

    @Test
    public void stoppedServerGivesNull() {
        // Stopping the server first makes the connection fail, which gives null rather than an
        // empty list.
        server.stop(0);
        assertNull(MusicApi.getTracksByGenre("Pop", 0, 5));
    }

    @Test
    public void unreadableInputGivesEmptyLists() {
        // Malformed text, an array where an object is expected, and an empty body each give an
        // empty list.
        assertTrue(TrackParser.parseTracks(new ByteArrayInputStream("{".getBytes())).isEmpty());
        assertTrue(TrackParser.parseChartTracks(new ByteArrayInputStream("[]".getBytes())).isEmpty());
        assertTrue(TrackParser.parseTopSongs(new ByteArrayInputStream(new byte[0])).isEmpty());
    }
}
