/*
 * Eleven ascending score levels, indexed by sensitivity and by motion level.
 */
package app.motion.tasks;

public interface SensitivityLevels {
    int[] sensitivityValues = new int[]{
        0,
        6,
        8,
        11,
        14,
        17,
        20,
        26,
        46,
        68,
        100
    };
}
