/*
 * Stand-in for the HTTP digest authentication library that the app uses (not served here):
 * answers a Digest challenge with an Authorization header value as RFC 7616 describes (MD5,
 * MD5-sess, SHA-256 and SHA-256-sess; qop "auth" or "auth-int", or none). Not thread-safe: the
 * nonce count changes with every header, so callers synchronize on the instance.
 */
package digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DigestAuthorization {
    private final Map<String, String> challenge;
    private String username;
    private String password;
    private int nonceCount;

    private DigestAuthorization(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /**
     * Uses the first Digest challenge with a realm, a nonce and a known algorithm. Without one,
     * isReady stays false.
     */
    public static DigestAuthorization fromChallenges(List<String> challenges) {
        if (challenges != null) {
            for (String challenge : challenges) {
                Map<String, String> params = parseDigestChallenge(challenge);
                if (params != null && params.containsKey("realm") && params.containsKey("nonce")
                        && messageDigest(params) != null) {
                    return new DigestAuthorization(params);
                }
            }
        }
        return new DigestAuthorization(null);
    }

    public DigestAuthorization setUsername(String username) {
        this.username = username;
        return this;
    }

    public DigestAuthorization setPassword(String password) {
        this.password = password;
        return this;
    }

    /** True once a usable challenge, a username and a password are known. */
    public boolean isReady() {
        return challenge != null && username != null && password != null;
    }

    /**
     * Builds the Authorization header value for one request. Throws IllegalStateException when
     * isReady is false.
     */
    public String createAuthorization(String method, String uri, byte[] entityBody) {
        if (!isReady()) {
            throw new IllegalStateException("No usable digest challenge, username or password");
        }
        String realm = challenge.get("realm");
        String nonce = challenge.get("nonce");
        String algorithm = challenge.get("algorithm");
        String qop = chooseQop(challenge.get("qop"));
        String cnonce = newClientNonce();
        nonceCount++;
        String nc = String.format(Locale.US, "%08x", nonceCount);

        String ha1 = hash(username + ":" + realm + ":" + password);
        if (algorithm != null && algorithm.toLowerCase(Locale.US).endsWith("-sess")) {
            ha1 = hash(ha1 + ":" + nonce + ":" + cnonce);
        }
        String ha2 = "auth-int".equals(qop)
                ? hash(method + ":" + uri + ":" + hash(entityBody == null ? new byte[0] : entityBody))
                : hash(method + ":" + uri);
        String response = qop == null
                ? hash(ha1 + ":" + nonce + ":" + ha2)
                : hash(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);

        StringBuilder header = new StringBuilder("Digest ");
        header.append("username=").append(quote(username));
        header.append(", realm=").append(quote(realm));
        header.append(", nonce=").append(quote(nonce));
        header.append(", uri=").append(quote(uri));
        header.append(", response=").append(quote(response));
        if (algorithm != null) {
            header.append(", algorithm=").append(algorithm);
        }
        if (challenge.containsKey("opaque")) {
            header.append(", opaque=").append(quote(challenge.get("opaque")));
        }
        if (qop != null) {
            header.append(", qop=").append(qop);
            header.append(", nc=").append(nc);
            header.append(", cnonce=").append(quote(cnonce));
        }
        return header.toString();
    }

    private static String chooseQop(String offered) {
        if (offered == null) {
            return null;
        }
        String choice = null;
        for (String option : offered.split(",")) {
            String value = option.trim().toLowerCase(Locale.US);
            if (value.equals("auth")) {
                return "auth";
            }
            if (value.equals("auth-int")) {
                choice = "auth-int";
            }
        }
        return choice;
    }

    private String hash(String text) {
        return hash(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private String hash(byte[] data) {
        MessageDigest digest = messageDigest(challenge);
        byte[] bytes = digest.digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static MessageDigest messageDigest(Map<String, String> params) {
        String algorithm = params.get("algorithm");
        String name = algorithm == null ? "MD5" : algorithm.toUpperCase(Locale.US);
        if (name.endsWith("-SESS")) {
            name = name.substring(0, name.length() - "-SESS".length());
        }
        if (!name.equals("MD5") && !name.equals("SHA-256")) {
            return null;
        }
        try {
            return MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String newClientNonce() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Returns the parameters of a "Digest ..." challenge, with lower-case names, or null. */
    private static Map<String, String> parseDigestChallenge(String challenge) {
        if (challenge == null) {
            return null;
        }
        String trimmed = challenge.trim();
        if (!trimmed.regionMatches(true, 0, "Digest", 0, 6)
                || (trimmed.length() > 6 && !Character.isWhitespace(trimmed.charAt(6)))) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        int i = 6;
        int length = trimmed.length();
        while (i < length) {
            while (i < length && (Character.isWhitespace(trimmed.charAt(i)) || trimmed.charAt(i) == ',')) {
                i++;
            }
            int nameStart = i;
            while (i < length && trimmed.charAt(i) != '=' && trimmed.charAt(i) != ',') {
                i++;
            }
            String name = trimmed.substring(nameStart, i).trim().toLowerCase(Locale.US);
            if (i >= length || trimmed.charAt(i) != '=') {
                continue;
            }
            i++;
            while (i < length && Character.isWhitespace(trimmed.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < length && trimmed.charAt(i) == '"') {
                i++;
                while (i < length && trimmed.charAt(i) != '"') {
                    if (trimmed.charAt(i) == '\\' && i + 1 < length) {
                        i++;
                    }
                    value.append(trimmed.charAt(i));
                    i++;
                }
                i++;
            } else {
                while (i < length && trimmed.charAt(i) != ',') {
                    value.append(trimmed.charAt(i));
                    i++;
                }
            }
            if (!name.isEmpty()) {
                params.put(name, value.toString().trim());
            }
        }
        return params;
    }
}
