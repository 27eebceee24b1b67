/*
 * Holds one image's 1:1 medium URL, fixed at construction; FileManagerTest builds these from local
 * server URLs for saveSquareImages.
 */
package de.zenvevan.data;

/**
 * The URLs of one image in its sizes and aspect ratios.
 */
public class ImageSet {

    private final String mOneToOne_M;

    /**
     * @param oneToOne_M the URL of the 1:1 medium-size image
     */
    public ImageSet(String oneToOne_M) {
        mOneToOne_M = oneToOne_M;
    }

    public String getOneToOne_M() {
        return mOneToOne_M;
    }
}
