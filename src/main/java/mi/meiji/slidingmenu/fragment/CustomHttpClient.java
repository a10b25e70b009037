package mi.meiji.slidingmenu.fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	/**
	 * GETs the url with the language (1 English, 2 Chinese) as the "language" parameter and
	 * returns the body as UTF-8 text. Any status other than 200 throws.
	 */
	public static String executeHttpGet(String url, int language) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "?language=" + language).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			input.close();
			return output.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
