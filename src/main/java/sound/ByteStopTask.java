package sound;

public class ByteStopTask implements Runnable {
    public final ByteUtils helper;

    public ByteStopTask(ByteUtils helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.stop();
    }
}
