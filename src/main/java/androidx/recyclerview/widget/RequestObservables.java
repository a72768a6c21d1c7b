package androidx.recyclerview.widget;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;

import app.account.ApiClient;
import io.reactivex.Observable;

/**
 * Server requests as Observables: the request runs when subscribed, on the subscribing
 * scheduler, and emits its response once.
 */
public final class RequestObservables {

    private RequestObservables() {
    }

    /**
     * Appends the object's text and then the suffix, and returns the whole text.
     */
    public static String concat(Object value, StringBuilder builder, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static Observable<ApiClient.Response> request(final String method, final String url, final List<NameValuePair> params,
                                                         final String body, final Map<String, String> headers) {
        return Observable.fromCallable(new Callable<ApiClient.Response>() {
            @Override
            public ApiClient.Response call() {
                return ApiClient.executeRequest(url, params, method, body, headers);
            }
        });
    }
}
