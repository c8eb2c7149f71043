/*
 * Gson fills these fields from the id, filename and size keys of an upload reply.
 */
package app.net.model;

public class FileInfo {

    @com.google.gson.annotations.SerializedName("id")
    public String fileId;

    @com.google.gson.annotations.SerializedName("filename")
    public String fileName;

    @com.google.gson.annotations.SerializedName("size")
    public int size;

}
