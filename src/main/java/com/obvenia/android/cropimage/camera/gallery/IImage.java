package com.obvenia.android.cropimage.camera.gallery;

/**
 * An image of an IImageList.
 */
public interface IImage {
}
