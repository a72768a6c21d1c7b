// Stand-in for org.json.XML of the JSON-java library (not part of Android's org.json), with only the
// member the app calls: toJSONObject(String), which converts an XML document (a device's ISAPI
// answer) to a JSONObject the way the library does: each element becomes a key of its parent,
// repeated elements become a JSONArray, attributes become keys, text beside child elements or
// attributes goes under "content", and "true"/"false" and plain integers become Boolean and
// numbers. Decimals and zero-padded digits stay text, so versions and serials keep their form.
package org.json;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        if (string == null) {
            throw new JSONException("Null XML text");
        }
        Parser parser = new Parser(string);
        JSONObject result = new JSONObject();
        parser.parseContent(result, null);
        return result;
    }

    static Object stringToValue(String text) {
        if (text.isEmpty()) {
            return text;
        }
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        if (text.matches("-?(0|[1-9][0-9]{0,18})")) {
            try {
                long value = Long.parseLong(text);
                if (value == (int) value) {
                    return Integer.valueOf((int) value);
                }
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                return text;
            }
        }
        return text;
    }

    static class Parser {
        final String xml;
        int pos;

        Parser(String xml) {
            this.xml = xml;
        }

        /**
         * Reads text and elements into target until the end tag of closingName (or the end of the
         * document when closingName is null). Returns the trimmed text found.
         */
        String parseContent(JSONObject target, String closingName) throws JSONException {
            StringBuilder text = new StringBuilder();
            while (pos < xml.length()) {
                int lt = xml.indexOf('<', pos);
                if (lt < 0) {
                    text.append(unescape(xml.substring(pos)));
                    pos = xml.length();
                    break;
                }
                text.append(unescape(xml.substring(pos, lt)));
                pos = lt;
                if (xml.startsWith("<?", pos)) {
                    pos = skipPast("?>");
                } else if (xml.startsWith("<!--", pos)) {
                    pos = skipPast("-->");
                } else if (xml.startsWith("<![CDATA[", pos)) {
                    int end = xml.indexOf("]]>", pos);
                    if (end < 0) {
                        throw new JSONException("Unclosed CDATA at " + pos);
                    }
                    text.append(xml, pos + 9, end);
                    pos = end + 3;
                } else if (xml.startsWith("<!", pos)) {
                    pos = skipPast(">");
                } else if (xml.startsWith("</", pos)) {
                    int end = xml.indexOf('>', pos);
                    if (end < 0) {
                        throw new JSONException("Unclosed end tag at " + pos);
                    }
                    String name = xml.substring(pos + 2, end).trim();
                    if (!name.equals(closingName)) {
                        throw new JSONException("Mismatched close tag " + name);
                    }
                    pos = end + 1;
                    return text.toString().trim();
                } else {
                    parseElement(target);
                }
            }
            if (closingName != null) {
                throw new JSONException("Unclosed tag " + closingName);
            }
            String rest = text.toString().trim();
            if (!rest.isEmpty()) {
                target.accumulate("content", stringToValue(rest));
            }
            return rest;
        }

        void parseElement(JSONObject parent) throws JSONException {
            pos++;
            int start = pos;
            while (pos < xml.length() && !Character.isWhitespace(xml.charAt(pos))
                    && xml.charAt(pos) != '>' && xml.charAt(pos) != '/') {
                pos++;
            }
            String name = xml.substring(start, pos);
            if (name.isEmpty()) {
                throw new JSONException("Misshaped element at " + start);
            }
            JSONObject element = new JSONObject();
            boolean hasAttributes = false;
            while (true) {
                skipWhitespace();
                if (pos >= xml.length()) {
                    throw new JSONException("Unclosed tag " + name);
                }
                char c = xml.charAt(pos);
                if (c == '/') {
                    if (!xml.startsWith("/>", pos)) {
                        throw new JSONException("Misshaped tag " + name);
                    }
                    pos += 2;
                    parent.accumulate(name, hasAttributes ? element : "");
                    return;
                }
                if (c == '>') {
                    pos++;
                    break;
                }
                int attrStart = pos;
                while (pos < xml.length() && xml.charAt(pos) != '=' && !Character.isWhitespace(xml.charAt(pos))
                        && xml.charAt(pos) != '>' && xml.charAt(pos) != '/') {
                    pos++;
                }
                String attribute = xml.substring(attrStart, pos);
                skipWhitespace();
                if (pos >= xml.length() || xml.charAt(pos) != '=') {
                    throw new JSONException("Missing value of attribute " + attribute);
                }
                pos++;
                skipWhitespace();
                if (pos >= xml.length()) {
                    throw new JSONException("Missing value of attribute " + attribute);
                }
                char quote = xml.charAt(pos);
                String value;
                if (quote == '"' || quote == '\'') {
                    int end = xml.indexOf(quote, pos + 1);
                    if (end < 0) {
                        throw new JSONException("Unclosed attribute value of " + attribute);
                    }
                    value = xml.substring(pos + 1, end);
                    pos = end + 1;
                } else {
                    int valueStart = pos;
                    while (pos < xml.length() && !Character.isWhitespace(xml.charAt(pos)) && xml.charAt(pos) != '>') {
                        pos++;
                    }
                    value = xml.substring(valueStart, pos);
                }
                element.accumulate(attribute, stringToValue(unescape(value)));
                hasAttributes = true;
            }
            String text = parseContent(element, name);
            if (element.length() == 0) {
                parent.accumulate(name, stringToValue(text));
            } else {
                if (!text.isEmpty()) {
                    element.accumulate("content", stringToValue(text));
                }
                parent.accumulate(name, element);
            }
        }

        void skipWhitespace() {
            while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
                pos++;
            }
        }

        int skipPast(String marker) throws JSONException {
            int end = xml.indexOf(marker, pos);
            if (end < 0) {
                throw new JSONException("Unclosed markup at " + pos);
            }
            return end + marker.length();
        }
    }

    static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semicolon = c == '&' ? text.indexOf(';', i) : -1;
            if (semicolon < 0) {
                out.append(c);
                i++;
                continue;
            }
            String entity = text.substring(i + 1, semicolon);
            String decoded = null;
            if ("amp".equals(entity)) {
                decoded = "&";
            } else if ("lt".equals(entity)) {
                decoded = "<";
            } else if ("gt".equals(entity)) {
                decoded = ">";
            } else if ("quot".equals(entity)) {
                decoded = "\"";
            } else if ("apos".equals(entity)) {
                decoded = "'";
            } else if (entity.startsWith("#")) {
                try {
                    int code = entity.startsWith("#x") || entity.startsWith("#X")
                            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                    decoded = new String(Character.toChars(code));
                } catch (IllegalArgumentException e) {
                    decoded = null;
                }
            }
            if (decoded == null) {
                out.append(c);
                i++;
            } else {
                out.append(decoded);
                i = semicolon + 1;
            }
        }
        return out.toString();
    }
}
