/*
 * Hosts the navigation drawer shell. On creation it fills its frame with a category wallpaper
 * grid, and each drawer choice closes the drawer and is routed by menu id to another screen. A
 * selection goes from onNavigationItemSelected through navHelper.performAction into the listener
 * given to NavigationHelper, which calls selectNavItem. selectNavItem sets the shared
 * CryptoConfig.enabled flag, then either swaps the frame content here or asks the hosting activity
 * to open a screen. When online it also starts a background connection check whose completion
 * refreshes the wallpaper store, and it asks for storage write permission.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c.ConnectionCheckTask;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.LoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

public class NavDrawerFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    ConnectionCheckTask connectionTask;
    /**
     * Holds the activity's fragment manager, so frame swaps are committed there rather than in
     * this fragment's child manager.
     */
    FragmentManager fragmentManager;
    ImageView menuButton;
    NavigationHelper navHelper;
    View rootView;
    FavoritesDb wallpaperStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_wall_main, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View view) {
        wallpaperStore = new FavoritesDb(getActivity());
        // selectNavItem switches on menu item ids, so the first value reaching this listener must
        // be one. onNavigationItemSelected passes getItemId to performAction.
        navHelper = new NavigationHelper(getActivity(), new ActionListener() {
            @Override
            public void onAction(int position, String id) {
                selectNavItem(position);
            }
        });
        navHelper.setStatusColor(getActivity().getWindow());
        navHelper.applyWindowFlags(getActivity().getWindow());
        fragmentManager = getActivity().getSupportFragmentManager();
        DrawerLayout drawerLayout = view.findViewById(R.id.drawer_layout);
        ((NavigationView) view.findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // The first screen is placed before any network work, so the frame is filled even when
        // offline.
        replaceFragment(new CategoryListFragment(), getResources().getString(R.string.god), fragmentManager);
        if (navHelper.isNetworkAvailable()) {
            // The task's Boolean result is not inspected; any completion triggers refreshData.
            connectionTask = new ConnectionCheckTask(getActivity(), new LoadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(Boolean result) {
                    wallpaperStore.refreshData();
                }
            });
            connectionTask.execute();
        }
        menuButton = view.findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102 && grantResults.length > 0) {
            int i = grantResults[0];
        }
    }

    /**
     * The request is made only on API 23 or later, and only when the permission is not granted.
     * Request code 102 is the value onRequestPermissionsResult matches.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    private void selectNavItem(int id) {
        // Only nav_category sets CryptoConfig.enabled to true. Every other handled item clears it
        // before navigating, and unknown ids do nothing.
        switch (id) {
            case R.id.nav_Latest:
                CryptoConfig.enabled = false;
                Bundle args = new Bundle();
                args.putInt("pos", 0);
                ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallpaperTabsFragment(), AppUtils.mainWallpaperTag, args);
                return;
            case R.id.nav_category:
                CryptoConfig.enabled = true;
                // Categories and nav_one replace this fragment's frame content, while the
                // favorites and gif screens are opened by the activity instead.
                replaceFragment(new CategoryFragment(), getResources().getString(R.string.categories), fragmentManager);
                return;
            case R.id.nav_fav:
                CryptoConfig.enabled = false;
                ((OpningVctAct) getActivity()).openFragment(new FavoritesFragment(), AppUtils.favouriteWallpaperTag);
                return;
            case R.id.nav_gif:
                CryptoConfig.enabled = false;
                ((OpningVctAct) getActivity()).openFragment(new GifFragment(), AppUtils.gifWallpaperTag);
                return;
            case R.id.nav_one:
                CryptoConfig.enabled = false;
                replaceFragment(new CategoryListFragment(), getResources().getString(R.string.god), fragmentManager);
                return;
            default:
                return;
        }
    }

    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Without addToBackStack the previous frame content is removed, and this swap is not
        // recorded for Back to undo.
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        fragmentTransaction.commit();
    }

    public void toggleDrawer() {
        // The drawer is looked up from rootView on every call, so this works only after
        // onCreateView has set rootView.
        DrawerLayout drawerLayout = rootView.findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) rootView.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        navHelper.performAction(item.getItemId(), "");
        // Returning true lets the navigation view show the tapped item as selected.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
