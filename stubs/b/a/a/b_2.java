package b.a.a;

/**
 * Stand-in for the Facebook SDK's DialogError (obfuscated name): a sign-in or share dialog that
 * could not be shown or completed.
 */
public class b_2 extends Exception {

	private static final long serialVersionUID = 1L;

	public b_2(String message) {
		super(message);
	}
}
