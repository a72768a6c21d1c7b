package app.motion;

import android.content.SharedPreferences;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A camera's motion grid: 10 x 6 cells, stored as a JSON array of the pins of the ignored cells
 * under "motionGridFront" or "motionGridBack". Pins are numbered row by row from 1, so cell
 * x = 3, y = 2 is pin 2 * 10 + 3 + 1 = 24 (PelvilorMaskingSurface.saveMotionGrid writes them).
 */
public class MotionGridSettings {

    private static final int WIDTH = 10;
    private static final int HEIGHT = 6;

    /** The stored pins of the camera in use (front when "FrontFacingCamera" is set); "[]" if none. */
    public static String readMask(SharedPreferences prefs) {
        String key = AppUtils.getPreferenceBoolean("FrontFacingCamera", prefs) ? "motionGridFront" : "motionGridBack";
        return prefs.getString(key, "[]");
    }

    /** The grid [x][y] of the pins; text that is no JSON array of pins gives an empty grid. */
    public static boolean[][] parseMask(String pins) {
        boolean[][] grid = new boolean[WIDTH][HEIGHT];
        try {
            JSONArray array = new JSONArray(pins);
            for (int i = 0; i < array.length(); i++) {
                int index = array.getInt(i) - 1;
                if (index >= 0 && index < WIDTH * HEIGHT) {
                    grid[index % WIDTH][index / WIDTH] = true;
                }
            }
        } catch (JSONException e) {
            e.toString();
        }
        return grid;
    }

    /** The grid of the camera in use. */
    public static boolean[][] load(SharedPreferences prefs) {
        return parseMask(readMask(prefs));
    }

    /** A copy of the grid flipped left to right. */
    public static boolean[][] mirror(boolean[][] grid) {
        boolean[][] mirrored = new boolean[grid.length][];
        for (int x = 0; x < grid.length; x++) {
            mirrored[grid.length - 1 - x] = grid[x].clone();
        }
        return mirrored;
    }

    /** The grid [x][y] turned into a mask [row][column], the order the motion detector reads. */
    public static boolean[][] toMask(boolean[][] grid) {
        boolean[][] mask = new boolean[HEIGHT][WIDTH];
        for (int x = 0; x < grid.length && x < WIDTH; x++) {
            for (int y = 0; y < grid[x].length && y < HEIGHT; y++) {
                mask[y][x] = grid[x][y];
            }
        }
        return mask;
    }

    /** The stored pins of the front or back camera, as sent to the cloud. */
    public static JSONArray getMotionGrid(boolean front, SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString(front ? "motionGridFront" : "motionGridBack", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
