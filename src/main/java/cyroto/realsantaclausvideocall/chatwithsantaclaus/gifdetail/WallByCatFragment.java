/*
 * Shows a two-column, paged grid of wallpapers for the category passed in its arguments, with a
 * toolbar title and a back button. setupViews reads "cid" and "cname", wires the grid and endless
 * scroll, then calls loadPage. Online results are cached under "catlist" and appended to items;
 * offline, the cached rows for catId are shown. The first setupAdapter call builds the adapter,
 * and later calls, after a scroll has set loading, only refresh it. Tapping a cell goes through
 * navHelper into itemCallback, which copies items into a shared static list and opens the details
 * screen at that position.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.b.WallpaperAdapter;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c.CategoryFetchTask;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.CategoryLoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.PositionCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.EndlessScrollListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

public class WallByCatFragment extends Fragment {

    String baseUrl;
    /**
     * Comes from the "cid" argument and keys both the request URL and the cached rows.
     */
    String catId;
    ArrayList<CallEntry> items;
    ActionListener itemCallback;
    GridLayoutManager layoutManager;
    Boolean loading = Boolean.FALSE;
    CategoryFetchTask loadTask;
    /**
     * Page number for the next request; starts at 1 and is raised only when a non-empty page
     * arrives.
     */
    int page = 1;
    ProgressBar progressBar;
    /**
     * Becomes TRUE after an empty page or an offline load; from then on scrolling to the end only
     * hides the footer.
     */
    Boolean reachedEnd = Boolean.FALSE;
    String categoryName;
    TextView emptyView;
    WallpaperAdapter adapter;
    NavigationHelper navHelper;
    RecyclerView recyclerView;
    FavoritesDb wallpaperStore;

    ImageView backButton;
    TextView titleView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_wall_by_cat, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View view) {
        baseUrl = ApiUrlHelper.getBaseUrl(getActivity());
        itemCallback = new ActionListener() {
            @Override
            public void onAction(int position, String action) {
                // Because the details screen receives only an index, the shared static list is
                // refilled with the current items so that index points at the tapped wallpaper.
                CryptoConfig.wallpapers.clear();
                CryptoConfig.wallpapers.addAll(items);
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment(), AppUtils.wallDetailsTag, bundle);
            }
        };
        wallpaperStore = new FavoritesDb(getActivity());
        navHelper = new NavigationHelper(getActivity(), itemCallback);
        navHelper.applyWindowFlags(getActivity().getWindow());
        // Opened before loadPage runs because the load callbacks write to it; onDestroyView closes
        // it.
        wallpaperStore.openDatabase();
        Bundle args = getArguments();
        if (args != null) {
            // The arguments are read before the first load because loadPage builds the URL and
            // cache key from catId. Without arguments, catId and categoryName stay null.
            catId = args.getString("cid");
            categoryName = args.getString("cname");
        }
        titleView = view.findViewById(R.id.tv_toolbar_title);
        titleView.setText(categoryName);
        items = new ArrayList<CallEntry>();
        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer row spans both columns, and every wallpaper cell fills one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooter(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItems) {
                if (!reachedEnd) {
                    // A zero-delay post moves the load out of the scroll callback onto a later
                    // main-loop pass.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // loading is never reset, so from here on setupAdapter notifies the
                            // existing adapter instead of building a new one.
                            loading = Boolean.TRUE;
                            loadPage();
                        }
                    }, 0);
                    return;
                }
                adapter.hideFooter();
            }
        });
        // Online this returns at once while the task runs; offline it fills the grid from the
        // cache before the back button is wired.
        loadPage();

        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity-level back stack, not a child stack of this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void loadPage() {
        if (navHelper.isNetworkAvailable()) {
            loadTask = new CategoryFetchTask(new CategoryLoadCallback() {
                @Override
                public void onStart() {
                    // An empty list means this is the first page, so this category's cached rows
                    // are cleared before fresh ones are stored and the spinner appears.
                    if (items.size() == 0) {
                        wallpaperStore.removeWallpapers("catlist", catId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<CallEntry> wallpapers) {
                    if (wallpapers.size() == 0) {
                        reachedEnd = Boolean.TRUE;
                        // If nothing has loaded yet, adapter is still null and hideFooter throws;
                        // the catch then hides the spinner and lets updateEmptyState show the
                        // empty text.
                        try {
                            adapter.hideFooter();
                        } catch (Exception e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyState();
                            e.printStackTrace();
                        }
                    } else {
                        for (int j = 0; j < wallpapers.size(); j++) {
                            wallpaperStore.addWallpaper(wallpapers.get(j), "catlist");
                        }
                        // Example: once page 2 has arrived, page becomes 3 for the next request.
                        page++;
                        items.addAll(wallpapers);
                        progressBar.setVisibility(View.INVISIBLE);
                        setupAdapter();
                    }
                }
            });
            // Example: with catId "7" and page 1 the request is baseUrl +
            // "api.php?cat_id=7&page=1".
            loadTask.execute(baseUrl + "api.php?cat_id=" + catId + "&page=" + page);
            return;
        }
        // Offline, items is replaced by this category's cached rows, and reachedEnd stops any
        // further fetch.
        items = wallpaperStore.getWallpapers("catlist", catId);
        setupAdapter();
        reachedEnd = Boolean.TRUE;
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void updateEmptyState() {
        // Exactly one of the list and the empty text is shown.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void setupAdapter() {
        if (!loading) {
            adapter = new WallpaperAdapter(getActivity(), items, new PositionCallback() {
                @Override
                public void onClick(int position) {
                    // past 20, every 21 adapter positions hold one extra slot
                    if (position > 20) {
                        // Worked numbers: 21 maps to 21 - 22/21 = 20, and 62 maps to 62 - 63/21 =
                        // 59. Anything of 20 or below is left as is.
                        position -= (position + 1) / 21;
                    }
                    navHelper.performAction(position, "");
                }
            });
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(0.5f));
            recyclerView.setAdapter(animationAdapter);
            updateEmptyState();
            return;
        }
        // Refreshes the adapter built on the first call; it was given the same items list that
        // later pages are appended to.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the store opened in setupViews.
        wallpaperStore.close();
    }
}
