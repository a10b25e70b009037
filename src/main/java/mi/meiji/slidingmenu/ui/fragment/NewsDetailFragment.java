/*
 * Shows one news item taken from the arguments under "data": its photo, its HTML title, and its
 * HTML body. A button opens the right-hand sliding menu. The body is unescaped and parsed into
 * spanned text. For each inline image, MyImageGetter returns a LevelListDrawable showing the
 * launcher icon at level 0 and asks the image loader for the real picture. When loading completes,
 * ImageInfo adds the picture as level 1 and switches to it. The page view is tracked as "/news/"
 * plus the unescaped title.
 */
package mi.meiji.slidingmenu.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import mi.meiji.slidingmenu.MeijiApplication;
import mi.meiji.slidingmenu.R;
import mi.meiji.slidingmenu.activity.SlidingActivity;
import mi.meiji.slidingmenu.data.NewsData;
import mi.meiji.slidingmenu.fragment.BaseFragment;

import org.apache.commons.lang3.StringEscapeUtils;

public class NewsDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news_detail, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		NewsData.NewsItem item = (NewsData.NewsItem) bundle.getSerializable("data");
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		ImageLoader.getInstance().displayImage(item.imageUrl, photo);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(item.getHtmlTitle());
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setMovementMethod(new ScrollingMovementMethod());
		// The replace runs on the still-escaped text, so "a&amp;nbsp;b" becomes "a<br/>b".
		// unescapeHtml4 then turns escaped markup such as "&lt;p&gt;" into real tags that
		// Html.fromHtml can parse.
		CharSequence sequence = Html.fromHtml(
				StringEscapeUtils.unescapeHtml4(item.data.replace("&amp;nbsp;",
						"<br/>")), new MyImageGetter(), null);
		
		content.setText(sequence);
		
		// This replaces the scrolling movement method set above; LinkMovementMethod still scrolls
		// and also makes links in the body tappable.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView menu = (ImageView) view.findViewById(R.id.imageView1);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingActivity) getActivity()).showRight();
			}
		});
		MeijiApplication application = ((MeijiApplication) getActivity()
				.getApplication());
		// Appending "" makes the title a String before it is unescaped for the tracking path.
		application.sendTracking("/news/"
				+ StringEscapeUtils.unescapeHtml4(item.getHtmlTitle() + ""));
	}

	private class MyImageGetter implements Html.ImageGetter {

		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
			// Bounds come from the icon's size so the text has room for a placeholder until the
			// real image arrives.
			LevelListDrawable d = new LevelListDrawable();
			d.addLevel(0, 0, empty);
			d.setBounds(0, 0, empty.getIntrinsicWidth(),
					empty.getIntrinsicHeight());
			ImageLoader loader = ImageLoader.getInstance();
			loader.loadImage(source, DisplayImageOptions.createSimple(),
					new ImageInfo(d));
			return d;
		}

		class ImageInfo implements ImageLoadingListener {

			LevelListDrawable mDrawable;

			ImageInfo(LevelListDrawable d) {
				mDrawable = d;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			/**
			 * Failed or cancelled loads leave the drawable at level 0, so the icon placeholder
			 * stays visible.
			 */
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (!mayContinue()) {
					return;
				}
				Drawable d = new BitmapDrawable(getResources(), loadedImage);
				// The bounds are widened to the bitmap's pixel size before level 1 is selected, so
				// the loaded picture is drawn at its own size instead of the icon's.
				mDrawable.setBounds(0, 0, loadedImage.getWidth(),
						loadedImage.getHeight());
				mDrawable.addLevel(1, 1, d);
				mDrawable.setLevel(1);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}
	}
}
