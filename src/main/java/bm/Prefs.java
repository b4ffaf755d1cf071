package bm;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the photo picker: the pictures just picked in the album (ActLocalAlbum fills the
 * list and raises the "new pictures" flag, the compose screen takes them) and how many pictures the
 * compose screen already holds, so the album lets the user pick only the rest of the nine.
 */
public class Prefs {
    private static Prefs instance;

    private final List<Pic> picList = new ArrayList<Pic>();
    private boolean hasNewPics = false;
    private int selectedCount = 0;

    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public List<Pic> getPicList() {
        return picList;
    }

    public boolean hasNewPics() {
        return hasNewPics;
    }

    public void setHasNewPics(boolean hasNewPics) {
        this.hasNewPics = hasNewPics;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * One picked picture: the picture's URI (content:// or file://) and the URI of its small
     * version for thumbnails.
     */
    public static class Pic {
        private final String uri;
        private final String thumbUri;

        public Pic(String uri, String thumbUri) {
            this.uri = uri;
            this.thumbUri = thumbUri;
        }

        public String getUri() {
            return uri;
        }

        public String getThumbUri() {
            return thumbUri;
        }
    }
}
