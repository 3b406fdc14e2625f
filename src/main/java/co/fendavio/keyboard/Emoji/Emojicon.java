/*
 * Turns a hex string of UTF-8 bytes into the text it holds, and compares instances by that text.
 */
package co.fendavio.keyboard.Emoji;

import java.nio.charset.Charset;

public class Emojicon {
    private final String text;

    /**
     *
     * @param code hexadecimal UTF-8 bytes, two digits per byte
     */
    public Emojicon(String code) {
        // Each byte takes two hex digits, so a six-digit code yields three bytes; with an odd
        // length the lone last digit makes substring run past the end and throw uncaught.
        byte[] bytes = new byte[code.length()/2];
        int next = 0;
        while (next < code.length()) {
            try {
                bytes[next / 2] = (byte) Integer.parseInt(code.substring(next, next + 2), 16);
                next += 2;
            }
            catch (NumberFormatException ex) {
                // Non-hex digits surface as an unchecked exception naming the whole code.
                throw new RuntimeException(String.format("Cannot parse '%s' as emojicon code",code), ex);
            }
        }
        this.text = new String(bytes, Charset.forName("Utf-8"));
    }

    @Override
    public String toString() {
        return text;
    }

    public String getId() {
        String id = "";
        for (byte b : text.getBytes()) {
            id += String.format("%x",b);
        }
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Emojicon emojicon = (Emojicon) o;

        return text.equals(emojicon.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
