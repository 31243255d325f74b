/*
 * Loads the server's GIF list page by page and shows it in a two-column grid. The first page is
 * fetched when the view is created. Later pages are fetched when EndlessScrollListener calls
 * onLoadMore, and only until a page comes back empty. Each GifFetchTask result is appended to
 * items, and the adapter reads that same list. A tap copies the whole list into CryptoConfig.gifs
 * and opens WallpaperDetailFragment at the tapped index.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c.GifFetchTask;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.GifLoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.EndlessScrollListener;

/**
 * A paged two-column grid of the server's GIFs. A tap opens WallpaperDetailFragment at that GIF.
 */
public class GifFragment extends Fragment {

    String baseUrl;
    ArrayList<ChatEntry> items = new ArrayList<ChatEntry>();
    /**
     * The next page to ask for; it starts at 1 and goes up by one only after a non-empty page.
     */
    int page = 1;
    /**
     * Set once an empty page arrives; after that, onLoadMore fetches nothing more.
     */
    Boolean reachedEnd = Boolean.FALSE;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * Created with the fragment but attached to the grid only when the first page arrives.
     */
    GifAdapter adapter = new GifAdapter();
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_wall_by_cat, container, false);
        // Read once per view; every page address is built from it.
        baseUrl = ApiUrlHelper.getBaseUrl(getActivity());
        ((TextView) view.findViewById(R.id.tv_toolbar_title)).setText("GIFs");
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The listener decides when the end of the grid is near; paging itself is driven only by
        // page and reachedEnd.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItems) {
                if (!reachedEnd) {
                    loadPage();
                }
            }
        });
        // The spinner is shown only for the first page; onEnd hides it after any page.
        progressBar.setVisibility(View.VISIBLE);
        // Fetches page 1, since page is still at its initial value here.
        loadPage();
        return view;
    }

    /** Fetches the next page; an empty one ends paging, and shows the empty text if nothing came. */
    private void loadPage() {
        new GifFetchTask(new GifLoadCallback() {
            @Override
            public void onEnd(ArrayList<ChatEntry> gifs) {
                progressBar.setVisibility(View.INVISIBLE);
                // An empty result ends paging whether it came from a real end or from a failed
                // fetch.
                if (gifs.size() == 0) {
                    reachedEnd = Boolean.TRUE;
                    // The empty text appears only when the very first page was empty; after that,
                    // the items already shown stay.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                // page goes up before the append, so the next call asks for the following page,
                // for example page=2 after the first.
                page++;
                // Appending to the same list the adapter reads means only a change notification is
                // needed.
                items.addAll(gifs);
                // The grid gets its adapter with the first page, so that paging starts from there.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    // Signals a full data change rather than an inserted range, so the whole grid
                    // rebinds.
                    adapter.notifyDataSetChanged();
                }
            }
        }).execute(baseUrl + "api.php?gif_list&page=" + page);
    }

    private class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vct_wall_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Glide loads the image from each entry's address into the cell; this adapter has no
            // placeholder and no ad slots.
            Glide.with(holder.itemView).load(items.get(position).getImageUrl())
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_wall));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen pages through this list from the tapped GIF.
                    CryptoConfig.gifs.clear();
                    CryptoConfig.gifs.addAll(items);
                    Bundle bundle = new Bundle();
                    // Adapter positions map straight to indices in items, because this grid has no
                    // ad slots or footer.
                    bundle.putInt("pos", holder.getAdapterPosition());
                    ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallpaperDetailFragment(), AppUtils.gifDetailsTag, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The grid shows exactly the entries fetched so far.
            return items.size();
        }
    }
}
