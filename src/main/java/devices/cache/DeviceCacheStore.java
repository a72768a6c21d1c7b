package devices.cache;

import cloud.AccountConfig;
import net.HttpService;

/**
 * The settings fetch of an account: the client that sends it and the account it is for.
 */
public class DeviceCacheStore {
    public HttpService httpService;
    public AccountConfig account;
}
