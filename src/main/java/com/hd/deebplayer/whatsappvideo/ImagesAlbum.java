package com.hd.deebplayer.whatsappvideo;

/**
 * One video row of the lists: albumImages holds the file's path and imagename the name column the
 * scan paired with it (both are paths in the given scans).
 */
public class ImagesAlbum {

    private String albumImages;
    private String imagename;

    public String getAlbumImages() {
        return albumImages;
    }

    public void setAlbumImages(String albumImages) {
        this.albumImages = albumImages;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }
}
