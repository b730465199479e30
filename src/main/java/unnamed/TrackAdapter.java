/*
 * Lists Track items in a RecyclerView, mixing normal rows with native ad rows; each position's
 * type comes from its track's isAd flag (1 for ads, 0 otherwise). Normal rows show title, artist
 * and artwork. On each bind they read the shared TrackLibrary singleton to set the menu, the
 * favourite marker and the download progress. Row clicks and menu clicks go to an
 * OnTrackActionListener that is looked up at click time. Ad rows request their ad once, when the
 * holder is created, and onBindViewHolder does not touch them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almokhtasaralmofid.yousika.DBFragmentActivity;
import com.almokhtasaralmofid.yousika.R;
import com.almokhtasaralmofid.yousika.view.CircularProgressBar;
import com.almokhtasaralmofid.yousika.view.MaterialIconView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Constants {

    public static final String TAG = TrackAdapter.class.getSimpleName();

    private DBFragmentActivity activity;
    private ArrayList<Track> tracks;
    /**
     * The shared singleton is queried on each bind, so a row shows download or favourite changes
     * only after it is bound again.
     */
    private final TrackLibrary trackState;
    private OnTrackActionListener listener;
    private Typeface titleTypeface;
    private Typeface artistTypeface;
    private DisplayImageOptions options;
    /**
     * Obtained from the activity in the constructor and reused for both view types.
     */
    private LayoutInflater inflater;

    public TrackAdapter(DBFragmentActivity context, ArrayList<Track> tracks,
                        Typeface titleTypeface, Typeface artistTypeface,
                        DisplayImageOptions options) {
        this.activity = context;
        this.titleTypeface = titleTypeface;
        this.tracks = tracks;
        this.artistTypeface = artistTypeface;
        this.options = options;
        trackState = TrackLibrary.getInstance();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Track track = tracks.get(position);
        // Only type 0 is filled in. Ad positions still fetch their Track, but nothing else is done
        // with them.
        int type = getItemViewType(position);
        if (type == 0) { //normal
            final TrackViewHolder viewHolder = (TrackViewHolder) holder;
            viewHolder.title.setText(track.getTitle());
            String artistString = track.getArtist();
            // An empty artist, or one containing <unknown> in any letter case, falls back to a
            // localized label; "<Unknown>" is lowercased before the check, so it matches.
            if (StringUtils.isEmpty(artistString) || artistString.toLowerCase(Locale.US).contains("<unknown>")) {
                artistString = activity.getString(R.string.title_unknown);
            }
            viewHolder.artist.setText(artistString);
            // Remote tracks supply a path string; local tracks supply a content Uri.
            if (!track.isLocal()) {
                String url = track.getArtworkPath();
                if (!StringUtils.isEmpty(url)) {
                    if (url.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(url, viewHolder.cover, options);
                    } else {
                        url = "file://" + url;
                        ImageLoader.getInstance().displayImage(url, viewHolder.cover, options);
                    }
                } else {
                    // The explicit placeholder keeps a recycled row from showing an earlier
                    // track's cover.
                    viewHolder.cover.setImageResource(R.drawable.ic_rect_music_default);
                }
            } else {
                Uri uriCover = track.getArtworkUri();
                if (uriCover != null) {
                    String url = uriCover.toString();
                    ImageLoader.getInstance().displayImage(url, viewHolder.cover, options);
                } else {
                    viewHolder.cover.setImageResource(R.drawable.ic_rect_music_default);
                }
            }

            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(track);
                    }
                }
            });

            // While a track downloads, its menu is hidden and the progress indicator shown.
            // Otherwise progress is GONE and takes no space; the menu uses INVISIBLE, so it keeps
            // its space.
            boolean isDownloading = trackState.isDownloading(track.getId());
            viewHolder.menuButton.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
            viewHolder.favoriteButton.setVisibility(trackState.isFavorite(track) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.downloadProgress.setVisibility(!isDownloading ? View.GONE : View.VISIBLE);
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMenuClick(viewHolder.menuButton, track);
                    }
                }
            });
        }
    }

    /**
     * A non-static inner class, so its constructor can apply the adapter's typefaces once per
     * holder.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public MaterialIconView menuButton;
        public MaterialIconView favoriteButton;
        public CircularProgressBar downloadProgress;
        public TextView title;
        public TextView artist;
        public RelativeLayout root;

        public TrackViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_songs);
            menuButton = itemView.findViewById(R.id.img_menu);
            favoriteButton = itemView.findViewById(R.id.img_favorite);
            downloadProgress = itemView.findViewById(R.id.img_status_download);
            title = itemView.findViewById(R.id.tv_song);
            artist = itemView.findViewById(R.id.tv_singer);
            root = itemView.findViewById(R.id.layout_root);
            title.setTypeface(titleTypeface);
            artist.setTypeface(artistTypeface);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
            // The ad is requested once per holder. Since binding does nothing for type 1, a
            // recycled ad holder keeps the ad it already loaded.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            adView.loadAd(adRequest);

        }
    }

    public void setListener(OnTrackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so the two branches cover every type it produces.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_track, parent, false);
            viewHolder = new TrackViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_native_ads, parent, false);
            viewHolder = new AdViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the list item itself, so ad slots are entries in tracks rather
        // than extra positions, and getItemCount includes them.
        return tracks.get(position).isAd() ? 1 : 0;
    }

    public interface OnTrackActionListener {
        void onItemClick(Track track);

        void onMenuClick(View v, Track track);
    }
}
