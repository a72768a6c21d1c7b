package app.stream;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tracks how much consecutive sensor readings differ: the last ten
 * deltas, and a longer history sampled from them.
 */

public class MotionDetector {
    public static final int ZERO = 0;
    public SensorManager sensorManager;
    public SensorEventListener listener;

    public float lastX, lastY, lastZ;
    private boolean hasLast = false;

    public boolean running = false;

    public int sampleCount; //counts deltas since the last history entry

    //stores difference from last readings for last 10 readings
    public ArrayList<Double> recentDiffs;
    //every 300 deltas the oldest recent delta is kept here, up to 60 entries
    public ArrayList<Double> averages;

    public MotionDetector(Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        recentDiffs = new ArrayList<Double>();
        averages = new ArrayList<Double>();
        //set up sensorEventListener
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                int i = ZERO;

                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                float dz = Math.abs(z - lastZ);
                // A delta is stored only once a previous reading exists. The
                // first reading only sets the baseline.
                if (hasLast) {
                    double delta = dx + dy + dz; //store delta
                    // Once ten deltas are held, each new one pushes out the oldest. sampleCount
                    // only counts deltas taken while the list is full.
                    if (recentDiffs.size() == 10) { //keep 10 deltas in list
                        double remove = recentDiffs.get(0);
                        recentDiffs.remove(0);
                        recentDiffs.add(9, delta);
                        sampleCount++;
                        // Every 300th delta moves the value it pushed out into the history. Sixty
                        // entries therefore span about 18,000 readings.
                        if (sampleCount >= 300) {
                            if (averages.size() == 60) { //history is full, drop the oldest entry
                                averages.remove(0);
                                averages.add(59, remove);
                            } else { //history not full yet
                                averages.add(remove);
                            }
                            sampleCount = 0;
                        }
                    } else { //just keep adding deltas until there are at least ten
                        recentDiffs.add(delta);
                    }
                }
                lastX = x;
                lastY = y;
                lastZ = z;
                hasLast = true;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int acc) {}
        };
    }

    //average of the sampled history, 0 if there is none
    public double getAverage(){
        double avg = 0;
        if (averages != null){
            if (averages.size() > 0){
                for (Double num : averages){
                    avg += num;
                }
                avg = avg / averages.size();
            }
        }
        return avg; //returns 0 if more data needed
    }

    //largest of the recent deltas, 0 if there are none
    public double getPeak() {
        double peak = 0;
        if (recentDiffs != null) {
            if (recentDiffs.size() > 0) {
                // Collections.max throws on an empty list, hence the size check.
                peak = Collections.max(recentDiffs);
            }
        }
        return peak;
    }
}
