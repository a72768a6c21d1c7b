/*
 * Runs a local HTTP proxy that serves an HLS playlist and its media segments for one cameraId and
 * time range, keeping a disk copy of each file it fetches. Files are stored in a directory named
 * "<cameraId>-<userId>" under a private app folder. Two maps saved as strings in shared
 * preferences record each entry's end time and last access time. The constructor drops an entry
 * whose end time changed or that is over 12 hours old, stamps its access time, then evicts the
 * least recently used keys beyond 20. serve() answers from disk on a hit; on a miss it downloads
 * the file with the account token, saves it and serves the saved copy.
 */
package app.poll;

import app.account.AccountManager;
import app.account.EventTimer;
import app.account.ProxyServerBase;
import app.config.CacheOffsets;
import app.ui.CacheHost;
import app.io.IoUtils;

import android.content.Context;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VideoCacheServer extends ProxyServerBase {

    public static final int NONE = 0;
    /**
     * Keys both preference maps and names the entry directory. It is also the base from which
     * serve() derives the playlist start time.
     */
    public long cameraId;
    public String baseUrl;
    public StreamListener listener;
    public File cacheDir;
    public long endTime;
    public String userId;
    public long eventId;
    /**
     * Set by shutdown(). It ends the token wait in serve() and makes saveStream abort and delete a
     * partial download.
     */
    public boolean stopped;
    public boolean isEvent;


    public VideoCacheServer(int port,
                            Context ctx,
                            String baseUrlIn,
                            String userIdIn,
                            long camId,
                            long endTimeIn,
                            boolean event,
                            long eventIdIn) throws FileNotFoundException {
        super(port);
        stopped = false;
        baseUrl = baseUrlIn;
        userId = userIdIn;
        cameraId = camId;
        endTime = endTimeIn;
        isEvent = event;
        eventId = eventIdIn;
        // Throws FileNotFoundException out of the constructor when the root folder can't be
        // created.
        cacheDir = VideoCacheServer.getCacheRoot();
        // Map 1 holds the end time recorded for each cached entry
        Map<String, Long> postKeyMap = loadMap(1);
        // getEntryDir creates the directory if it is missing, so a key present in the map with no
        // directory counts as fresh, because its lastModified is now.
        if (postKeyMap.containsKey(Long.toString(cameraId))) {
            File entryDir = new File(getEntryDir());
            long timenow = System.currentTimeMillis();
            long storedtime = entryDir.lastModified();
            boolean needsExpiration = false;
            // Entries older than 12 hours are discarded
            if(System.currentTimeMillis() - entryDir.lastModified() > 43200000L) {
               needsExpiration = true;
            }
            // Example: a stored end time of 1000 against an endTime of 1200 deletes the entry even
            // when it is recent. Equal end times keep it unless it is over 12 hours old.
            if (postKeyMap.get(Long.toString(cameraId)).longValue() != endTime || needsExpiration) {
                deleteEntry();
            }
        }
        // Written after the check so that the next construction compares against this server's
        // endTime.
        postKeyMap.put(Long.toString(cameraId), endTime);
        storeMap(postKeyMap, 1);
        // Map 0 holds the last access time of each cached entry
        Map<String, Long> keyMap = loadMap(0);
        // Both branches set the access time to now, which makes this entry the most recently used.
        if (keyMap.containsKey(Long.toString(cameraId))) {
            keyMap.remove(Long.toString(cameraId));
            keyMap.put(Long.toString(cameraId), System.currentTimeMillis());
        } else {
            keyMap.put(Long.toString(cameraId), System.currentTimeMillis());
        }
        storeMap(keyMap, 0);
        try {
            // Runs after this key is stamped with the current time, so eviction picks older keys
            // first.
            evictOldest();
        } catch (FileNotFoundException e) {
            e.toString();
        }
    }

    /**
     * Creates the "manythingvideos" folder inside the private "manyevents" app directory on first
     * use, and throws FileNotFoundException if mkdirs fails.
     */
    public static File getCacheRoot() throws FileNotFoundException {
        File ret = null;
        ret = new File(PelvilorApplication.appContext.getDir("manyevents", Context.MODE_PRIVATE) + "/manythingvideos");
        if (!ret.exists()) {
            if (!ret.mkdirs()) {
                throw new FileNotFoundException("Couldn't find alert folders");
            }
        }
        return ret;
    }

    @Override
    public ProxyServerBase.Response serve(ProxyServerBase.Request request) {
        ProxyServerBase.Response response = null;
        ProxyServerBase.Response.Status status = ProxyServerBase.Response.Status.OK;
        // Blocks the request, polling once a second, until the account token is valid or the
        // server stops; an interrupt ends the wait and the response is null.
        while (!stopped && !AccountManager.instance.isTokenValid()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        String last = ((ProxyServerBase.HttpRequest) request).uri;
        // Example: "/seg/part12.m4s" splits into ["/seg/part12", "m4s"], and only the last element
        // is compared.
        String[] splitLast = last.split("\\.");
        if (splitLast[splitLast.length - 1].equals("m3u8")) {
            String finalUrl = null;
            HttpURLConnection urlConnection = null;
            try {
                // The playlist's cache name is this start time. For example, if cameraId were 5000
                // and liveOffsetSeconds 30, a live request would use 4970.m3u8.
                long startRoundTime = isEvent ? (cameraId - CacheOffsets.eventPrerollSeconds) : (cameraId - CacheOffsets.liveOffsetSeconds);
                InputStream inputStream = null;
                try {
                    inputStream = openCachedFile(Long.toString(startRoundTime) + ".m3u8");
                    if (listener != null) {
                        // The listener is cast to CacheHost, so any listener set on this server
                        // must be one. A lap is recorded only on a cache hit.
                        EventTimer eventTimer = ((CacheHost) listener).owner.videoAnalytics;
                        if (eventTimer != null) {
                            eventTimer.lap("m3u8");
                        }
                    }
                } catch (IOException e) {
                    IoUtils.closeQuietly(inputStream);
                    inputStream = null;
                }
                if (inputStream != null) {
                    response = new ProxyServerBase.Response(status, "application/x-mpegURL", inputStream);
                } else {

                    // rom is 1 for events and 0 otherwise; the end time and eventId are passed on
                    // unchanged.
                    int isRom = isEvent == true ? 1 : 0;
                    String query = "/alerturl.m3u8?uid=" + userId + "&startt=" + startRoundTime + "&endt=" + endTime + "&rom=" + isRom + "&id=" + eventId + "&buildmp4=0&format=fmp4";
                    URL realUrl = null;
                    finalUrl = baseUrl + query;
                    realUrl = new URL(finalUrl);
                    urlConnection = (HttpURLConnection) realUrl.openConnection();
                    urlConnection.setDoOutput(false);
                    urlConnection.addRequestProperty("x-token", AccountManager.instance.authToken);
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    // The download is written to disk first and the response reads the saved file.
                    // If the save fails or is interrupted, saveStream deletes the partial file,
                    // the reopen below throws, and the response stays null.
                    saveStream(inputStream, startRoundTime + ".m3u8");
                    InputStream finalStream = null;
                    finalStream = openCachedFile(Long.toString(startRoundTime) + ".m3u8");
                    response = new ProxyServerBase.Response(status, "application/x-mpegURL", finalStream);
                }
            } catch (IOException e) {
                e.getMessage();
            }
            finally {
                if (urlConnection != null) {
                    // Disconnecting does not affect the response, which reads from the saved file
                    // rather than the connection.
                    urlConnection.disconnect();
                }
            }
        } else if ((splitLast[splitLast.length - 1].equals("ts")) || (splitLast[splitLast.length - 1].equals("m4s")) || (splitLast[splitLast.length - 1].equals("mp4"))) {
            String finalUrl = null;
            HttpURLConnection urlConnection = null;
            try {
                // Example: the URI "/v/abc/12.ts" gives baseUrl + "/v/abc/12.ts?uid=" + userId.
                // The piece after the last "/", with the query cut off, is "12.ts", which becomes
                // the cache file name.
                finalUrl = baseUrl + last + "?uid=" + userId;
                String[] split = finalUrl.split("\\/");
                String path = split[split.length - 1];
                String[] splitPath = path.split("\\?");
                InputStream inputStream = null;
                try {
                    inputStream = openCachedFile(splitPath[NONE]);
                } catch (IOException e) {

                    inputStream = null;
                }
                if (inputStream != null) {
                    // Every segment type, including m4s and mp4, is served as video/MP2T.
                    response = new ProxyServerBase.Response(status, "video/MP2T", inputStream);
                } else {
                    URL realUrl = null;
                    realUrl = new URL(finalUrl);
                    urlConnection = (HttpURLConnection) realUrl.openConnection();
                    urlConnection.setDoOutput(false);
                    urlConnection.addRequestProperty("x-token", AccountManager.instance.authToken);
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    saveStream(inputStream, splitPath[NONE]);
                    InputStream finalStream = null;
                    finalStream = openCachedFile(splitPath[NONE]);
                    response = new ProxyServerBase.Response(status, "video/MP2T", finalStream);
                }
            } catch (IOException e) {
                e.getMessage();
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }
        return response;
    }

    /**
     * Removes this key from the access time map along with the entry's files, and stores that map
     * itself so the constructor's later loadMap(0) sees the removal. getEntryDir recreates a
     * missing directory, so the exists() check holds whenever getEntryDir returns. The end time
     * map keeps its key, and the constructor overwrites it next.
     */
    public void deleteEntry() throws FileNotFoundException {
        Map<String, Long> keyMap = loadMap(0);
        keyMap.remove(Long.toString(cameraId));
        File entryDir = new File(getEntryDir());
        if (entryDir.exists()) {
            File[] listFiles = entryDir.listFiles();
            for (File file : listFiles) {
                file.delete();
            }
            entryDir.delete();
            Long.toString(cameraId);
        }
        storeMap(keyMap, 0);
    }

    // Drops the least recently accessed keys while more than 20 entries are recorded
    public void evictOldest() throws FileNotFoundException {
        // Each pass reloads the map, sorts a copy of the access times, and removes the key holding
        // the smallest one; if several keys share that time, the last one iterated is removed.
        // Example: with 21 keys, the key stamped earliest loses its directory and map entry,
        // leaving 20.
        while (loadMap(0).size() > 20) {
            Map<String, Long> keyMap = loadMap(0);
            long[] values = new long[keyMap.size()];
            int count = NONE;
            for (String key : keyMap.keySet()) {
                values[count] = (keyMap.get(key)).longValue();
                count++;
            }
            Arrays.sort(values);
            long targetTime = values[NONE];
            String targetKey = "";
            for (String key : keyMap.keySet()) {
                if (keyMap.get(key).longValue() == targetTime) {
                    targetKey = key;
                }
            }
            keyMap.remove(targetKey);
            // Map keys hold only the id, so the directory path is rebuilt with this server's
            // userId.
            File entryDir = new File(cacheDir.getPath() + "/" + targetKey + "-" + userId);
            if (entryDir.exists()) {
                File[] listFiles = entryDir.listFiles();
                for (File file : listFiles) {
                    file.delete();
                }
                entryDir.delete();
            }
            storeMap(keyMap, 0);
        }
    }

    public final String getEntryDir() throws FileNotFoundException {
        // Called before every file access. It creates the directory on demand, so callers never
        // get a path to a missing directory.
        File entryDir = new File(cacheDir.getPath() + "/" + Long.toString(cameraId) + "-" + userId);
        if (!entryDir.exists()) {
            if (!entryDir.mkdirs()) {
                throw new FileNotFoundException("Couldn't create directories.");
            }
        }
        return entryDir.getPath();
    }

    // key 0 reads the access time map, key 1 the end time map
    public final Map<String, Long> loadMap(int key) {
        Map<String, Long> tempMap = new HashMap<String, Long>();
        switch (key) {
            case 0:
                String concatMap1 = AccountManager.instance.prefs.getString("cachedmap", "");
                if (!concatMap1.equals("")) {
                    String[] splitMaps = concatMap1.split("\\*");
                    for (String mapStr : splitMaps) {
                        String[] keyVal = mapStr.split("\\:");
                        tempMap.put(keyVal[NONE], Long.parseLong(keyVal[1]));
                    }
                }
                break;

            case 1:
                String concatMap2 = AccountManager.instance.prefs.getString("cachedtimemap", "");
                if (!concatMap2.equals("")) {
                    String[] splitMaps = concatMap2.split("\\*");
                    for (String mapStr : splitMaps) {
                        String[] keyVal = mapStr.split("\\:");
                        tempMap.put(keyVal[NONE], Long.parseLong(keyVal[1]));
                    }
                }
                break;

            default:
                break;
        }

        return tempMap;
    }

    public final InputStream openCachedFile(String filename) throws FileNotFoundException {
        // Throws FileNotFoundException when the file isn't cached, and serve() treats that as a
        // cache miss.
        File file = new File(getEntryDir() + "/" + filename);
        return new FileInputStream(file.getPath());
    }

    /**
     * Copies in 4096-byte chunks and checks stopped before each write. It always closes the source
     * stream. byteCount starts at 1, so a failure before the first read also counts as incomplete
     * and triggers the delete below.
     */
    public final void saveStream(InputStream stream, String filename) throws FileNotFoundException {
        String appContext = getEntryDir();
        BufferedOutputStream bOutStream = null;
        String filePath = null;
        int byteCount = 1;
        try {
            if (!appContext.equals("")) {
                filePath = appContext + "/" + filename;
                FileOutputStream outStream = new FileOutputStream(filePath);
                bOutStream = new BufferedOutputStream(outStream);
                byte[] dataChunk = new byte[4096];
                byteCount = stream.read(dataChunk);
                while (byteCount != -1) {
                    if (stopped) {
                        break;
                    }
                    bOutStream.write(dataChunk, 0, byteCount);
                    byteCount = stream.read(dataChunk);
                }
            }
        } catch (Exception e) {

            e.toString();
        }
        finally {
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(bOutStream);
            // A download interrupted by shutdown or by a failure leaves no partial file behind
            if (filePath != null && (stopped || byteCount != -1)) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
    }

    public final void storeMap(Map<String, Long> tempMap, int key) {
        // An empty map is not written, so the stored string stays as it was.
        if (tempMap.size() > NONE) {
            String concatMap = "";
            for (String mapKey : tempMap.keySet()) {
                // Example: {12=500, 7=300} becomes "12:500*7:300*" in HashMap order, which is the
                // format loadMap parses.
                concatMap += mapKey + ":" + String.valueOf(tempMap.get(mapKey)) + "*";
            }
            switch (key) {
                case 0:
                    AccountManager.instance.prefsEditor.putString("cachedmap", concatMap);
                    // commit() writes the preferences synchronously before returning.
                    AccountManager.instance.prefsEditor.commit();
                    break;
                case 1:
                    AccountManager.instance.prefsEditor.putString("cachedtimemap", concatMap);
                    AccountManager.instance.prefsEditor.commit();
                    break;
            }
        }
    }

    public interface StreamListener {

    }

    /**
     * Sets stopped first so that waiting requests and running downloads end. It then closes the
     * server socket, closes every tracked client socket while holding this object's lock, and
     * joins the listener thread. Errors at each step are swallowed.
     */
    public void shutdown() {
        stopped = true;
        try {
            ServerSocket socket = serverSocket;
            try {
                socket.close();
            } catch (IOException e) {
                // ignored
            }
            synchronized (this) {
                for (Socket client : openSockets) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
            Thread thread = listenerThread;
            if (thread != null) {
                // join() blocks until the listener thread exits, so calling shutdown() from that
                // thread would wait forever.
                thread.join();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
