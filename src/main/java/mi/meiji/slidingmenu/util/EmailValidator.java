package mi.meiji.slidingmenu.util;

import java.util.regex.Pattern;

public class EmailValidator {
	private static final Pattern EMAIL = Pattern.compile(
			"^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * True for a local part, "@", and a domain that ends in a top level of two letters or more.
	 */
	public boolean validate(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
