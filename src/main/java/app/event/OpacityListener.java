package app.event;

/**
 * A node whose opacity (0..255) an action can read and set.
 */
public interface OpacityListener {

	int getOpacity();

	void setOpacity(int opacity);
}
