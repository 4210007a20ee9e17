/*
 * A bean holding the settings for one download. Every field is stored exactly as set, with no
 * checks; deleteOld starts true and type starts 0.
 */
package free.vpn.unlimited.proxy.vivivpn.model;

public class DownloadModel {
    private String fileUrl;

    private String saveFolder;

    /**
     * True unless it is explicitly set to false.
     */
    private boolean deleteOld = true;

    private int what;

    /**
     * md5 and md5Key are stored as given; nothing here computes or compares a hash.
     */
    private String md5;

    private int type = 0;

    private String md5Key;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSaveFolder() {
        return saveFolder;
    }

    public void setSaveFolder(String saveFolder) {
        this.saveFolder = saveFolder;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }

    public void setDeleteOld(boolean deleteOld) {
        this.deleteOld = deleteOld;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMd5Key() {
        return md5Key;
    }

    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }
}
