package b.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's request listener (obfuscated name): told by {@link k} how a
 * Graph request or a logout ended. Called on the runner's thread.
 */
public interface h {

	/** The request completed with this raw reply. */
	void onResponse(String response);

	/** The Graph service replied with an error. */
	void a(d error);

	void a(MalformedURLException error);

	void a(IOException error);

	void a(FileNotFoundException error);
}
