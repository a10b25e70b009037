/*
 * Streams a JSON array of video objects into VideoItem instances, mapping videoname, videothumb,
 * videourl and sort_order. Null values and unknown keys are skipped. The list is then sorted by
 * sort_order from highest to lowest.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoData implements Serializable {
	public static class VideoItem implements Serializable {
		public String contentUrl;
		public String imageUrl;
		public Integer sortOrder;
		public boolean loading;
		public String title;

		public VideoItem(JsonReader reader) throws IOException {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				JsonToken peek = reader.peek();
				// A null value is consumed and skipped, so the field keeps its default.
				if (peek == JsonToken.NULL) {
					reader.skipValue();
					continue;
				}

				if ("videoname".equals(name)) {
					title = reader.nextString();
				} else if ("videothumb".equals(name)) {
					imageUrl = reader.nextString();
				} else if ("videourl".equals(name)) {
					contentUrl = reader.nextString();
				} else if ("sort_order".equals(name)) {
					// nextInt also accepts a numeric string. It throws NumberFormatException if
					// the value cannot be read as an int.
					sortOrder = reader.nextInt();
				} else {
					reader.skipValue();
				}
			}

			reader.endObject();
		}
	}

	public ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

	public VideoData(JsonReader reader) throws IOException {
		reader.beginArray();

		while (reader.hasNext()) {
			VideoItem video = new VideoItem(reader);
			videos.add(video);
		}

		reader.endArray();
		Collections.sort(videos, new Comparator<VideoItem>() {

			@Override
			public int compare(VideoItem lhs, VideoItem rhs) {
				// Negation gives descending order: sort_order 1, 3, 2 becomes 3, 2, 1. With two or
				// more items, each must have a sort_order, or unboxing fails.
				return -lhs.sortOrder.compareTo(rhs.sortOrder);
			}

		});
	}
}
