/*
 * Reads a UTF-8 text resource of the JAR as one string a line; the line number is the index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceLoader {
    public static String[] loadStrings(String path) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        // getResourceAsStream gives null for a path the JAR lacks; this turns that into an
        // IOException naming the path.
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        // The loop runs while start <= length, so text ending in a newline yields a final empty
        // line and empty text yields one empty string: "a\nb\n" gives "a", "b", "".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // A trailing carriage return is dropped, so CRLF files give the same lines as LF
            // files.
            lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
