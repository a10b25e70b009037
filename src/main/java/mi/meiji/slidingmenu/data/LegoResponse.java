/*
 * Serializable JSON model of a reply with status, response and chances, all kept as strings.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegoResponse implements Serializable {
	
	@Expose
    @SerializedName("status")
	public String status;
	
	@Expose
    @SerializedName("response")
	public String response;
	
	@Expose
    @SerializedName("chances")
	public String chances;
}
