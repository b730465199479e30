/*
 * Runs the activity under Robolectric against the local MusicServer. Each test starts a fresh
 * server, launches the app through its launcher intent and waits until the track list has 5 rows:
 * four chart tracks plus the ad. Views are reached by position through the list's nested rows.
 * Because the fetches run on real threads, the tests poll with waitUntil, which also runs the
 * main-thread callbacks those threads post.
 */
package com.almokhtasaralmofid.yousika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.Callable;

import webstub.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class DBFragmentActivityTest {

    private HttpServer server;
    private DBFragmentActivity activity;

    // Launches the manifest's launcher activity, as the host does
    static DBFragmentActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume, so onCreate's fetch
        // threads are already running on return.
        return (DBFragmentActivity) Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Polls for up to 10 s. Each pass runs the runnables posted to the main looper, such as
     * runOnUiThread callbacks, then sleeps 20 ms. A timeout returns quietly and the assertions
     * that follow report it.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void start() throws Exception {
        server = MusicServer.start();
        activity = launch();
        // Waits for the background fetch: 5 rows means the chart and its ad row have arrived.
        waitUntil(() -> rows() == 5);
    }

    @After
    public void stop() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    private int rows() {
        return ((ViewGroup) activity.findViewById(R.id.list_tracks)).getChildCount();
    }

    /**
     * Lists hold rows of span items, so index i is at row i / span and column i % span: card 3 of
     * the grid is row 1, column 1.
     */
    private View item(int listId, int span, int i) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(i / span)).getChildAt(i % span);
    }

    private View view(int row, int id) {
        // The track list has one item per row.
        return item(R.id.list_tracks, 1, row).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Item 0 is favorite and item 1 is download, matching the order in which showMenu adds them.
     * The listener is called directly instead of clicking the popup.
     */
    private void chooseFromMenu(int row, int item) {
        view(row, R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    /**
     * The resource id the image's drawable was made from, used to detect the fallback music
     * drawable.
     */
    private static int coverResId(View cover) {
        return shadowOf(((ImageView) cover).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsSquareTopSongCardsAndChartRowsWithOneAd() {
        // The fourth card: its title, its square size of half the screen width and its fallback
        // cover are checked.
        View card = item(R.id.list_top_songs, 2, 3);
        assertEquals("Paper Boats", text(card.findViewById(R.id.tv_title_playlist)));
        ViewGroup.LayoutParams params = card.findViewById(R.id.layout_root).getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, params.width);
        assertEquals(params.width, params.height);
        assertEquals(R.drawable.ic_rect_music_default, coverResId(card.findViewById(R.id.img_playlist)));
        assertEquals("Blue Morning", text(view(0, R.id.tv_song)));
        // Position 2 holds the ad inserted into the chart.
        assertEquals(R.id.adView, item(R.id.list_tracks, 1, 2).getId());
        assertEquals("Unknown", text(view(3, R.id.tv_singer)));
        assertEquals("Unknown", text(view(4, R.id.tv_singer)));
        assertEquals(R.drawable.ic_rect_music_default, coverResId(view(4, R.id.img_songs)));
    }

    @Test
    public void cardClickShowsTheSongsSearchResults() throws Exception {
        // Clicking the first card searches its title. The list drops to 1 row because search
        // results get no ad row.
        item(R.id.list_top_songs, 2, 0).findViewById(R.id.layout_root).performClick();
        waitUntil(() -> rows() == 1);
        assertEquals(1, rows());
        assertEquals("Late Train", text(view(0, R.id.tv_song)));
    }

    @Test
    public void rowClickPlaysTheStream() throws Exception {
        // Row 1 comes before the ad, so it is the chart's second track, and its stream resolves to
        // media/2.wav.
        item(R.id.list_tracks, 1, 1).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("audio/*", intent.getType());
        assertEquals("http://api.soundcloud.com/media/2.wav", intent.getDataString());
    }

    @Test
    public void favoriteTogglesTheMarker() {
        // Toggling twice leaves the singleton TrackLibrary as it was found.
        chooseFromMenu(0, 0);
        assertEquals(View.VISIBLE, view(0, R.id.img_favorite).getVisibility());
        chooseFromMenu(0, 0);
        assertEquals(View.INVISIBLE, view(0, R.id.img_favorite).getVisibility());
    }

    @Test
    public void downloadWritesTheStreamToAFile() throws Exception {
        // Row 3 comes after the ad at 2, so it is the chart's third track, and its id 3 names the
        // saved file.
        chooseFromMenu(3, 1);
        // The downloading flag is set before the thread starts, so the status icon shows at once
        // and the menu icon is hidden.
        assertEquals(View.VISIBLE, view(3, R.id.img_status_download).getVisibility());
        assertEquals(View.INVISIBLE, view(3, R.id.img_menu).getVisibility());
        // The menu icon returns once the flag is cleared on the main thread, which happens after
        // the copy ends.
        waitUntil(() -> view(3, R.id.img_menu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(3, R.id.img_status_download).getVisibility());
        // The saved file must be byte for byte as long as the media file the server sends.
        assertEquals(new File("stubs/webstub/media.wav").length(), new File(activity.getFilesDir(), "3").length());
    }
}
