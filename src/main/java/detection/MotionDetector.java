package detection;

/**
 * The state of motion detection over a grid of 6 rows by 10 columns, which a frame processor
 * updates frame by frame. Subclasses score the frames and report alerts.
 */
public abstract class MotionDetector {
    public static final int ROWS = 6;
    public static final int COLUMNS = 10;

    public int width;
    public int height;
    /** Set while a session runs. */
    public volatile boolean running = false;
    public volatile boolean active = false;
    public volatile boolean enabled = true;
    public volatile boolean paused = false;
    public volatile boolean pauseRequested = false;
    /** Set for one frame whose score must not count. */
    public volatile boolean skipFrame = false;
    public boolean triggered = false;
    public boolean alertActive = false;
    public boolean alertStarted = false;
    public boolean startAlertPending = false;
    public long alertStartTime;
    public int frameCount;
    public int baselineCounter;
    public int peakScore;
    public int motionLevel;
    public float lastScore;
    /** Score levels, indexed by sensitivity; set by initThresholds. */
    public int[] levels;
    public int threshold;
    /** How many times its baseline a cell's score is lowered by. */
    public int adjustFactor;
    public int[][] cellScores = new int[ROWS][COLUMNS];
    public int[][] cellPeaks = new int[ROWS][COLUMNS];
    public int[][] cellMaxima = new int[ROWS][COLUMNS];
    public int[][] cellBaselines = new int[ROWS][COLUMNS];

    public abstract long getTimeSeconds();

    /** Cells to leave out, indexed [row][column]. */
    public abstract boolean[][] getIgnoreMask();

    /** The change of each cell since the last frame, indexed [row][column]. */
    public abstract float[][] computeMotionScores();

    public abstract void onMotionDetected(long alertStartTime);

    public abstract void onMotionChanged(long lastAlertTimeSec, int hitsScore);

    public abstract void triggerAlertSound();

    public abstract void sendStartAlert(long alertStartTime);

    public abstract void logSample(char code, int maxIntegers, String value);

    public abstract void logSampleValue(char code, int maxIntegers, String format, int value);

    /** Sets levels, threshold and adjustFactor from the current settings. */
    public abstract void initThresholds();

    public void applySensitivity() {
        initThresholds();
    }

    /** Ends any alert and forgets what earlier frames taught: scores, peaks and baselines. */
    public synchronized void reset() {
        triggered = false;
        alertActive = false;
        alertStarted = false;
        startAlertPending = false;
        skipFrame = false;
        frameCount = 0;
        baselineCounter = 0;
        peakScore = 0;
        motionLevel = 0;
        lastScore = 0;
        cellScores = new int[ROWS][COLUMNS];
        cellPeaks = new int[ROWS][COLUMNS];
        cellMaxima = new int[ROWS][COLUMNS];
        cellBaselines = new int[ROWS][COLUMNS];
    }

    public void stop() {
        running = false;
        reset();
    }
}
