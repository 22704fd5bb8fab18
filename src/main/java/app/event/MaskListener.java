package app.event;

/**
 * A node whose mask value (0..255) an action can read and set.
 */
public interface MaskListener {

	float getMaskValue();

	void setMaskValue(float maskValue);
}
