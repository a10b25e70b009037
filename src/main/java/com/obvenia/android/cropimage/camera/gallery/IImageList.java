/*
 * Contract for an indexed collection of IImage items that can be counted, looked up by position,
 * by image or by Uri, removed from, and closed.
 */
package com.obvenia.android.cropimage.camera.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
	public int getCount();
	public IImage getImageAt(int i);

	public boolean removeImage(IImage image);
	public boolean removeImageAt(int i);
	
	public int getImageIndex(IImage image);

	public IImage getImageForUri(Uri uri);

	public boolean isEmpty();
	public void close();

	public HashMap<String, String> getBucketIds();

}
