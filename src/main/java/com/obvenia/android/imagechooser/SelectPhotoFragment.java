package com.obvenia.android.imagechooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.obvenia.android.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo from the camera or the gallery, optionally crops it with the in-app crop activity,
 * and hands a plain file path to onImageAcquired. A null path means cancelled or failed.
 * Subclasses show the actual chooser and call selectWhich.
 */
public class SelectPhotoFragment extends DialogFragment {
	private static final String TAG = "SelectPhotoFragment";

	/**
	 * Request codes stay within the lower 16 bits, as fragments require.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	/**
	 * File the camera writes into. Kept in the saved state because the activity may be destroyed
	 * while the camera is open.
	 */
	private String mCameraPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraPath = savedInstanceState.getString("camera-path");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera-path", mCameraPath);
	}

	/**
	 * 0 takes a photo with the camera, 1 picks one from the gallery.
	 */
	public void selectWhich(int which) {
		try {
			switch (which) {
			case 0: {
				File file = createImageFile();
				mCameraPath = file.getAbsolutePath();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
				break;
			case 1: {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
				break;
			default:
				onImageAcquired(null);
				break;
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot create image file", e);
			onImageAcquired(null);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no activity for image", e);
			onImageAcquired(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			onImageAcquired(null);
			return;
		}

		switch (requestCode) {
		case REQUEST_CAMERA:
			onPhotoTaken(mCameraPath);
			break;
		case REQUEST_GALLERY:
			onPhotoTaken(copyFromGallery(data));
			break;
		case REQUEST_CROP:
			onImageAcquired(data == null ? null : data.getStringExtra("image-path"));
			break;
		}
	}

	/**
	 * Crops the photo when crop extras are given, otherwise hands it on as it is.
	 */
	private void onPhotoTaken(String path) {
		Bundle cropExtras = getCropExtras();
		if (path == null || cropExtras == null) {
			onImageAcquired(path);
			return;
		}

		try {
			Intent intent = new Intent("NEW_PHOTO_APPS_CROP_IMAGE");
			intent.setType("image/*");
			intent.setPackage(getActivity().getPackageName());
			intent.putExtras(cropExtras);
			intent.putExtra("image-path", path);
			intent.putExtra("image-save-path", createImageFile().getAbsolutePath());
			startActivityForResult(intent, REQUEST_CROP);
		} catch (IOException e) {
			Log.e(TAG, "cannot create crop file", e);
			onImageAcquired(null);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no crop activity", e);
			onImageAcquired(null);
		}
	}

	/**
	 * Copies the picked content into a local file and returns its path, or null on failure.
	 */
	private String copyFromGallery(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}

		File file = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			input = getActivity().getContentResolver().openInputStream(data.getData());
			if (input == null) {
				return null;
			}
			file = createImageFile();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			output = null;
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "cannot copy picked image", e);
			if (file != null) {
				file.delete();
			}
			return null;
		} catch (SecurityException e) {
			Log.e(TAG, "cannot read picked image", e);
			return null;
		} finally {
			IOUtils.close(input);
			IOUtils.close(output);
		}
	}

	/**
	 * A new empty file in the app's external pictures dir, or in the cache dir when there is no
	 * external storage.
	 */
	private File createImageFile() throws IOException {
		File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getActivity().getCacheDir();
		}
		dir.mkdirs();
		return File.createTempFile("IMG_", ".jpg", dir);
	}

	/**
	 * Extras for the crop activity, such as aspectX and aspectY. Null skips cropping.
	 */
	protected Bundle getCropExtras() {
		return null;
	}

	/**
	 * Receives the file path of the image, or null if cancelled or failed.
	 */
	protected void onImageAcquired(String filepath) {
	}
}
