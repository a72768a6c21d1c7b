package installhost;

import contracts.Callbacks;

/**
 * Activity that shows the install steps one fragment at a time: each step registers itself as
 * current when it resumes and shows dialogs only while it is current.
 */
public interface InstallStepHost extends EvviNorHost, Callbacks {
}
