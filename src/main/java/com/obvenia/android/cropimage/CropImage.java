package com.obvenia.android.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obvenia.android.cropimage.camera.NoSearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mi.meiji.slidingmenu.R;

/**
 * Crops the image at "image-path" and saves it as JPEG to "image-save-path". "aspectX" and
 * "aspectY" fix the aspect ratio when both are above 0. Returns RESULT_OK with the saved path in
 * "image-path", or RESULT_CANCELED on cancel or when the image can't be read or saved.
 */
public class CropImage extends NoSearchActivity {
	private static final String TAG = "CropImage";

	/**
	 * Larger images are downsampled by powers of two to at most this on their longer side.
	 */
	private static final int MAX_SIZE = 2048;

	private CropView mCropView;
	private Bitmap mBitmap;
	private String mSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		mSavePath = intent.getStringExtra("image-save-path");

		if (path != null) {
			mBitmap = decode(path);
		}
		if (mBitmap == null || mSavePath == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mCropView = (CropView) findViewById(R.id.crop_view);
		mCropView.setImage(mBitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));

		View.OnClickListener listener = new MyOnClickListener();
		findViewById(R.id.btn_crop_save).setOnClickListener(listener);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(listener);
	}

	private static Bitmap decode(String path) {
		if (!new File(path).isFile()) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the cropped part and returns its path, or cancels if it can't be written.
	 */
	private void save() {
		Rect rect = mCropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());

		File file = new File(mSavePath);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		FileOutputStream output = null;
		boolean saved = false;
		try {
			output = new FileOutputStream(file);
			saved = cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
		} catch (IOException e) {
			Log.e(TAG, "cannot save cropped image", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed", e);
					saved = false;
				}
			}
		}

		if (saved) {
			Intent data = new Intent();
			data.putExtra("image-path", mSavePath);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_crop_save:
				save();
				break;
			case R.id.btn_crop_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	}
}
