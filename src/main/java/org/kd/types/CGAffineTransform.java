package org.kd.types;

/**
 * A 2D affine matrix. A point maps as x' = a*x + c*y + e, y' = b*x + d*y + f.
 * translate, rotate and scale concatenate on the right (M = M * op), so the new
 * operation is applied to points first.
 */
public class CGAffineTransform {

	public double a, b, c, d, e, f;

	/** The identity. */
	public CGAffineTransform() {
		setToIdentity();
	}

	public CGAffineTransform(CGAffineTransform t) {
		setTransform(t);
	}

	public CGAffineTransform(double a, double b, double c, double d, double e, double f) {
		setValues(a, b, c, d, e, f);
	}

	public void setToIdentity() {
		setValues(1, 0, 0, 1, 0, 0);
	}

	public void setTransform(CGAffineTransform t) {
		setValues(t.a, t.b, t.c, t.d, t.e, t.f);
	}

	public void setValues(double a, double b, double c, double d, double e, double f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	public void translate(float tx, float ty) {
		e += a * tx + c * ty;
		f += b * tx + d * ty;
	}

	/** Rotates by the angle in radians; positive turns clockwise on screen, like Canvas.rotate. */
	public void rotate(float radians) {
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		double na = a * cos + c * sin;
		double nb = b * cos + d * sin;
		double nc = c * cos - a * sin;
		double nd = d * cos - b * sin;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	public void scale(float sx, float sy) {
		a *= sx;
		b *= sx;
		c *= sy;
		d *= sy;
	}
}
