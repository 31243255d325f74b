/*
 * Plain holder for one GIF from the server; GifFragment shows the image address and hands the
 * whole list to the details screen through CryptoConfig.gifs. Unlike CallEntry it has no category.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model;

/**
 * A GIF from the server.
 */
public class ChatEntry {
    private String id;
    private String imageUrl;
    private String tags;
    private String totalViews;
    /**
     * The download count is kept as text, as received; no numeric parsing happens here.
     */
    private String totalDownload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTotalDownload() {
        return totalDownload;
    }

    public void setTotalDownload(String totalDownload) {
        this.totalDownload = totalDownload;
    }
}
