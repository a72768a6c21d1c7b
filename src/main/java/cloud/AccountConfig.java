package cloud;

/**
 * Where an account's server API lives and the account's uid there.
 */
public class AccountConfig {
    public String apiBase;
    public String uid;
}
