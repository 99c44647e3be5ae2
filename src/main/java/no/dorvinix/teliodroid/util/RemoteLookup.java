/*
 * Looks a number up on a remote directory by appending it to the server URL and reading the
 * pipe-separated reply line by line. A header line with "0" as its second field ends the search
 * with null. "RESULT_PERSON" or "RESULT_BEDRIFT" as its first field marks a hit, and the details
 * follow on the next line.
 */
package no.dorvinix.teliodroid.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RemoteLookup {

	private static final String tag = RemoteLookup.class.getName();

	protected static Contact lookupRemote(String number, String server) {
		try {
			URL url = new URL(server + number);
			URLConnection connection = url.openConnection();

			connection.setConnectTimeout(1000);
			connection.setReadTimeout(1000);

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-15"));
			String line;
			boolean success = false, company = false;

			while ((line = in.readLine()) != null) {
				if (success) {
					// A RESULT_BEDRIFT hit stops reading here and the method ends in null.
					if (company) {
						break;
					}

					in.close();
					String fields[] = line.split("[|]");

					/* Only accept the entry if its number field contains the
					 * requested number. */
					if (fields.length >= 13) {
						// Needs at least 13 fields, with field 12 containing the number. The name
						// joins fields 1 and 3 with a space.
						if (fields[12].contains(number)) {

							String name = fields[1] + " " + fields[3];
							return new Contact(name, number);
						}
					}
					return null;
				}

				String result[] = line.split("[|]");

				if (result.length >= 2) {
					if ((result[1].equals("0"))) {
						in.close();
						return null;
					} else if (("RESULT_BEDRIFT".equals(result[0]))) {
						success = true;
						company = true;
					} else if (("RESULT_PERSON".equals(result[0]))) {
						success = true;
						company = false;
					}
				}
			}

			in.close();

		} catch (MalformedURLException e) {
			Log.e(tag, "Malformed lookup URL: " + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(tag, "IO Exception: " + e.getLocalizedMessage());
		}
		return null;
	}
}
