/*
 * Each CategoryFilter constant overrides toString to return the category code that ScheduleManager
 * compares with entry categories, so toString is the matching key.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

/** Defines the filters to use when selecting schedules. */
public interface SchedulingFilters {

    enum CategoryFilter {
        CATEGORY_FILTER_CAMERA {
            @Override
            public String toString() {
                // name() still returns the constant's name; only toString gives the code.
                return "r";
            }
        },
        CATEGORY_FILTER_ALERTS {
            @Override
            public String toString() {
                return "a";
            }
        },
        CATEGORY_FILTER_TRIGGER_TYPE {
            @Override
            public String toString() {
                return "trigger_type";
            }
        },
        CATEGORY_FILTER_ALARM {
            @Override
            public String toString() {
                return "alarm_state";
            }
        }
    }
}
