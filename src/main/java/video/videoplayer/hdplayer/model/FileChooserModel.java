/*
 * Describes one entry of a file picker, built from a File and fixed at construction. The entry is
 * either a real file or directory labelled with its own name, or a parent-folder entry whose label
 * starts with "../".
 */
package video.videoplayer.hdplayer.model;

import java.io.File;

public class FileChooserModel {
    private String fullPath;
    private String displayName;

    private boolean isUpFolder;
    private boolean isDir;
    private boolean isFile;

    public FileChooserModel(File f, boolean isUpFolder) {
        this.isUpFolder = isUpFolder;
        this.fullPath = f.getPath();

        // For an up-folder entry the label is "../" plus the last path segment, so
        // "/storage/emulated/0" gives "../0", and isDir and isFile stay false. For "/" the split
        // returns no tokens, so the label is just "../".
        if(this.isUpFolder) {
            String[] docTokens = fullPath.split("/");
            StringBuilder sb = new StringBuilder();
            sb.append("../");
            if (docTokens.length > 0) {
                sb.append(docTokens[docTokens.length - 1]);
            }
            displayName = sb.toString();
        } else {
            this.isDir = f.isDirectory();
            this.isFile = f.isFile();
            this.displayName = f.getName();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public boolean isDir() {
        return isDir;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isUpFolder() {
        return isUpFolder;
    }
}
