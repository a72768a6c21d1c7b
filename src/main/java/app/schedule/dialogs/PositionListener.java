/*
 * Callback interface that reports a selected position as a single int.
 */
package app.schedule.dialogs;

public interface PositionListener {
  void onPositionSelected(int position);
}
