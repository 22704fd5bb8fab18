package com.cynerex.steinsgate.util;

/**
 * A 2D vector of floats; the operations return new vectors.
 */
public class Vector2D
{
	public float x;
	public float y;

	public Vector2D(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float distance(Vector2D other)
	{
		float dx = other.x - x;
		float dy = other.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public Vector2D sum(Vector2D other)
	{
		return new Vector2D(x + other.x, y + other.y);
	}

	public Vector2D sub(Vector2D other)
	{
		return new Vector2D(x - other.x, y - other.y);
	}

	/** The unit vector of the same direction; a zero vector stays zero. */
	public Vector2D normalize()
	{
		float length = (float) Math.sqrt(x * x + y * y);
		if (length == 0)
			return new Vector2D(0, 0);
		return new Vector2D(x / length, y / length);
	}

	public Vector2D mult(float factor)
	{
		return new Vector2D(x * factor, y * factor);
	}
}
