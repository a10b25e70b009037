/*
 * Streams a JSON array of news objects into NewsItem instances and sorts them newest first. Each
 * object is read key by key: null values and unknown keys are skipped, and the created timestamp
 * is parsed into a Date and reformatted to a date-only display string. Both formats are shared
 * static instances.
 */
package mi.meiji.slidingmenu.data;

import android.text.Html;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class NewsData implements Serializable {
	/**
	 * Incoming timestamps use this pattern. sDisplayFormat keeps only the date part for display.
	 */
	public static final SimpleDateFormat sParseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public static final SimpleDateFormat sDisplayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	public static class NewsItem implements Serializable {
		public Date created;
		public String createdText;
		public String imageUrl;
		/**
		 * Transient, so it is rebuilt lazily from title after Java deserialization.
		 */
		protected transient CharSequence htmlTitle;
		public boolean loading;
		public String data;
		public String title;

		/**
		 * Converts the HTML title once and caches the result for later calls.
		 */
		public CharSequence getHtmlTitle() {
			if (htmlTitle == null) {
				htmlTitle = Html.fromHtml(title);
			}
			return htmlTitle;
		}

		public NewsItem(JsonReader reader) throws IOException {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				JsonToken peek = reader.peek();
				// A null value is consumed and skipped, so the field keeps its default.
				if (peek == JsonToken.NULL) {
					reader.skipValue();
					continue;
				}

				if ("title".equals(name)) {
					title = reader.nextString();
				} else if ("data".equals(name)) {
					data = reader.nextString();
				} else if ("image_fulltext".equals(name)) {
					imageUrl = reader.nextString();
				} else if ("created".equals(name)) {
					// An unparseable timestamp falls back to the current time. createdText is then
					// rewritten as date only.
					createdText = reader.nextString();
					try {
						created = sParseFormat.parse(createdText);
					} catch (ParseException e) {
						created = new Date();
					}
					createdText = sDisplayFormat.format(created);
				} else {
					reader.skipValue();
				}
			}

			reader.endObject();
		}
	}

	public ArrayList<NewsItem> news = new ArrayList<NewsItem>();

	/**
	 * Expects the reader positioned at the start of an array and leaves it after the array's end.
	 */
	public NewsData(JsonReader reader) throws IOException {
		reader.beginArray();

		while (reader.hasNext()) {
			NewsItem item = new NewsItem(reader);
			news.add(item);
		}

		reader.endArray();
		Collections.sort(news, new Comparator<NewsItem>() {

			@Override
			public int compare(NewsItem lhs, NewsItem rhs) {
				// Negation puts later dates first. With two or more items, each needs a created
				// value, or compareTo throws NullPointerException.
				return -lhs.created.compareTo(rhs.created);
			}

		});
	}
}
