/*
 * An endpoint that holds a list of type strings, empty until callers add to it.
 */
package app.onvif.discovery;

import java.util.ArrayList;
import java.util.List;

public class TypedEndpoint extends ServiceEndpoint {

    public List<String> types = new ArrayList<>();

    public TypedEndpoint(String url) {
        super(url, "", "");
    }
}
