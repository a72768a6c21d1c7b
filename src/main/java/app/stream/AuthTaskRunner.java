package app.stream;

import app.account.AccountManager;

import android.os.AsyncTask;

/**
 * Runs login authentication related work
 */
public class AuthTaskRunner {
    public static final int ZERO = 0;

    public interface Callback {
        void onStart();
        void onFinished(boolean success);
    }

    public final Callback callback;

    public AuthTaskRunner(Callback callback) {
        this.callback = callback;
    }

    /**
     * A new LoginTask is made on every call because an AsyncTask instance can be executed only
     * once.
     */
    public synchronized void start() {
        LoginTask loginTask = new LoginTask();
        loginTask.execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The callback gets onStart before the login and then onFinished with tryLogin's result.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            return LoginSession.instance.tryLogin();
        }

        @Override
        public void onPreExecute() {
            callback.onStart();
        }

        @Override
        public void onPostExecute(Boolean success) {
            callback.onFinished(success);
        }
    }

    public class AltLoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Reports checkCameraLimit's result as the success flag.
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            return AccountManager.instance.checkCameraLimit(LoginSession.instance.userId);
        }

        @Override
        public void onPreExecute() {
            callback.onStart();
        }

        @Override
        public void onPostExecute(Boolean success) {
            callback.onFinished(success);
        }
    }
}
