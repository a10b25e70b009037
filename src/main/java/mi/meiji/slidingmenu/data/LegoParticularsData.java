/*
 * Holds an entrant's details plus a purchase value and a receipt, with JSON names for each, and a
 * File kept alongside.
 */
package mi.meiji.slidingmenu.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class LegoParticularsData implements Serializable {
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
	@SerializedName("purchase")
	public String purchase;

	@Expose
	@SerializedName("receipt")
	public String receipt;
	
	/**
	 * Has no JSON annotations. With Gson's Expose filter enabled, it would be left out of JSON.
	 */
	public File file;
}
