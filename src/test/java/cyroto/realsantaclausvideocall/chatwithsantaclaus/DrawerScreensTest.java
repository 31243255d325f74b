/*
 * Reaches each wallpaper drawer screen through the NavigationView's menu on the home activity
 * given by WallpaperScreensBase, whose open, await, tap, text, server and baseUrl the tests use.
 * Helpers pick a menu item, step the drawer's slide frame by frame, and find screens by container
 * id or fragment tag. Loads arrive from the server asynchronously, so results are polled with
 * await rather than read at once. The tests cover toggling the drawer, the three paged lists,
 * categories, favourites, GIF details with their like, view and download counts, and the empty
 * text shown once the server is stopped.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail.CategoryFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail.CategoryListFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail.WallpaperItemFragment;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * The wallpaper drawer's screens, each reached through its menu, against the server stand-in.
 * Wallpapers 31 down to 1 (24 to 1 in category 12, 28 to 25 in 13), GIFs 105 down to 101.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends WallpaperScreensBase {

    @Test
    public void theMenuButtonTogglesTheDrawerAndAnItemClosesItAndOpensItsScreen() throws Exception {
        open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        home.findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        select(R.id.nav_category);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(frame() instanceof CategoryFragment);
        select(R.id.nav_one);
        assertTrue(frame() instanceof CategoryListFragment);
        RecyclerView grid = frame().getView().findViewById(R.id.rv_wall_by_cat);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 22);
    }

    @Test
    public void latestHasThreePagedGridsWhoseTapsOpenThatWallpaperAndBackLeaves() throws Exception {
        open();
        select(R.id.nav_Latest);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Latest", "Most viewed", "Most downloaded"};
        // the first of each list: the highest id, 209 views, 50 downloads
        String[] first = {"snow 31", "tree 27", "santa 23"};
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            tabs.getTabAt(tab).select();
            // The half second lets the ViewPager create the selected tab's page before page(tab)
            // looks it up.
            AppHost.idle(500);
            RecyclerView grid = page(tab).findViewById(R.id.rv_wall_by_cat);
            await(() -> grid.getAdapter() != null);
            tap(grid, 0);
            assertEquals(first[tab], text(R.id.tv_wall_details_tags));
            home.onBackPressed();
            AppHost.idle(500);
        }
        tabs.getTabAt(0).select();
        RecyclerView latest = page(0).findViewById(R.id.rv_wall_by_cat);
        // all 31 and the ad slot, the footer gone with the empty third page
        await(() -> {
            // Scrolling to the last item on each poll is what lets further pages load until the
            // count reaches 32.
            latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
            return latest.getAdapter().getItemCount() == 32;
        });
        // Position 31 is past the ad slot, the last and lowest wallpaper.
        tap(latest, 31);
        assertEquals("santa 1", text(R.id.tv_wall_details_tags));

        // The first back closes the details, the second leaves the tabs, showing the
        // CategoryListFragment that stayed in frame_layout.
        home.onBackPressed();
        AppHost.idle(500);
        home.onBackPressed();
        AppHost.idle(500);
        assertNull(home.findViewById(R.id.tabs));
        assertTrue(frame() instanceof CategoryListFragment);
        // the pages went with the tabs
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof WallpaperItemFragment);
        }
    }

    @Test
    public void categoriesShowTheirNamesAndATapPagesThatCategoryAndGoesBack() throws Exception {
        open();
        select(R.id.nav_category);
        RecyclerView list = frame().getView().findViewById(R.id.rv_wall_by_cat);
        await(() -> list.getAdapter() != null);
        String[] names = {"Santa", "Christmas Tree", "Snow"};
        for (int i = 0; i < 3; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_cat_name);
            assertEquals(names[i], name.getText().toString());
        }
        tap(list, 1);
        View byCategory = home.getSupportFragmentManager().findFragmentByTag(AppUtils.wallByCategoryTag).getView();
        assertEquals("Christmas Tree", ((TextView) byCategory.findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView grid = byCategory.findViewById(R.id.rv_wall_by_cat);
        // wallpapers 28 to 25; the empty second page hides the footer
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        byCategory.findViewById(R.id.iv_back).performClick();
        AppHost.idle(500);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(AppUtils.wallByCategoryTag));
        assertTrue(frame() instanceof CategoryFragment);
    }

    @Test
    public void favouritesShowTheLikedWallpapersAndATapOpensOne() throws Exception {
        open();
        FavoritesDb favorites = new FavoritesDb(home);
        favorites.addFavorite(wallpaper("9"));
        favorites.addFavorite(gif("101"));
        favorites.addFavorite(wallpaper("3"));
        select(R.id.nav_fav);
        RecyclerView grid = favourites().findViewById(R.id.rv_wall_by_cat);
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, 1);
        assertEquals("3", text(R.id.tv_wall_details_tags));
    }

    @Test
    public void withNoFavouriteWallpapersTheEmptyTextShows() throws Exception {
        open();
        new FavoritesDb(home).addFavorite(gif("101"));
        select(R.id.nav_fav);
        assertEquals(View.VISIBLE, favourites().findViewById(R.id.tv_empty_wallcat).getVisibility());
        assertEquals(View.GONE, favourites().findViewById(R.id.rv_wall_by_cat).getVisibility());
    }

    @Test
    public void aSwipeInTheGifDetailsUpdatesTagsLikeAndCounts() throws Exception {
        openGif(1);
        assertEquals("dance 104", text(R.id.tv_wall_details_tags));
        await(() -> text(R.id.tv_wall_details_downloads).equals("13"));
        LikeButton like = home.findViewById(R.id.button_wall_fav);
        FavoritesDb favorites = new FavoritesDb(home);
        like.performClick();
        assertTrue(favorites.isFavorite("104"));

        ViewPager pager = home.findViewById(R.id.vp_wall_details);
        pager.setCurrentItem(2);
        AppHost.idle(100);
        assertEquals("dance 103", text(R.id.tv_wall_details_tags));
        assertFalse(like.isLiked());
        await(() -> text(R.id.tv_wall_details_downloads).equals("10"));
        // 13 views, one on opening, one for this request
        assertTrue(NavigationHelper.getJsonFromUrl(baseUrl + "api.php?gif_id=104").contains("\"total_views\":\"15\""));

        pager.setCurrentItem(1);
        AppHost.idle(100);
        assertTrue(like.isLiked());
        like.performClick();
        assertFalse(favorites.isFavorite("104"));
    }

    @Test
    public void aGifDownloadIsSavedOnceAndCountedAndShareSendsIt() throws Exception {
        openGif(0);
        await(() -> text(R.id.tv_wall_details_downloads).equals("16"));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Santa Video Call/GIFs/g105.gif");
        assertFalse(file.exists());

        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(R.id.tv_wall_details_downloads).equals("17"));
        assertEquals(new File("stubs/wallpaperserver/images/g105.gif").length(), file.length());
        // The first snackbar is let go so the "already saved" one is shown rather than queued
        // behind it.
        AppHost.letSnackbarTimeOut();
        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(home.getString(R.string.gif_already_saved)));
        assertTrue(NavigationHelper.getJsonFromUrl(baseUrl + "api.php?gif_id=105").contains("\"total_download\":\"17\""));

        // past the permission requests of the start
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.ll_share).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Share is sent through a chooser; its ACTION_SEND carries the saved file as EXTRA_STREAM.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aGifDownloadCutOffLeavesNoFileAndAFailedCountReplyLeavesTheShownCount() throws Exception {
        openGif(0);
        await(() -> text(R.id.tv_wall_details_downloads).equals("16"));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CryptoConfig.gifs.get(0).setImageUrl(cutOffImage("g105.gif"));
        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(home.getString(R.string.please_try_again)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Santa Video Call/GIFs/g105.gif").exists());

        server.stop();
        String views = CryptoConfig.gifs.get(1).getTotalViews();
        ((ViewPager) home.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        // Waiting on the view count ensures the swipe's handling has run before the downloads text
        // is checked.
        await(() -> !CryptoConfig.gifs.get(1).getTotalViews().equals(views));
        assertEquals("16", text(R.id.tv_wall_details_downloads));
    }

    @Test
    public void withTheServerDownTheListsShowTheirEmptyText() throws Exception {
        // Stopped before open, so every list gets a failed load: the category list, the first
        // Latest page and the GIF grid each show tv_empty_wallcat, and the GIF grid itself is
        // gone.
        server.stop();
        open();
        select(R.id.nav_category);
        View categories = frame().getView();
        await(() -> categories.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        select(R.id.nav_Latest);
        await(() -> page(0).findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        // Back leaves the tabs screen before the GIF item is picked.
        home.onBackPressed();
        select(R.id.nav_gif);
        View gifs = home.getSupportFragmentManager().findFragmentByTag(AppUtils.gifWallpaperTag).getView();
        await(() -> gifs.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gifs.findViewById(R.id.rv_wall_by_cat).getVisibility());
    }

    /** Picks a drawer item as a tap on it does. */
    private void select(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // A full second lets the fragment transaction commit and its first load start.
        AppHost.idle(1000);
    }

    /** Runs the drawer's slide, which a phone's frames would draw. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms steps, about one second of frames; each computeScroll advances the drawer's
        // scroller as a drawn frame would.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            AppHost.idle(16);
        }
    }

    private Fragment frame() {
        // Fragments not found by tag are checked through whatever frame_layout holds.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private View page(int tab) {
        // Tab pages are child fragments of the tabs fragment, told apart by their "pos" argument;
        // a tab whose page was never created raises AssertionError.
        Fragment tabs = home.getSupportFragmentManager().findFragmentByTag(AppUtils.mainWallpaperTag);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperItemFragment && fragment.getArguments().getInt("pos") == tab) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private View favourites() {
        return home.getSupportFragmentManager().findFragmentByTag(AppUtils.favouriteWallpaperTag).getView();
    }

    /** The GIF grid, then a tap on the given GIF (105 first). */
    private void openGif(int position) throws Exception {
        // The grid must hold all five GIFs, 105 at position 0 down to 101 at 4, before the tap.
        open();
        select(R.id.nav_gif);
        RecyclerView grid = home.getSupportFragmentManager().findFragmentByTag(AppUtils.gifWallpaperTag)
                .getView().findViewById(R.id.rv_wall_by_cat);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        tap(grid, position);
    }

    private CallEntry wallpaper(String id) {
        // A favourite wallpaper in category 12 whose tags equal its id, so its details show the id
        // as the tag text.
        CallEntry entry = new CallEntry();
        entry.setId(id);
        entry.setCategory("12");
        entry.setImageUrl(baseUrl + "images/w" + id + ".png");
        entry.setTags(id);
        entry.setTotalViews("1");
        return entry;
    }

    private ChatEntry gif(String id) {
        // A GIF favourite needs only its id and image URL here.
        ChatEntry entry = new ChatEntry();
        entry.setId(id);
        entry.setImageUrl(baseUrl + "images/g" + id + ".gif");
        return entry;
    }
}
