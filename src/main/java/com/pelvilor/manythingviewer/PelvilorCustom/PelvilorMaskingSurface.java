/*
 * Transparent surface over other views that shows a 10 by 6 motion grid and lets the user set or
 * clear cells by dragging a finger. When the surface is created it loads the grid from
 * preferences, mirrored for a remote front-facing camera, and starts a DrawThread. onTouch records
 * the finger position and mode in shared fields, which the thread polls to update motionGrid and
 * repaint. When the surface is destroyed, the thread is stopped and joined before the grid is
 * mirrored back where needed and saved to preferences as a JSON list of cell numbers.
 */
package com.pelvilor.manythingviewer.PelvilorCustom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.json.JSONArray;

import app.motion.MotionGridSettings;
import app.util.AppUtils;

public class PelvilorMaskingSurface extends SurfaceView
        implements
        SurfaceHolder.Callback,
        View.OnTouchListener {

    public final SurfaceHolder holder;
    public DrawThread drawThread;
    /**
     * Volatile because the UI thread clears it in surfaceDestroyed while DrawThread loops on it.
     */
    public volatile boolean running;
    public SharedPreferences preferences;

    /**
     * Written by onTouch on the UI thread and read by DrawThread; gridWidth and gridHeight stay 0
     * until redraw first measures the canvas.
     */
    public float touchX, touchY;
    public int gridWidth, gridHeight;
    public boolean touching;
    public boolean surfaceReady = false;
    public int touchMode;
    public static boolean interacted;
    public boolean localDevice = false;

    /**
     * Indexed [column][row]: 10 columns across the width and 6 rows down the height.
     */
    public boolean [][] motionGrid = new boolean[10][6];
    /**
     * drawCells and drawGridLines draw on whatever canvas this holds, so callers lock the holder
     * into it first.
     */
    public Canvas canvas;
    
    public PelvilorMaskingSurface(Context context, AttributeSet attrs) {

        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Placing the surface on top with a transparent pixel format lets cleared cells show
        // whatever lies beneath.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    @Override
    public void onDraw(Canvas canvas) {


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surfaceReady = true;

        // The running guard keeps a second DrawThread from starting while one is still looping;
        // surfaceDestroyed clears it, so a new surface reloads the grid.
        if(!running) {
            running = true;

            
            // preferences and localDevice are both read here, so setPreferences and setLocalDevice
            // must be called before the surface is created.
            boolean front_facing = AppUtils.getPreferenceBoolean("FrontFacingCamera", preferences);

            // A remote front-facing camera shows the stored grid mirrored.
            if (!localDevice && front_facing) {
                boolean[][] mirroredMotionGrid = MotionGridSettings.mirror(MotionGridSettings.load(preferences));
                motionGrid = mirroredMotionGrid;
            } else {
                boolean[][] backCameraMotionGrid = MotionGridSettings.load(preferences);
                motionGrid = backCameraMotionGrid;
            }

            drawThread = new DrawThread();
            drawThread.start();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // The first call after creation is where gridWidth and gridHeight get their values.
        redraw();
    }

    /**
     * Set cells are filled white and unset cells are cleared to transparent. For a 1000 by 600
     * canvas, cell i=3, j=2 spans x 300..400 and y 200..300.
     */
    public final void drawCells() {

        if(surfaceReady) {

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);

            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setColor(Color.WHITE);

            boolean grid[][] = motionGrid;

            for(int i = 0; i < 10; i++) {
                for(int j=0;j<6;j++) {
                    float x = gridWidth / 10.0F * i;
                    float y = gridHeight / 6.0F * j;
                    RectF rect = new RectF();

                    rect.set(x, y, gridWidth / 10.0F + x, gridHeight / 6.0F + y);

                    if(grid[i][j]) {
                        canvas.drawRect(rect, paint);
                    } else {
                        canvas.drawRect(rect, clearPaint);
                    }

                }
            }
        }
    }

    /**
     * Draws the 9 interior vertical lines and the 5 interior horizontal lines in gray; it runs
     * after drawCells so the lines stay on top of the filled cells.
     */
    public final void drawGridLines() {

        if(surfaceReady) {

            Paint paint = new Paint();
            paint.setColor(Color.GRAY);

            for (int i = 1; i < 10; i++) {

                canvas.drawLine(gridWidth / 10.0F * i, 0, i * (gridWidth / 10.0F), gridHeight, paint);

                for (int j = 1; j < 6; j++) {
                    canvas.drawLine(0, gridHeight / 6.0F * j, gridWidth, j * (gridHeight / 6.0F), paint);
                }
            }

        }
    }

    public void redraw() {

        if(surfaceReady) {
            // Reads the size from the locked canvas so the cell geometry always matches the
            // current surface.
            canvas = holder.lockCanvas();
            gridHeight = canvas.getHeight();
            gridWidth = canvas.getWidth();
            drawCells();
            drawGridLines();
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public class DrawThread extends Thread {

        public final Paint clearPaint = new Paint();
        public final Paint paint = new Paint();

        
        @Override
        public void run() {

            paint.setColor(Color.WHITE);

            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


            // The loop repeats until surfaceDestroyed clears running; it only edits and repaints
            // while a finger is down.
            while (running) {

                if (touching) {


                    for(int i = 0; i < 10; i++) {
                        for (int j = 0; j < 6; j++) {

                            // Hit testing uses integer cell sizes: with gridWidth 1000 each column
                            // is 100 wide, so touchX 250 falls in column 2; a point exactly on a
                            // border matches no cell.
                            if (touchX > i * (gridWidth / 10) && touchX < i * (gridWidth / 10) + (gridWidth / 10)) {

                                if (touchY > j * (gridHeight / 6) && touchY < j * (gridHeight / 6) + (gridHeight / 6)) {
                                    if (touchMode == 1) {
                                        motionGrid[i][j] = true;
                                       
                                    } else {
                                        motionGrid[i][j] = false;

                                    }


                                }
                            }
                        }
                    }

                    canvas = holder.lockCanvas();
                    // lockCanvas can return null while the surface is not available, in which case
                    // this frame is skipped.
                    if (canvas != null) {
                        drawCells();
                        drawGridLines();

                        holder.unlockCanvasAndPost(canvas);
                    }

                }
            }

        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Cleared before the join so the DrawThread loop exits and the join can return.
        running = false;
        surfaceReady = false;
       

        drawThread.interrupt();
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }


        // Saving after the join means motionGrid is no longer being changed by the thread while it
        // is read.
        saveMotionGrid();
        
       
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                interacted = true;
                touchX = event.getX();
                touchY = event.getY();

                boolean lookupValue = false;

                // Finds the value of the cell under the finger; a touch outside every cell leaves
                // lookupValue false, so the drag sets cells.
                for(int i = 0;i < 10;i++) {
                    for (int j = 0; j < 6; j++) {

                        if (touchX > i * (gridWidth / 10) && touchX < i * (gridWidth / 10) + (gridWidth / 10)) {

                            if (touchY > j * (gridHeight / 6) && touchY < j * (gridHeight / 6) + (gridHeight / 6)) {

                                lookupValue = motionGrid[i][j];

                            }
                        }
                    }

                }

                // Touching a set cell clears cells, otherwise sets them.
                if(lookupValue) {
                    touchMode = 2;
                } else {
                    touchMode = 1;
                }

                // The mode stays fixed for the rest of the drag, so one gesture either sets or
                // clears cells, never both.
                touching = true;

                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;

            case MotionEvent.ACTION_MOVE:
                touching = true;

                touchX = event.getX();
                touchY = event.getY();

                break;

        }

        // Consuming every event keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    public void setLocalDevice(boolean local_device) {
        this.localDevice = local_device;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Writes the displayed grid to preferences under the front or back key, undoing the mirroring
     * applied when it was loaded.
     */
    public void saveMotionGrid() {
        boolean[][] curMotionGrid = new boolean[10][6];
        boolean frontfacingCamera = AppUtils.getPreferenceBoolean("FrontFacingCamera", preferences);

        // A remote front-facing camera's grid is mirrored back before it is stored.
        if (localDevice || !frontfacingCamera) {
            curMotionGrid = motionGrid;
        } else {
            boolean[][] mirrored = MotionGridSettings.mirror(motionGrid);
            curMotionGrid = mirrored;
        }

        SharedPreferences prefs = this.preferences;

        JSONArray pinsJ = new JSONArray();
        boolean front_facing = false;
        // Without a stored FrontFacingCamera value, the grid is saved under the back key.
        if (prefs.contains("FrontFacingCamera")) {
            front_facing = AppUtils.getPreferenceBoolean("FrontFacingCamera", prefs);
        }
        int width = curMotionGrid.length;
        int height = curMotionGrid[0].length;
        int pin = 1;

        // Cells are numbered from 1 row by row, so pin = y * 10 + x + 1; cell x=2, y=1 is stored
        // as 13.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (curMotionGrid[x][y]) {
                    pinsJ.put(pin);
                }
                pin++;
            }
        }

        SharedPreferences.Editor motionGridSettings = prefs.edit();
        if (front_facing) {
            motionGridSettings.putString("motionGridFront", pinsJ.toString());
        } else {
            motionGridSettings.putString("motionGridBack", pinsJ.toString());
        }
        // commit writes synchronously, so the grid is stored before surfaceDestroyed returns.
        motionGridSettings.commit();
    }
}
