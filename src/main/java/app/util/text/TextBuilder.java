package app.util.text;

/**
 * A reusable text buffer for per-frame text (the fps counter). It is a CharSequence, so it can
 * be handed to TextLayer.setText without making a String.
 */
public class TextBuilder implements CharSequence {

	private final StringBuilder buffer = new StringBuilder();

	public TextBuilder() {
	}

	public void clear() {
		buffer.setLength(0);
	}

	public void appendInt(int value) {
		buffer.append(value);
	}

	public void appendChar(char c) {
		buffer.append(c);
	}

	@Override
	public int length() {
		return buffer.length();
	}

	@Override
	public char charAt(int index) {
		return buffer.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return buffer.subSequence(start, end);
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
