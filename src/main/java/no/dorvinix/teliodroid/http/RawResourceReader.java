/*
 * Reads a raw resource as UTF-8 text and returns it with every line ended by "\n". CRLF endings
 * become LF, and a final newline is added if absent. The resource stream is closed even when
 * reading throws.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class RawResourceReader {
	public static String readRawResource(Context context, int resourceId) throws IOException {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		StringBuilder builder = new StringBuilder();
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		}
		finally {
	        inputStream.close();
	    }
		return builder.toString();		
	}	
}
