/*
 * Hosts a three-page tab pager of WallpaperItemFragment pages, opening at the page given by the
 * "pos" argument. Swipes and tab taps are kept in sync in both directions. Both the back icon and
 * the toolbar home item pop the activity's back stack. initViews runs on each view creation from
 * onCreateView and wires the adapter, page transformer, tab links and back button.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.WallpaperPageTransformer;

public class WallpaperTabsFragment extends Fragment {

    View rootView;
    ImageView backButton;
    int position;
    NavigationHelper helper;

    private void initViews(View rootView) {
        helper = new NavigationHelper(getActivity());
        helper.setStatusColor(getActivity().getWindow());

        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("pos", 0);
        }

        // The pages are managed by this fragment's child manager, so they go with this screen.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = rootView.findViewById(R.id.container);
        // A limit of 3 on either side keeps all three pages loaded from any tab, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new WallpaperPageTransformer());
        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range "pos" to the nearest of the three pages.
        viewPager.setCurrentItem(position);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);


        // Swipes move the tab indicator, and tab taps change the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));


        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_wallpaper, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item does the same as the back icon.
        if (id == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for an index that has no fragment yet. The state adapter saves and
            // restores pages that fall outside the limit.
            return WallpaperItemFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, independent of any data list.
            return 3;
        }
    }
}
