/*
 * Shows a two-column grid of top songs above a list of chart tracks, loading both over the network
 * when it opens. Each network call runs on its own background thread and posts its result back
 * through runOnUiThread, and only there is the shared tracks list replaced and trackAdapter
 * refreshed. Tapping a song card searches by the card's title and replaces the list with the
 * results. Tapping a row fetches the track's stream URL and hands it to an audio viewer. The row
 * menu either toggles a favorite or saves the stream into the app's files, and the process-wide
 * TrackLibrary holds the state that the rows display.
 */
package com.almokhtasaralmofid.yousika;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.MusicApi;
import unnamed.NetworkUtils;
import unnamed.PlaylistAdapter;
import unnamed.TopSong;
import unnamed.Track;
import unnamed.TrackAdapter;
import unnamed.TrackLibrary;

public class DBFragmentActivity extends Activity {

    /**
     * Column count of the top-song grid; it also sets how many top songs are requested (two full
     * rows) and the width of each card.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Page size for both the chart request and the search request.
     */
    private static final int LIMIT = 20;

    /**
     * The same list object that trackAdapter holds, so it is refilled in place rather than
     * reassigned; it is changed only on the main thread, by showTracks.
     */
    private final ArrayList<Track> tracks = new ArrayList<>();
    private TrackAdapter trackAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The image loader is a process-wide singleton, so a recreated activity finds it already
        // initialised and skips a second init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // Shared by both adapters so that any cover that fails to load shows the default music
        // drawable.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_rect_music_default).build();
        final RecyclerView topSongsView = findViewById(R.id.list_top_songs);
        topSongsView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        RecyclerView tracksView = findViewById(R.id.list_tracks);
        tracksView.setLayoutManager(new LinearLayoutManager(this));
        // Bound to the still-empty list first, so the list view already exists when the background
        // fetch hands over its results.
        trackAdapter = new TrackAdapter(this, tracks, Typeface.DEFAULT_BOLD, Typeface.DEFAULT, options);
        trackAdapter.setListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemClick(Track track) {
                play(track);
            }

            @Override
            public void onMenuClick(View v, Track track) {
                showMenu(v, track);
            }
        });
        tracksView.setAdapter(trackAdapter);

        // Android does not allow network calls on the main thread, so both requests run here and
        // only their results cross back to the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With SPAN_COUNT 2 this asks for 4 songs, which fill two rows of the grid.
                final ArrayList<TopSong> topSongs = MusicApi.getTopSongs(2 * SPAN_COUNT);
                final ArrayList<Track> chart = MusicApi.getTopTracks("all-music", 0, LIMIT);
                // The chart is null when the request failed, and then no ad row is added.
                if (chart != null) {
                    // Puts an ad placeholder (id 0, null fields) at index 2, or at the end of a
                    // shorter list: 4 tracks give 5 rows with the ad third, and 1 track gives the
                    // ad at index 1.
                    chart.add(Math.min(2, chart.size()), new Track(0, null, null, null, null, true));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each card is a square as wide as one column: a 720 px wide screen gives
                        // 360 px cards.
                        PlaylistAdapter playlistAdapter = new PlaylistAdapter(DBFragmentActivity.this,
                                topSongs, Typeface.DEFAULT_BOLD,
                                getResources().getDisplayMetrics().widthPixels / SPAN_COUNT, options);
                        playlistAdapter.setListener(new PlaylistAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(TopSong topSong) {
                                search(topSong.getTitle());
                            }
                        });
                        topSongsView.setAdapter(playlistAdapter);
                        // A null chart leaves the track list empty rather than failing.
                        showTracks(chart);
                    }
                });
            }
        }).start();
    }

    /**
     * Refills the adapter's own list, because the adapter keeps its reference to it; a null list,
     * as from a failed request, shows no rows.
     */
    private void showTracks(ArrayList<Track> list) {
        tracks.clear();
        if (list != null) {
            tracks.addAll(list);
        }
        trackAdapter.notifyDataSetChanged();
    }

    private void search(final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uri.encode turns "Nora Lane" into "Nora%20Lane" before the query is sent. The
                // results replace the chart, and no ad row is inserted into them.
                final ArrayList<Track> results = MusicApi.searchTracks(Uri.encode(title), 0, LIMIT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTracks(results);
                    }
                });
            }
        }).start();
    }

    private void play(final Track track) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = MusicApi.getStreamUrl(track.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
                    }
                });
            }
        }).start();
    }

    /**
     * The menu is rebuilt on each tap. The click handler tells the favorite item apart by
     * identity, and any other item counts as download.
     */
    private void showMenu(View anchor, final Track track) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        final MenuItem favorite = popupMenu.getMenu().add(R.string.title_favorite);
        popupMenu.getMenu().add(R.string.title_download);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == favorite) {
                    TrackLibrary.getInstance().toggleFavorite(track);
                } else {
                    download(track);
                }
                // Redraws the rows so that the favorite marker or the downloading state shows at
                // once.
                trackAdapter.notifyDataSetChanged();
                return true;
            }
        });
        popupMenu.show();
    }

    private void download(final Track track) {
        // Set before the thread starts, so the refresh in showMenu already shows the row as
        // downloading.
        TrackLibrary.getInstance().setDownloading(track.getId(), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = NetworkUtils.openStream(MusicApi.getStreamUrl(track.getId()));
                if (in != null) {
                    // The file is named by the track id in the app's internal files directory, so
                    // track 3 is saved as files/3.
                    try (OutputStream out = new FileOutputStream(new File(getFilesDir(), String.valueOf(track.getId())))) {
                        byte[] buffer = new byte[8192];
                        // Copies 8 KB at a time until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the copy succeeded, so the row always leaves the downloading
                // state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrackLibrary.getInstance().setDownloading(track.getId(), false);
                        trackAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
