/*
 * Shows TopSong entries as tiles in a RecyclerView, each with a title and a cover loaded through
 * Universal Image Loader. onCreateViewHolder delegates to createHolder, which inflates the tile
 * and applies the optional fixed size and the title typeface. onBindViewHolder delegates to
 * bindHolder, which fills in the text and cover and routes clicks to the listener. The listener is
 * read at click time, so setListener may be called after items are bound.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almokhtasaralmofid.yousika.DBFragmentActivity;
import com.almokhtasaralmofid.yousika.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter
        implements Constants {

    public static final String TAG = PlaylistAdapter.class.getSimpleName();

    private DBFragmentActivity activity;
    /**
     * Declared with a wildcard, but bindHolder casts every element to TopSong, so the list must
     * hold only TopSong objects. A null list shows zero items.
     */
    private ArrayList<?> playlists;
    private OnItemClickListener listener;
    private Typeface titleTypeface;
    private DisplayImageOptions options;
    /**
     * Tile width and height in pixels; zero or less keeps the size given by the layout.
     */
    private final int itemSize;

    public PlaylistAdapter(DBFragmentActivity context, ArrayList<?> playlists,
                           Typeface titleTypeface, int size,
                           DisplayImageOptions options) {
        this.activity = context;
        this.titleTypeface = titleTypeface;
        this.playlists = playlists;
        this.options = options;
        this.itemSize = size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlaylistViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(PlaylistViewHolder holder, final int position) {
        final TopSong topSong = (TopSong) playlists.get(position);
        holder.title.setText(topSong.getTitle());
        String url = topSong.getImageUrl();
        // A missing image URL shows a fixed placeholder. Setting it explicitly also clears a cover
        // left over from a recycled holder.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, holder.cover, options);
        } else {
            holder.cover.setImageResource(R.drawable.ic_rect_music_default);
        }

        // A new click listener is attached on every bind so that it captures this position's song.
        // The listener field is checked only when the tile is clicked, so clicks before
        // setListener do nothing.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(topSong);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TopSong topSong);
    }

    public PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_top_playlist, parent, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(view);
        // The cast requires the root view's layout params to be RelativeLayout.LayoutParams; any
        // other type throws ClassCastException here.
        if (itemSize > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    viewHolder.root.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            viewHolder.root.setLayoutParams(params);
        }
        // The typeface is set once per holder rather than on every bind, since it is the same for
        // all items.
        viewHolder.title.setTypeface(titleTypeface);
        return viewHolder;
    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public RelativeLayout root;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title_playlist);
            // A TextView set up for marquee only scrolls while it is selected.
            title.setSelected(true);
            cover = itemView.findViewById(R.id.img_playlist);
            root = itemView.findViewById(R.id.layout_root);
        }
    }
}
