package app.net.model;

public class FileInfo {

    @d.i.c.y.c("id")
    public String fileId;

    @d.i.c.y.c("filename")
    public String fileName;

    @d.i.c.y.c("size")
    public int size;

}
