package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * URL-encodes strings; letters, digits, -, _, ., * and = pass through and spaces become '+'.
 */
public final class UrlEncoder {

	private static boolean[] safeChars;

	private static String encoding = "";

	static {
		// Initialize table of unreserved chars
		safeChars = new boolean[256]; // Defaults false
		for (int i = 'a'; i <= 'z'; i++)
			safeChars[i] = true;
		for (int i = 'A'; i <= 'Z'; i++)
			safeChars[i] = true;
		for (int i = '0'; i <= '9'; i++)
			safeChars[i] = true;
		safeChars[' '] = true; // Special handling for space
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;

		// Explicitly specifies that equals should never be encoded.
		safeChars['='] = true;

		// Get the default encoding from the system properties
		encoding = System.getProperty("microedition.encoding");
		// Falls back to UTF-8 when the platform gives no encoding.
		if (encoding == null || encoding.trim().length() == 0)
			encoding = "UTF-8";
	}

	private UrlEncoder() {
		/* not used */}

	/**
	 * Given a string, encode it into a URL string, with spaces as '+'
	 * characters.
	 */
	public static String encode(String source, String enc) {
		boolean changed = false;
		StringBuffer out = new StringBuffer(source.length());

		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(buf, enc);
		} catch (UnsupportedEncodingException ex) {
			// Fall back to the default encoding.
			try {
				writer = new OutputStreamWriter(buf, encoding);
				// Later rebuilds of the writer use the fallback too.
				enc = encoding;
			} catch (UnsupportedEncodingException ignored) {
			}
		}

		boolean fromOrigin = false;
		for (int i = 0; i < source.length(); i++) { // writing out bytes
			int c = source.charAt(i);
			if (c < 256 && safeChars[c]) {
				if (c == ' ') {
					c = '+';
					changed = true;
				}
				out.append((char) c);
				fromOrigin = true;
			} else {
				try {
					if (fromOrigin) {
						// The writer is rebuilt after each run of plain characters.
						writer = new OutputStreamWriter(buf, enc);
						fromOrigin = false;
					}
					if (writer != null) {
						writer.write(c);
					}
					// If this character starts a Unicode surrogate pair
					// followed by its low surrogate, write both characters.
					if (c >= 0xD800 && c <= 0xDBFF) {
						if ((i + 1) < source.length()) {
							int d = source.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				} catch (IOException e) {
					// On a write error the partial bytes are dropped and the character is skipped.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					char ch = toHexDigit(15 & (ba[j] >> 4));
					// Hex digits are uppercased: byte 0xE4 becomes %E4.
					out.append(isAsciiLetter(ch) ? (char) (ch - 32) : ch);
					ch = toHexDigit(15 & ba[j]);
					out.append(isAsciiLetter(ch) ? (char) (ch - 32) : ch);
				}
				buf.reset();
				changed = true;
			}
		}

		// Returns the same source object when nothing was changed.
		return changed ? out.toString() : source;
	}

	private static boolean isAsciiLetter(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}

	private static char toHexDigit(int i) {
		// Out-of-range values return character 0.
		if (i >= 16 || i < 0)
			return 0;
		if (i < 10)
			return (char) ('0' + i);
		return (char) ('a' + i - 10);
	}

}
