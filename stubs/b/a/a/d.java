package b.a.a;

/**
 * Stand-in for the Facebook SDK's FacebookError (obfuscated name): an error reply from the Graph
 * service.
 */
public class d extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public d(String message) {
		super(message);
	}
}
