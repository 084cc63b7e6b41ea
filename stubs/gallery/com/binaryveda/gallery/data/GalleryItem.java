// Stand-in for the outside gallery library com.binaryveda.gallery, which no registry serves.
package com.binaryveda.gallery.data;

/**
 * A photo of the device's media store.
 */
public class GalleryItem {
    /** The photo's MediaStore id. */
    public long id;
}
