/*
 * Reads issue and expiry times from the part of a token before the first asterisk, decoded from
 * URL-safe Base64 and split on colons.
 */
package app.account;

import android.util.Base64;

public class TimedToken {

    public long issuedAt;
    public long expiresAt;

    public TimedToken(String token) {
        String t = token.split("\\*")[0];
        try {
            byte[] parseToken = Base64.decode(t, Base64.URL_SAFE);
            String tokenBeforeSign = new String(parseToken);
            String[] strSplit = tokenBeforeSign.split(":");

            issuedAt =  Long.parseLong(strSplit[1]);
            // Field 2 is added to field 1 and the sum is scaled by 1000, while issuedAt stays
            // unscaled: "x:1000:60" gives issuedAt 1000 and expiresAt 1060000.
            expiresAt = (Long.parseLong(strSplit[1]) + Long.parseLong(strSplit[2])) * 1000;
        } catch (IllegalArgumentException e) {
            e.getMessage();
            // Bad Base64 or a non-numeric field lands here and gives 100 seconds from now.
            expiresAt = System.currentTimeMillis() + 100000;
        }
    }
}
