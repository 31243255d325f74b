/*
 * Plain holder for one wallpaper as the server lists it; CategoryFetchTask fills every field from
 * one JSON object of the "HD_WALLPAPER" array. WallpaperAdapter reads the image address, and the
 * lists shared through CryptoConfig carry these objects to the details screen.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model;

/**
 * A wallpaper from the server.
 */
public class CallEntry {
    private String id;
    /**
     * Holds the server's "cat_id" value, not a category name.
     */
    private String category;
    private String imageUrl;
    private String tags;
    /**
     * Both counts stay text as the server sent them; nothing here parses or checks them as
     * numbers.
     */
    private String totalViews;
    private String totalDownloads;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }
}
