package sound;

public class ByteStartTask implements Runnable {
    public final ByteUtils helper;

    public ByteStartTask(ByteUtils helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.start();
    }
}
