/*
 * Reads all favourite wallpapers from FavoritesDb once, when the view is created, and shows them
 * in a two-column WallpaperAdapter grid. The adapter's ad slots shift the positions, so a tap
 * first maps the adapter position back to a list index. It then copies the list into the shared
 * CryptoConfig.wallpapers and asks OpningVctAct to show WallpaperDetailsFragment at that index.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.PositionCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;

/**
 * The favourite wallpapers from FavoritesDb in a two-column grid, or the empty text when there are
 * none. A tap opens WallpaperDetailsFragment at that wallpaper.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Loaded once per view; changes made to the favourites elsewhere show up only when the view is
     * created again.
     */
    ArrayList<CallEntry> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_wall_by_cat, container, false);
        ((TextView) view.findViewById(R.id.tv_toolbar_title)).setText("Favourites");
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // There is no background task here: the database read runs on the calling thread while the
        // view is being built.
        items = new FavoritesDb(getActivity()).getFavoriteWallpapers();
        RecyclerView recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        // The adapter is still attached below, so an empty list gives an empty, hidden grid plus
        // the empty text.
        if (items.size() == 0) {
            view.findViewById(R.id.tv_empty_wallcat).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        WallpaperAdapter adapter = new WallpaperAdapter(getActivity(), items, new PositionCallback() {
            @Override
            public void onClick(int position) {
                // Past the first ad slot, each 21 adapter positions hold one ad.
                if (position > 20) {
                    // Worked example: adapter position 42 gives (42 + 1) / 21 = 2, so the list
                    // index is 40; position 21 gives 22 / 21 = 1, so the index is 20.
                    position -= (position + 1) / 21;
                }
                // The details screen reads the shared static list, so it is replaced with this
                // screen's list before the screen is opened.
                CryptoConfig.wallpapers.clear();
                CryptoConfig.wallpapers.addAll(items);
                Bundle bundle = new Bundle();
                // After the mapping above, "pos" is an index into CryptoConfig.wallpapers, not an
                // adapter position.
                bundle.putInt("pos", position);
                ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment(), AppUtils.wallDetailsTag, bundle);
            }
        });
        // The whole list is here at once, so there is nothing more to load.
        adapter.hideFooter();
        // Two columns; unlike WallpaperItemFragment, no span lookup is set, because the footer is
        // already hidden.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
