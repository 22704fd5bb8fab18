/*
 * One shared instance holds two ObjectPools of scratch objects, where each pool's create override
 * makes a new identity CGAffineTransform or a zero Point.
 */
package org.kd.types.pool;

import app.pool.ObjectPool;

import org.kd.types.CGAffineTransform;
import org.kd.types.Point;

/**
 * Shared pools of scratch objects for the node coordinate conversions.
 */
public class SharedPools {

	/**
	 * Built when the class loads, so getInstance needs no lock.
	 */
	private static SharedPools instance = new SharedPools();

	private final ObjectPool transformPool = new ObjectPool() {
		@Override
		protected Object create() {
			return new CGAffineTransform();
		}
	};

	private final ObjectPool pointPool = new ObjectPool() {
		@Override
		protected Object create() {
			return new Point();
		}
	};

	public static SharedPools getInstance() {
		return instance;
	}

	public ObjectPool transformPool() {
		return transformPool;
	}

	public ObjectPool pointPool() {
		return pointPool;
	}
}
