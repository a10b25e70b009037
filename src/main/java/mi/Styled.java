/*
 * Holds one static map from string keys to Typeface objects, shared by all implementers.
 */
package mi;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public interface Styled {
	public Map<String, Typeface> _font = new HashMap<String, Typeface>();
}
