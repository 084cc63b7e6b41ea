// Stand-in for the outside gallery library com.binaryveda.gallery, which no registry serves.
package com.binaryveda.gallery;

import com.binaryveda.gallery.data.GalleryItem;

import java.util.List;

/**
 * Implemented by the activity that hosts a gallery fragment.
 */
public interface GalleryFragmentInterface {
    void onDayClick(GalleryItem item);

    void onFolderClick(GalleryItem item);

    void onItemClick(GalleryItem item);

    void onItemSelectionChanged(List<GalleryItem> selectedItems);

    void onVideostart(GalleryItem item);

    void onItemsLoaded();
}
