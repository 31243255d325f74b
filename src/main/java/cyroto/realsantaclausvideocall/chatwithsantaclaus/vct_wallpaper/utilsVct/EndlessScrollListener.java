/*
 * Pages a grid list: onScrolled waits until the item count grows past the last recorded total,
 * then calls onLoadMore with the next page number once the last visible item comes within
 * VISIBLE_THRESHOLD of the end.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the grid scrolls near its end after the last load grew it.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;
    private final GridLayoutManager layoutManager;
    /**
     * Page 1 counts as loaded already, so the first onLoadMore asks for page 2.
     */
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean waiting = true;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItems);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // A load that adds no items leaves waiting true, so no further page is requested.
        if (waiting && total > previousTotal) {
            waiting = false;
            previousTotal = total;
        }
        if (!waiting && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            waiting = true;
            onLoadMore(currentPage, total);
        }
    }
}
