/*
 * Entrant details plus the scanned code, Serializable for intent extras. UnityActivity fills code
 * and url and sends the whole object to Unity as JSON.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParticularsData implements Serializable {
	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("ic")
	public String ic;

	@Expose
	@SerializedName("contact")
	public String contact;

	@Expose
	@SerializedName("email")
	public String email;

	@Expose
	@SerializedName("url")
	public String url;

	@Expose
	@SerializedName("code")
	public String code;
}
