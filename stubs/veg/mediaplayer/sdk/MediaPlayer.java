// Stand-in for the VXG Media Player SDK view (veg.mediaplayer.sdk.MediaPlayer): its native
// decoders are not available here, so it only keeps the state and the callback that the app set.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;

public class MediaPlayer extends FrameLayout {

    public enum PlayerState {
        Opening, Opened, Started, Paused, Stopped, Closing, Closed
    }

    public enum PlayerNotifyCodes {
        CP_CONNECT_STARTING(101),
        CP_CONNECT_SUCCESSFUL(102),
        CP_CONNECT_FAILED(103),
        CP_INTERRUPTED(104),
        CP_ERROR_DISCONNECTED(105),
        CP_STOPPED(106),
        CP_INIT_FAILED(107),
        CP_ERROR_NODATA_TIMEOUT(108),
        VDP_STOPPED(201),
        VRP_STOPPED(300),
        VRP_NEED_SURFACE(302),
        VRP_SURFACE_ACQUIRE(303),
        ADP_STOPPED(400),
        ARP_STOPPED(500),
        PLP_BUILD_FAILED(601),
        PLP_PLAY_FAILED(602),
        PLP_CLOSE_FAILED(603),
        PLP_EOS(604),
        PLP_ERROR(605);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    public interface MediaPlayerCallback {
        int Status(int status);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    private PlayerState state = PlayerState.Closed;
    private MediaPlayerConfig config;
    private MediaPlayerCallback callback;

    public MediaPlayer(Context context) {
        super(context);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerState getState() {
        return state;
    }

    public void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        this.config = config;
        this.callback = callback;
        state = PlayerState.Opened;
    }

    public void Close() {
        state = PlayerState.Closed;
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        Close();
    }
}
