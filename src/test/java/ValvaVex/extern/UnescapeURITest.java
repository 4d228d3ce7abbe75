/*
 * Checks that UnescapeURI.unescape decodes percent escapes, turns a plus into a space and reads
 * multi-byte UTF-8 sequences.
 */
package ValvaVex.extern;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Decoding of URI-escaped paths entered in the settings. */
public class UnescapeURITest {
	@Test
	public void decodesEscapesPlusAndUtf8() {
		assertEquals("/home/a b/filter", UnescapeURI.unescape("/home/a%20b/filter"));
		assertEquals("/tmp/x y", UnescapeURI.unescape("/tmp/x+y"));
		assertEquals("/tmp/Grüße/€", UnescapeURI.unescape("/tmp/Gr%C3%BC%C3%9Fe/%E2%82%AC"));
	}
}
