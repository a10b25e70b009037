/*
 * Holds an entrant's name, ic, contact, email, url, gender and age. It moves between components as
 * a Parcelable and maps to JSON keys of the same names. Its parcel format is the seven strings
 * written in a fixed order and read back in that same order.
 */
package mi.meiji.slidingmenu.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HolidayParticularsData implements Parcelable {
	/**
	 * Rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<HolidayParticularsData> CREATOR = new Creator<HolidayParticularsData>() {

		@Override
		public HolidayParticularsData createFromParcel(Parcel source) {
			return new HolidayParticularsData(source);
		}

		@Override
		public HolidayParticularsData[] newArray(int size) {
			return new HolidayParticularsData[size];
		}

	};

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
	@SerializedName("gender")
	public String gender;

	@Expose
	@SerializedName("age")
	public String age;

	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly, or values
		// land in the wrong fields.
		dest.writeString(name);
		dest.writeString(ic);
		dest.writeString(contact);
		dest.writeString(email);
		dest.writeString(url);
		dest.writeString(gender);
		dest.writeString(age);
	}

	public HolidayParticularsData() {}

	/**
	 * Reads the seven strings in the order writeToParcel wrote them.
	 */
	private HolidayParticularsData(Parcel in) {
		name = in.readString();
		ic = in.readString();
		contact = in.readString();
		email = in.readString();
		url = in.readString();
		gender= in.readString();
		age= in.readString();

	}
}
