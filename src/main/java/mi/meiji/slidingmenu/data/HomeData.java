/*
 * Parses a JSON array into HomeItem objects and sorts them ascending by sort_order. The text field
 * is not filled by the constructor.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class HomeData implements Serializable {
	public HomeItem[] items;
	public String text;

	public HomeData(String data) {
		Gson gson = new GsonBuilder().create();
		items = gson.fromJson(data, HomeItem[].class);
		// Every item needs a sort_order once there are two or more, because compareTo unboxes it.
		Arrays.sort(items);
	}

	/**
	 * Gives the natural order used by Arrays.sort: sort_order 3, 1, 2 becomes 1, 2, 3.
	 */
	public class HomeItem implements Serializable, Comparable<HomeItem> {
		@SerializedName("image_url")
		public String imageUrl;
		@SerializedName("sort_order")
		public Integer sortOrder;
		@SerializedName("publish")
		public String publish;

		@Override
		public int compareTo(HomeItem another) {
			return sortOrder.compareTo(another.sortOrder);
		}
	}
}
