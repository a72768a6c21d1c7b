/*
 * Stand-in for ExoPlayer's MediaSourceList / Player pieces (observer, binder, position, commands) (the library is not served here). Only the members the code names.
 */
package media;

public class ListAdapterHolder {
    public interface Observer {
        void onRecordChanged(Object record);

        void onListChanged(java.util.List records);
    }

    public interface Binder {
        void bind(Object fragment);

        void attach(Object holder);
    }

    public static class Position {
    }

    public static class Data implements media.Bundleable {
        public static final Data EMPTY = new Data(null, null);

        public Data(Object flags, Object unused) {
        }
    }
}
