package app.service.upload;

/** A file the sharing service finished uploading: its name and the address it is served at. */
public class UploadedFile {
    public final String name;
    /**
     * Both fields are final, set once at construction.
     */
    public final String url;

    public UploadedFile(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
