/*
 * One tab's page: a two-column WallpaperAdapter grid filled page by page from the server list
 * picked by the "pos" argument. CategoryFetchTask fetches each page; onEnd appends it to items,
 * which the adapter reads directly, and attaches the adapter on the first page.
 * EndlessScrollListener asks for more pages until an empty page sets reachedEnd. A tap maps the
 * adapter position past the ad slots and goes through navHelper, which copies items into
 * CryptoConfig.wallpapers and opens WallpaperDetailsFragment.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.b.WallpaperAdapter;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c.CategoryFetchTask;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.CategoryLoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.PositionCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.EndlessScrollListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * One page of WallpaperTabsFragment: a paged two-column grid of all wallpapers, latest, most viewed
 * or most downloaded first (argument "pos" 0 to 2, the tab's position).
 */
public class WallpaperItemFragment extends Fragment {

    // The server's list for each tab, in the tabs' order.
    static final String[] LISTS = {"latest", "most_viewed", "most_downloaded"};

    /**
     * Read once in onCreateView; every page address is built from it.
     */
    String baseUrl;
    /**
     * One of the LISTS values, used as the query key in each request.
     */
    String list;
    ArrayList<CallEntry> items = new ArrayList<CallEntry>();
    GridLayoutManager layoutManager;
    /**
     * The next page to ask for; it rises by one only after a non-empty page.
     */
    int page = 1;
    /**
     * Set by the first empty page; it stops onLoadMore and is never reset in this view.
     */
    Boolean reachedEnd = Boolean.FALSE;
    ProgressBar progressBar;
    TextView emptyView;
    WallpaperAdapter adapter;
    NavigationHelper navHelper;
    RecyclerView recyclerView;

    /**
     * Creates the tab's page with its tab position stored as "pos"; onCreateView reads it back
     * from the arguments.
     */
    public static WallpaperItemFragment newInstance(int position) {
        WallpaperItemFragment fragment = new WallpaperItemFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_frag_wall_by_only_cat, container, false);
        baseUrl = ApiUrlHelper.getBaseUrl(getActivity());
        // "pos" must be 0, 1 or 2, because it indexes LISTS directly; a missing argument falls
        // back to 0, the latest list.
        list = LISTS[getArguments().getInt("pos", 0)];
        // NavigationHelper calls onAction with the list index that the tap handler passes to
        // performAction.
        navHelper = new NavigationHelper(getActivity(), new ActionListener() {
            @Override
            public void onAction(int position, String action) {
                // The details screen pages through this list from the tapped wallpaper.
                CryptoConfig.wallpapers.clear();
                // The shared static list is replaced with this tab's entries, so the details
                // screen pages through this tab.
                CryptoConfig.wallpapers.addAll(items);
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment(), AppUtils.wallDetailsTag, bundle);
            }
        });
        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        // The adapter shares items with this fragment, so appending a page only needs a notify.
        adapter = new WallpaperAdapter(getActivity(), items, new PositionCallback() {
            @Override
            public void onClick(int position) {
                // Past the first ad slot, each 21 adapter positions hold one ad.
                if (position > 20) {
                    // Worked example: adapter position 63 gives 64 / 21 = 3, so the list index is
                    // 60.
                    position -= (position + 1) / 21;
                }
                // The action string is empty; onAction above ignores it anyway.
                navHelper.performAction(position, "");
            }
        });
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Without this lookup, the footer would fill only one of the two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // isFooter is true only while the footer is still shown, so after hideFooter every
                // cell spans one column.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItems) {
                if (!reachedEnd) {
                    loadPage();
                }
            }
        });
        // Fetches page 1 as the view is built.
        loadPage();
        return view;
    }

    /** Fetches the next page; an empty one ends paging, and shows the empty text if nothing came. */
    private void loadPage() {
        new CategoryFetchTask(new CategoryLoadCallback() {
            @Override
            public void onStart() {
                // The spinner appears only while the grid is still empty; later pages show only
                // the adapter's footer.
                if (items.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            // The status is not checked; CategoryFetchTask sends an empty list on failure, so a
            // failed fetch also ends paging here.
            @Override
            public void onEnd(String status, ArrayList<CallEntry> wallpapers) {
                progressBar.setVisibility(View.INVISIBLE);
                if (wallpapers.size() == 0) {
                    reachedEnd = Boolean.TRUE;
                    // Dropping the footer once the list is exhausted stops the loading cell from
                    // staying at the end.
                    adapter.hideFooter();
                    if (items.size() == 0) {
                        // Shown only when the first page was empty; entries already shown stay
                        // when a later page is empty.
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                page++;
                items.addAll(wallpapers);
                // The grid gets its adapter with the first page, so that paging starts from there.
                if (recyclerView.getAdapter() == null) {
                    // The adapter is attached only when the first page holds entries, so an empty
                    // first page leaves the grid without one.
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }).execute(baseUrl + "api.php?" + list + "&page=" + page);
    }
}
