/*
 * JSON model of a contest response with response text, notification text and type, a message and a
 * prize type, each mapped by the key it names.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HolidayWinnerData {
	@Expose
	@SerializedName("response")
	public String response;

	@Expose
	@SerializedName("notification_text")
	public String notification_text;

	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("prize_type")
	public String prize_type;

	@Expose
	@SerializedName("notification_type")
	public String notification_type;
	
}
