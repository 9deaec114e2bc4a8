/*
 * Stand-in for the back-end's upload handling: a compact multipart/form-data parser used by BackendServer.
 * Text parts become Strings (UTF-8), parts with a filename become FileParts.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the boundary in the content type and walks the body from one "--boundary" delimiter to the
 * next, reading each part's headers up to the blank line and keying its data by the
 * Content-Disposition name. Parsing stops at the closing "--" delimiter or at the first part whose
 * headers or following delimiter are missing, and keeps the parts read so far. A content type with
 * no boundary gives an empty map. When two parts share a name, the later one replaces the earlier.
 */
final class Multipart {

    /** An uploaded file: the filename the client gave and its bytes. */
    static final class FilePart {
        final String fileName;
        final byte[] bytes;

        FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private Multipart() {
    }

    static Map<String, Object> parse(byte[] body, String contentType) {
        Map<String, Object> parts = new HashMap<>();
        String boundary = attribute(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter belongs to it
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            String name = disposition == null ? null : attribute(disposition, "name");
            if (name != null) {
                String fileName = attribute(disposition, "filename");
                parts.put(name, fileName != null ? new FilePart(fileName, data) : new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    /** The value of key=value or key="value" in a header, or null. */
    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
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
