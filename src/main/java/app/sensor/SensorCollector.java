/*
 * Reads the accelerometer through a lazily created singleton listener and keeps a bounded history
 * of three-axis readings. getSnapshot registers the listener, polls for an event for up to ten
 * seconds, rounds the latest x, y and z values to two decimals, then unregisters. recordSnapshot
 * appends such a reading to the history, and formatSnapshots joins the newest 50 into one
 * separated string. registerCount is shared across overlapping callers, so the SensorManager
 * registration is made on the first count and removed only when the count returns to zero.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.volcengine.mobsecBiz.matrix.pgla;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class SensorCollector implements SensorEventListener {
    static {
        new DecimalFormat((String) pgla.a(0x1000001, 0, 0L,
                "", new byte[0]));
    }
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    public static volatile SensorCollector instance = null;
    public SensorManager sensorManager = null;
    /**
     * Outstanding successful registrations; only the transition from 0 and back to 0 touches the
     * SensorManager.
     */
    public int registerCount;
    /**
     * Set to 1 by onSensorChanged and reset to 0 after each snapshot, so every snapshot waits for
     * a fresh event.
     */
    public int dataReady = 0;
    /**
     * Not cleared between snapshots, so a timed-out wait returns the last values seen, or zeros if
     * no event ever arrived.
     */
    public float[] latestValues = new float[3];
    // recent snapshots; trimmed to the latest 50 once more than 100 are held
    public ArrayList snapshots = new ArrayList();

    /**
     * If the application context is null, sensorManager stays null and registration and
     * unregistration do nothing.
     */
    public SensorCollector(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            sensorManager = (SensorManager) appContext
                    .getSystemService((String) pgla.a(0x1000001,
                            0, 0L, "", new byte[0]));
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static SensorCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorCollector.class) {
                if (instance == null) {
                    instance = new SensorCollector(context);
                }
            }
        }
        return instance;
    }


    public final JSONArray getSnapshot() {
        int available = -1;
        try {
            // Stays -1 if getCurrent throws, so both a throw and a null result make this method
            // return null.
            available = AppState.getCurrent() != null ? 1 : 0;
        } catch (Throwable ignored) {
        }
        if (available != 1) {
            return null;
        }
        // Registering before the wait lets events arrive while the loop polls.
        registerListener();
        JSONArray categories_json;
        try {
            // wait up to 10 seconds for a sensor event
            synchronized (SensorCollector.this) {
                int timeout = 0;
                // The flag is rechecked once per second for at most ten rounds, and wait releases
                // the monitor while sleeping.
                while (dataReady == 0 && timeout < 10) {
                    timeout++;
                    wait(1000);
                }
            }
        } catch (Exception e) {
            pgla.a(0x1000001, 0, 0L,
                    "", new byte[0]);
        } finally {
            // The values are built even after a timeout or interruption; for example 0.125f
            // becomes 0.13 with half-up rounding.
            categories_json = new JSONArray();
            categories_json.put(new BigDecimal(latestValues[0]).setScale(2,
                    BigDecimal.ROUND_HALF_UP));
            categories_json.put(new BigDecimal(latestValues[1]).setScale(2,
                    BigDecimal.ROUND_HALF_UP));
            categories_json.put(new BigDecimal(latestValues[2]).setScale(2,
                    BigDecimal.ROUND_HALF_UP));
            // Balances the registration made above, whether or not an event arrived.
            unregisterListener();
            dataReady = 0;
        }
        return categories_json;
    }

    public final synchronized String formatSnapshots() {
        StringBuilder tmp = new StringBuilder();
        int total = snapshots.size();
        // An empty history gives null rather than an empty string.
        if (total <= 0) {
            return null;
        }
        try {
            int max = 50;
            // Takes at most the newest 50, e.g. indices 30 to 79 of 80 entries, or all 20 of 20.
            List<JSONArray> _snapShots = snapshots.subList(total - max > 0 ? (total - max) : 0, total);
            if (_snapShots.size() > 0) {
                for (JSONArray sample : _snapShots) {
                    if (sample != null) {
                        tmp.append(sample.get(0).toString());
                        tmp.append((String) pgla.a(0x1000001, 0,
                                0L, "", new byte[0]));
                        tmp.append(sample.get(1).toString());
                        tmp.append((String) pgla.a(0x1000001, 0,
                                0L, "", new byte[0]));
                        tmp.append(sample.get(2).toString());
                        tmp.append((String) pgla.a(0x1000001, 0,
                                0L, "", new byte[0]));
                    }
                }
            }
            // drop the trailing separator
            if (tmp.length() > 0) {
                tmp.delete(tmp.length() - 1, tmp.length());
            }
        } catch (Throwable t) {
        }
        // A failure part way through returns the text built so far.
        return tmp.toString();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        return;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Keeps the event's array reference itself rather than copying the three values.
        latestValues = event.values;
        dataReady = 1;
    }


    public final synchronized void registerListener() {
        try {
            if (sensorManager != null) {
                // Later callers only increase the count, sharing the one registration.
                if (registerCount == 0) {
                    Sensor accelerometer =
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (!sensorManager.registerListener(SensorCollector.this, accelerometer,
                            SensorManager.SENSOR_DELAY_NORMAL)) {
                        // A failed registration returns before counting, so the count matches real
                        // registrations.
                        return;
                    }
                }
                registerCount++;
            }
        } catch (Exception ignored) {
        }
    }

    public final synchronized void recordSnapshot() {
        JSONArray sensorArray = getSnapshot();
        // No reading is stored when AppState is unavailable.
        if (sensorArray == null) {
            return;
        }
        snapshots.add(sensorArray);
        try {
            int maxDistinctSnapshots = 50;
            int latestCapacity = 100;
            int total = snapshots.size();
            // The 101st entry trims the list to 50, so it grows back to 100 before the next trim.
            if (total > latestCapacity) {
                // The view is copied because subList reflects the list about to be cleared.
                ArrayList tmp = new ArrayList(snapshots.subList(total - maxDistinctSnapshots, total));
                snapshots.clear();
                snapshots = tmp;
            }
        } catch (Throwable t) {
        }
    }

    public final synchronized void unregisterListener() {
        try {
            if (sensorManager != null) {
                // A registration that failed was not counted, so there is nothing to take back.
                if (registerCount > 0 && --registerCount == 0) {
                    // The listener is removed only when the last outstanding registration is
                    // released.
                    sensorManager.unregisterListener(this);
                }
            }
        } catch (Exception e) {
            pgla.a(0x1000001, 0, 0L,
                    "", new byte[0]);
        }
    }
}
