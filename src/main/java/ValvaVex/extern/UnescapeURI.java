/*
 * Decodes percent-encoded text. Each %XX pair and each '+' yields a byte value, other ASCII
 * characters stand for themselves, and the byte values are assembled as UTF-8. A lead byte sets
 * cUnicode and nRemaining, each continuation byte shifts in six more bits, and the character is
 * appended once nRemaining reaches zero.
 */
package ValvaVex.extern;

public class UnescapeURI {
    /**
     * Unescape the input string.
     * @param s - string to be decoded
     * @return return the decoded string
     */     
    public static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        int n = s.length();
        
        char c;
        int cUnicode=0;
        int nRemaining=-1;
        for (int i=0;i<n;i++)
        {
            int v;
            c = s.charAt(i);

            switch (c) {
            case '%':
                // Fewer than two characters after '%' make charAt throw
                // StringIndexOutOfBoundsException. For %C3, 'C' gives 12 and '3' gives 3, so v
                // becomes 0xC3.
                c = s.charAt(++i);
                v = (Character.isDigit(c)? c-'0' : 10+Character.toLowerCase(c)-'a') & 0x0f;
                c = s.charAt(++i);
                v <<= 4;
                v |= (Character.isDigit(c)? c-'0' : 10+Character.toLowerCase(c)-'a') & 0x0f;
                break;
            case '+':
                v = ' ';
                break;
            default:
                // A literal non-ASCII character is already decoded and is kept as it is.
                if (c > 0x7F) {
                    sb.append(c);
                    continue;
                }
                v = c;
            }

            // Decode UTF-8 strings 
            if ((v & 0xC0) == 0x80) {
                // For %C3%A9, 0xC3 starts a two-byte sequence with cUnicode 3, and 0xA9 then adds
                // its low six bits 0x29, giving 0xE9.
                cUnicode <<= 6;
                cUnicode |= v & 0x3F;
                // A continuation byte with no pending sequence drives nRemaining below zero, so it
                // is dropped.
                if (--nRemaining == 0) {
                    // code points above 0xFFFF take a surrogate pair
                    if (Character.isValidCodePoint(cUnicode))
                        sb.appendCodePoint(cUnicode);
                    else
                        sb.append((char)cUnicode);
                }
            } else if ((v & 0x80) == 0) {
                sb.append((char)v);
            } else  if ((v & 0xE0) == 0xC0) {
                cUnicode = v & 0x1F;
                nRemaining = 1;
            } else  if ((v & 0xF0) == 0xE0) {
                cUnicode = v & 0x0F;
                nRemaining = 2;           
            } else  if ((v & 0xF8) == 0xF0) {
                cUnicode = v & 0x07;
                nRemaining = 3;
            } else  if ((v & 0xFC) == 0xF8) {
                cUnicode = v & 0x03;
                nRemaining = 4;
            } else  {
                // Lead bytes 0xFC to 0xFF all land here.
                cUnicode = v & 0x01;
                nRemaining = 5;
            }
        }
        return sb.toString();
    }
}
