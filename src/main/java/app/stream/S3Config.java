package app.stream;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class S3Config {
    public String policy;
    public String accessKeyId;
    public String certificate;
    public String bucketUrl;

    /**
     * Without "apps3access" the fields stay null. Keys missing inside it become "".
     */
    public S3Config(JSONObject credentials) {
        try {
            this.readConfig(credentials);
        } catch (JSONException e) {
        }
    }

    /**
     * Gives folder/yyyy/MM/dd/name, with the date taken in UTC.
     */
    public String buildUrl(String folder, long time, String suffix) {
        return folder + "/" + this.formatDate(time) + "/" + this.buildFileName(time, suffix);
    }

    public String buildFileName(long time, String suffix) {
        // A null stream name is replaced by the text "null" and stored back on the session. Every
        // "-nr" in the name is removed.
        if (LoginSession.instance.streamName == null) {
            LoginSession.instance.streamName = "null";
        }
        String streamName = LoginSession.instance.streamName.replace("-nr", "");
        //milliseconds written as seconds with a decimal point
        BigDecimal seconds = new BigDecimal(time).scaleByPowerOfTen(-3);
        return streamName + "_" + seconds.toString() + suffix;
    }

    public String formatDate(long timestamp) {

        // UTC keeps the folder date independent of the device time zone. Locale.ENGLISH keeps the
        // digits ASCII.
        TimeZone tz = TimeZone.getTimeZone("UTC");

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date(timestamp));

        return nowAsISO;
    }

    public final void readConfig(JSONObject credentials) throws JSONException {
        if (credentials.has("apps3access")) {
            JSONObject json = credentials.getJSONObject("apps3access");
            this.accessKeyId = json.optString("awsAccessKeyID");
            this.policy = json.optString("awsPolicy");
            this.certificate = json.optString("awsCertificate");
            this.bucketUrl = json.optString("awsS3BucketURL");
        }
    }

}
