// A small stand-in for the app's server, which can't be had, written from the app's calls.
// This file reads a request's parameters: the query string, a form body
// (application/x-www-form-urlencoded) and a multipart/form-data body (upload_photo).
//
// Lists arrive as loopj 1.4.4 RequestParams puts an ArrayList on the wire: one "name[]=value" pair
// per element (URL-encoded as name%5B%5D=value), and nothing at all for an empty list. Only
// String leaves are sent: an Integer put with put(String, Object) is dropped by loopj. Indexed
// forms (name[0]=value) and plain repeats (name=value) are read the same way.
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Params {
    private final Map<String, List<String>> values = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    static Params read(HttpExchange ex) throws IOException {
        Params p = new Params();
        p.addEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            p.addMultipart(body, boundary(type));
        } else if (body.length > 0 && (lower.isEmpty() || lower.contains("x-www-form-urlencoded"))) {
            p.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The first value sent under this name (with or without a [] suffix), or null. */
    String get(String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    /** Every non-blank value sent under this name; an empty list when none was sent. */
    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        for (String v : values.getOrDefault(name, List.of())) {
            if (!v.isBlank()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    /** The value, refusing the call with 400 when it is missing or blank. */
    String require(String name) {
        String v = get(name);
        if (v == null || v.isBlank()) {
            throw new Store.Refusal(400, "Missing field: " + name);
        }
        return v;
    }

    /** A whole number ("18" or "18.0"), or null when missing or not a number. */
    Integer integer(String name) {
        Double d = decimal(name);
        return d == null ? null : d.intValue();
    }

    /** A finite number, or null when missing or not a number. */
    Double decimal(String name) {
        try {
            double d = Double.parseDouble(get(name).trim());
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    byte[] file(String name) {
        return files.get(name);
    }

    private void add(String rawName, String value) {
        // "seeking_race[]" and "seeking_race[3]" both count as "seeking_race".
        String name = rawName.replaceFirst("\\[[^\\]]*\\]$", "");
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw new Store.Refusal(400, "Multipart body without a boundary");
        }
        return m.group(1);
    }

    /** Splits the body at "--boundary"; each part is headers, a blank line, then its bytes. */
    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the delimiter and its CRLF (or "--")
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, blankLine, start);
            int end = next - 2; // the CRLF before the next delimiter belongs to it
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
                String name = attribute(headers, "name");
                if (name != null && attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else if (name != null) {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
