package app.sound.tasks;

import sound.ByteUtils;

public class SoundResetTask implements Runnable {
    public final ByteUtils controller;

    public SoundResetTask(ByteUtils controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.reset();
    }
}
