/*
 * Tests the wallpaper card built on WallpaperScreensBase: paging of the category grid, the details
 * pager, cached rows when offline, download counting, setting the system wallpaper and favourites.
 * Most tests go through openGrid and then tap a cell to reach the details ViewPager, whose fields
 * are read with text(). Server replies arrive on other threads, so results are waited for with
 * await instead of being read straight after a click. The test that swaps a wallpaper's image URL
 * in CryptoConfig.wallpapers puts it back before downloading again.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.like.LikeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * The wallpaper card's grid and details against the server stand-in, started here on a free
 * loopback port. Category 12 holds wallpapers 24 down to 1, latest first, 20 to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest extends WallpaperScreensBase {

    @Test
    public void theGridFillsFromPageOneThenPageTwo() throws Exception {
        RecyclerView grid = openGrid();
        // 20 wallpapers, the ad slot and the loading footer
        assertEquals(22, grid.getAdapter().getItemCount());
        // Scrolling to the end loads page two, which gives 24 wallpapers plus the ad slot, 25
        // items.
        scrollToTheEnd(grid);
        // all 24 wallpapers and the ad slot; the empty page 3 hid the footer
        assertEquals(25, grid.getAdapter().getItemCount());
    }

    @Test
    public void aTapPastTheAdSlotOpensThatWallpaper() throws Exception {
        RecyclerView grid = openGrid();
        scrollToTheEnd(grid);
        // Position 21 comes after the ad slot, so it is list index 20, the pager's item 20.
        // Counting down from 24, index 20 is wallpaper 4.
        tap(grid, 21);
        assertEquals("santa 4", text(R.id.tv_wall_details_tags));
        assertEquals(20, ((ViewPager) home.findViewById(R.id.vp_wall_details)).getCurrentItem());
    }

    @Test
    public void offlineTheCachedRowsShow() throws Exception {
        openGrid();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The grid has loaded once online; the network and the server are then both taken away.
        server.stop();
        NavigationView menu = home.findViewById(R.id.nav_view);
        menu.getMenu().performIdentifierAction(R.id.nav_one, 0);
        AppHost.idle(1000);
        RecyclerView grid = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.god))
                .getView().findViewById(R.id.rv_wall_by_cat);
        // Reopening the category from the drawer still gives 22 items, from the rows stored
        // earlier.
        assertEquals(22, grid.getAdapter().getItemCount());
        // Position 19 comes before the ad slot, so it is index 19, wallpaper 24 − 19 = 5.
        tap(grid, 19);
        assertEquals("santa 5", text(R.id.tv_wall_details_tags));
    }

    @Test
    public void withTheServerDownTheGridIsEmpty() throws Exception {
        server.stop();
        open();
        // await gives the failed request time to end: the empty text shows and the grid is hidden.
        await(() -> home.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rv_wall_by_cat).getVisibility());
    }

    @Test
    public void downloadSavesTheFileOnceAndIsCountedOnTheServer() throws Exception {
        tap(openGrid(), 0);
        // wallpaper 24 starts with 13 downloads
        await(() -> text(R.id.tv_wall_details_downloads).equals("13"));
        // Write permission is granted on the shadow before the tap, so the download goes ahead
        // without a prompt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "w24.png");
        assertFalse(file.exists());

        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(R.id.tv_wall_details_downloads).equals("14"));
        // The saved file is exactly as long as the served image, so it arrived whole.
        assertEquals(new File("stubs/wallpaperserver/images/w24.png").length(), file.length());

        // Lets the first snackbar time out, so the await below reads the text of the new one.
        AppHost.letSnackbarTimeOut();
        // A second tap finds the file already there and shows "already saved". The server's own
        // reply still reports 14, so only the first download was counted.
        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(
                home.getString(R.string.wallpaper_already_saved)));
        assertTrue(NavigationHelper.getJsonFromUrl(baseUrl + "api.php?wallpaper_id=24")
                .contains("\"total_download\":\"14\""));
    }

    @Test
    public void aDownloadCutOffLeavesNoFileAndATapAgainSavesIt() throws Exception {
        tap(openGrid(), 0);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "w24.png");
        String image = CryptoConfig.wallpapers.get(0).getImageUrl();
        // cutOffImage sends 0x100 bytes and then closes. The download must report "please try
        // again" and leave no partial file.
        CryptoConfig.wallpapers.get(0).setImageUrl(cutOffImage("w24.png"));
        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(home.getString(R.string.please_try_again)));
        assertFalse(file.exists());

        AppHost.letSnackbarTimeOut();
        // With the real URL back, a second tap saves the whole file.
        CryptoConfig.wallpapers.get(0).setImageUrl(image);
        home.findViewById(R.id.ll_download).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(home.getString(R.string.wallpaper_saved)));
        assertEquals(new File("stubs/wallpaperserver/images/w24.png").length(), file.length());
    }

    @Test
    public void aFailedCountReplyLeavesTheShownCount() throws Exception {
        tap(openGrid(), 0);
        await(() -> text(R.id.tv_wall_details_downloads).equals("13"));
        // With the server stopped, paging to item 1 sends a view count that fails. The local view
        // count going up marks the point at which the failed reply is in.
        server.stop();
        String views = CryptoConfig.wallpapers.get(1).getTotalViews();
        ((ViewPager) home.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        // the reply, failed, is in once the page's local view count has gone up
        await(() -> !CryptoConfig.wallpapers.get(1).getTotalViews().equals(views));
        // The downloads text still shows 13, the value from wallpaper 24; the failed reply did not
        // change it.
        assertEquals("13", text(R.id.tv_wall_details_downloads));
    }

    @Test
    public void setMakesTheWallpaperTheSystemOne() throws Exception {
        tap(openGrid(), 0);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set stores a bitmap as the system wallpaper on the WallpaperManager shadow, and the
        // latest dialog is no longer showing once it is done.
        home.findViewById(R.id.ll_set_wal).performClick();
        await(() -> text(com.google.android.material.R.id.snackbar_text).equals(home.getString(R.string.wallpaper_set)));
        assertNotNull(shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeAndUnlikeFollowTheWallpaperOnScreen() throws Exception {
        tap(openGrid(), 0);
        LikeButton like = home.findViewById(R.id.button_wall_fav);
        FavoritesDb favorites = new FavoritesDb(home);
        // Liking stores wallpaper 24 in FavoritesDb.
        like.performClick();
        assertEquals("24", favorites.getFavoriteWallpapers().get(0).getId());

        ViewPager pager = home.findViewById(R.id.vp_wall_details);
        pager.setCurrentItem(1);
        AppHost.idle(100);
        assertEquals("santa 23", text(R.id.tv_wall_details_tags));
        assertFalse(favorites.isFavorite("23"));
        // The single LikeButton follows the pager: on wallpaper 23, which is not a favourite, it
        // shows as not liked.
        assertFalse(like.isLiked());
        // wallpaper 23 has 50 downloads on the server
        await(() -> text(R.id.tv_wall_details_downloads).equals("50"));

        pager.setCurrentItem(0);
        AppHost.idle(100);
        assertTrue(like.isLiked());
        // Back on wallpaper 24 the button shows as liked; a second click removes it and leaves no
        // favourites.
        like.performClick();
        assertFalse(favorites.isFavorite("24"));
        assertTrue(favorites.getFavoriteWallpapers().isEmpty());
    }

    /** The category-12 grid with its first page. */
    private RecyclerView openGrid() throws Exception {
        open();
        RecyclerView grid = home.findViewById(R.id.rv_wall_by_cat);
        // The test treats an adapter that is set as page one having arrived: the first test
        // expects 22 items right after this.
        await(() -> grid.getAdapter() != null);
        return grid;
    }

    private void scrollToTheEnd(RecyclerView grid) throws Exception {
        await(() -> {
            // Scrolling to the last item on every round lets the grid ask for the next page. The
            // wait ends at 25, which is 24 wallpapers plus the ad slot with no footer.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return grid.getAdapter().getItemCount() == 25;
        });
    }
}
