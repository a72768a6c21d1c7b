package zoompan;

/**
 * The screen whose player a ZoomPanListener drives.
 */
public interface FlowHost {
}
