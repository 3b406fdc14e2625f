/*
 * Mutable holder for the absolute path of the last capture file; it stays null until a create
 * method sets it.
 */
package co.fendavio.ui.dialog;

public class AttachmentDialog$AttachmentPath {
    private String path = null;

    public String getPath() {
        return this.path;
    }

    public void setPath(String p_path) {
        this.path = p_path;
    }
}
