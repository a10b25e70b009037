/*
 * Ticket result: message is shown in UnityActivity's dialog, and animation "1", "2" or "3" selects
 * its share text.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WinnerData {
	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("animation")
	public String animation;
}
