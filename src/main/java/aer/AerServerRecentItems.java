package aer;

import java.util.ArrayList;

public class AerServerRecentItems extends ArrayList<AerServerRecentItem> {
    
    /* Recent items, most recent first. Each is defined by its kind and path. */
    
    public void addItem(AerServerRecentItem r) {
        // remove duplicate items
        for (int i = 0; i < size(); i++) {
            AerServerRecentItem item = get(i);
            if (item.isSameAs(r)) {
                remove(item);
            }
        }
        add(0, r); // add at the start
        ensureSize();
    }
    
    private void ensureSize() {
        // The list is capped at 15 entries.
        while (size() > 15) {
            remove(size()-1); // drop the oldest
        }
    }

    /**
     * Wraps the path as a FILEPATH item, so it is normalized before the duplicate check.
     */
    void addPath(String fullPath) {
        addItem(AerServerRecentItem.makeFileItem(fullPath));
    }
    
}
