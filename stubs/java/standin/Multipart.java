// Part of the replacement servers for Box and Google Drive, for running under Robolectric:
// splits a multipart request body (form-data or related) into its parts.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Multipart {

    /** One part: its headers (names in lower case) and its body. */
    public static final class Part {
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body;

        /** A parameter of a header, e.g. name or filename of Content-Disposition. */
        public String param(String header, String name) {
            String value = headers.get(header);
            if (value == null) {
                return null;
            }
            for (String piece : value.split(";")) {
                String trimmed = piece.trim();
                if (trimmed.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                    String paramValue = trimmed.substring(name.length() + 1);
                    return paramValue.startsWith("\"") && paramValue.endsWith("\"") && paramValue.length() >= 2 ? paramValue.substring(1, paramValue.length() - 1) : paramValue;
                }
            }
            return null;
        }
    }

    private Multipart() {
    }

    /** The parts of body, whose Content-Type header (with its boundary) is contentType. */
    public static List<Part> parse(String contentType, byte[] body) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = trimmed.substring("boundary=".length()).replace("\"", "");
            }
        }
        List<Part> parts = new ArrayList<Part>();
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            int bodyStart = headersEnd + 4;
            int bodyEnd = next - 2;
            part.body = new byte[Math.max(0, bodyEnd - bodyStart)];
            System.arraycopy(body, bodyStart, part.body, 0, part.body.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
