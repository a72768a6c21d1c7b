package data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer that carries its payload under "data".
 */
public class ApiResult<T> {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
