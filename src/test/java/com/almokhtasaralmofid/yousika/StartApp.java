package com.almokhtasaralmofid.yousika;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import webstub.MusicServer;

// Starts the app with the stand-in server, prints each card and row and writes target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h700dp")
public class StartApp {

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a space.
     */
    private static String texts(View view) {
        String texts = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        // The server is left running and the proxy properties stay set, since nothing stops them.
        MusicServer.start();
        DBFragmentActivity activity = DBFragmentActivityTest.launch();
        long end = System.currentTimeMillis() + 3000;
        // The condition depends only on the clock, so this idles the main looper for a fixed 3 s
        // and lets the fetches fill both lists.
        DBFragmentActivityTest.waitUntil(() -> System.currentTimeMillis() > end);
        // Prints one line per grid row and per track row, since each list child is a row.
        for (int id : new int[] {R.id.list_top_songs, R.id.list_tracks}) {
            ViewGroup list = activity.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(texts(list.getChildAt(i)));
            }
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels, and the qualifiers fix the screen at 320 by 700 dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
