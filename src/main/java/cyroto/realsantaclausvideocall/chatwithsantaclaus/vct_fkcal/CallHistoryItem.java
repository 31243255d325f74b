package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

/**
 * A Santa contact. Type 1 is a built-in Santa whose image and video are resource ids written as
 * text; for any other type they are file paths.
 */
public class CallHistoryItem {
    private int id;
    private String name;
    private String number;
    private String age;
    private String image;
    private String videoPath;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
