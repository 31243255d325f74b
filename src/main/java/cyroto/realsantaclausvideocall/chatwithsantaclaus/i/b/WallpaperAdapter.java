/*
 * Lays out a list of wallpapers as grid cells, with ad slots put in between them and an optional
 * footer at the end. The view type of each position is computed from the position alone. Binding
 * maps a wallpaper position back to its list index by taking off the ad slots before it. The list
 * is held by reference, so callers add to it and then notify. hideFooter removes the trailing cell
 * for good.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.PositionCallback;

/**
 * The wallpaper grid's cells. An ad slot follows every 20 wallpapers, at adapter positions 20, 41,
 * 62 and on, and a loading footer ends the grid until hideFooter. A tap on a wallpaper hands its
 * adapter position to the callback.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * With one ad after each 20 wallpapers, every group of 21 positions ends in an ad, so
     * positions 20, 41 and 62 are ads.
     */
    private static final int AD_EVERY = 20;
    private static final int TYPE_WALLPAPER = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final ArrayList<CallEntry> wallpapers;
    private final PositionCallback callback;
    /**
     * Starts shown, so the grid ends in a loading cell until the owner calls hideFooter.
     */
    private boolean footer = true;

    public WallpaperAdapter(Context context, ArrayList<CallEntry> wallpapers, PositionCallback callback) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.callback = callback;
    }

    /**
     * Only the first call has any effect; it can't be shown again later.
     */
    public void hideFooter() {
        if (footer) {
            footer = false;
            // Called after footer is cleared, so getItemCount now equals the old footer's
            // position. Example: with 20 wallpapers the count drops from 22 to 21, and the removed
            // position is 21.
            notifyItemRemoved(getItemCount());
        }
    }

    public boolean isFooter(int position) {
        // The footer, while shown, is always the last position.
        return footer && position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // Worked example: 41 % 21 = 20 gives an ad, while 42 % 21 = 0 gives a wallpaper. The
        // footer check comes first, so the last position is never taken for an ad while the footer
        // shows.
        return position % (AD_EVERY + 1) == AD_EVERY ? TYPE_AD : TYPE_WALLPAPER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (viewType == TYPE_FOOTER) {
            view = inflater.inflate(R.layout.vct_wall_footer, parent, false);
        } else if (viewType == TYPE_AD) {
            view = inflater.inflate(R.layout.vct_wall_ad, parent, false);
            // A new banner is built and its ad loaded each time an ad holder is created, not on
            // bind, so a recycled ad cell keeps its loaded banner.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            // The ad unit comes from AppUtils.adUnitSecond; the layout's root must be a
            // FrameLayout, because of the cast below.
            adView.setAdUnitId(AppUtils.adUnitSecond);
            ((FrameLayout) view).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            view = inflater.inflate(R.layout.vct_wall_item, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Ad and footer cells need no binding; this also means they get no click listener.
        if (getItemViewType(position) != TYPE_WALLPAPER) {
            return;
        }
        // Takes off one for each ad slot before this position. Example: position 42 gives 42 - 2 =
        // index 40; position 19 gives 19 - 0 = 19.
        CallEntry wallpaper = wallpapers.get(position - position / (AD_EVERY + 1));
        Picasso.get().load(wallpaper.getImageUrl()).placeholder(R.drawable.vct_placeholder_wall)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_wall));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the one at bind time, so later
                // inserts or removals don't leave a stale position; callers must still map it past
                // the ads.
                callback.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Worked example: 45 wallpapers give 45 + 2 ads + 1 footer = 48 positions. Ads come only
        // after each full group of 20.
        return wallpapers.size() + wallpapers.size() / AD_EVERY + (footer ? 1 : 0);
    }
}
