package app.sound.tasks;

import sound.ByteUtils;

public class SoundLevelTask implements Runnable {
    public final ByteUtils controller;
    public final int level;

    public SoundLevelTask(ByteUtils controller, int level) {
        this.controller = controller;
        this.level = level;
    }

    @Override
    public void run() {
        controller.onLevel(level);
    }
}
