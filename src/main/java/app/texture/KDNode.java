package app.texture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import app.util.CommonUtils;
import engine.core.actions.ActionManager;
import engine.core.actions.Scheduler;
import engine.core.actions.ScheduleCallback;
import engine.core.actions.base.Action;
import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kd.layers.KDView;
import org.kd.types.CGAffineTransform;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;
import org.kd.types.pool.SharedPools;

/*
 KDNode is a base class of view
 */
public class KDNode {

	/************** CONSTANT **************/
	public static final int kKDNodeTagInvalid = -1;

	private Object userData = null;

	/************* NODE THINGS *************/
	protected float rotation_;
	protected float scaleX_, scaleY_;

	/** Position of node in parent coordinate system */
	protected Point position_;

	protected Point anchorPointInPixels_;
	protected Point anchorPoint_;

	protected Size contentSize_;
	private CGAffineTransform transform_;
	private CGAffineTransform inverse_;// cache value

	private boolean isTransformDirty_;
	private boolean isInverseDirty_;

	protected KDNode parent_;
	protected List children_;

	protected boolean visible_;

	private boolean clipsToBounds_;

	private int tag_;

	// android only
	public Paint paint_;

	public void setVisible(boolean ls) {
		visible_ = ls;
	}

	public boolean getVisible() {
		return visible_;
	}

	private boolean isHidden = false;

	public void setIsHidden(boolean ishidden) {
		isHidden = ishidden;
		// Every child must be a KDView, or the cast throws.
		if (children_ != null && children_.size() > 0)
			for (int l = children_.size() - 1; l >= 0; l--) {
				((KDView) children_.get(l)).setIsHidden(ishidden);
			}
	}

	public boolean getIsHidden() {
		return isHidden;
	}

	// true if node is running
	private boolean isRunning_ = false;

	public boolean isRunning() {
		return isRunning_;
	}

	public void addSubview(KDNode l) {
		insertSubview(l, -1);
	}

	/**
	 * The tag is written after insertion. Returns this node, not the child, so calls can be
	 * chained.
	 */
	public KDNode addSubview(KDNode l, int z, int aTag) {
		insertSubview(l, z);
		l.tag_ = aTag;
		return this;
	}

	/**
	 * Inserts a child at index z, or appends it when z is out of range.
	 * The child is detached from its old parent and started with onEnterSG.
	 */
	public void insertSubview(KDNode child, int z) {
		// The children list is created lazily, so a node with no children keeps children_ null.
		if (this.children_ == null)
			childrenAlloc();

		// A child that already has a parent is detached first with cleanup false, so its actions
		// and schedules survive the move and it never sits in two lists.
		Object father = child.getParent();
		if (father != null) {
			child.removeFromParentAndCleanup(false);
		}

		// The child is started whether or not this node is running. This also sets isRunning_ on
		// the whole subtree.
		child.onEnterSG();

		// Any z outside 0..size-1, including -1 from addSubview, appends at the end so the child
		// draws last.
		if (z >= 0 && z < this.children_.size()) {
			this.children_.add(z, child);
		} else {
			this.children_.add(child);
		}

		child.setParent(this);
		// The child takes this node's hidden state, which overrides its own and that of its
		// descendants.
		child.setIsHidden(getIsHidden());
	}

	public boolean superview() {
		return parent_ != null;
	}

	/**
	 * Removes this node from its parent node. If the node orphan, then nothing happens.
	 */
	public void removeFromParentAndCleanup(boolean cleanup) {
		if (this.parent_ != null) {
			this.parent_.removeChild(this, cleanup);
		}
	}

	/* Removes the child if it belongs to this node. */
	public void removeChild(KDNode child, boolean cleanup) {
		// explict nil handling
		if (child == null || this.children_ == null)
			return;

		if (this.children_.contains(child))
			detachChild(child, cleanup);
	}

	/** Removes a child from the container with a tag value. It will also cleanup all running actions depending on the
	 * cleanup parameter.
	 */
	public void removeChild(int tag, boolean cleanup) {
		// Only the first direct child with that tag is removed.
		KDNode child = getChild(tag);
		if (child != null)
			removeChild(child, cleanup);
	}

	/** Removes all children from the container, cleaning them up if requested. */
	public void removeAllChildren(boolean cleanup) {
		if (this.children_ == null)
			return;

		// onExit runs only while this node is running, matching detachChild. The list is cleared
		// once, after the loop.
		for (int l = 0; l < children_.size(); l++) {
			KDNode child = (KDNode) children_.get(l);
			if (isRunning_) {
				child.onExit();
			}
			if (cleanup)
				child.cleanup();
			child.setParent(null);
		}
		children_.clear();
	}

	public void setParent(KDNode p) {
		parent_ = p;
	}

	public KDNode getParent() {
		return parent_;
	}

	/**
	 * Unlike onEnterSG, this does not start the children.
	 */
	public void onEnter() {
		resumeSchedulerAndActions();
		isRunning_ = true;
	}

	// starts this node and all of its children
	public void onEnterSG() {
		resumeSchedulerAndActions();
		isRunning_ = true;
		if (children_ != null)
			for (KDNode child : (List<KDNode>) children_) {
				child.onEnterSG();
			}

	}

	public void onExit() {
		pauseSchedulerAndActions();
		isRunning_ = false;

		if (children_ != null) {
			for (KDNode child : (List<KDNode>) children_) {
				child.onExit();
			}
		}
	}

	/** Applies scale, rotation, translation and clipping of this node to the canvas. */
	public void transform(Canvas canvas) {

		// scale
		if (scaleX_ != 1.0f || scaleY_ != 1.0f) {
			canvas.scale(
					this.scaleX_, this.scaleY_,
					this.position_.x + this.anchorPointInPixels_.x,
					this.position_.y + this.anchorPointInPixels_.y
			);
		}

		// rotate
		if (rotation_ != 0.0f)
			canvas.rotate(this.rotation_, this.position_.x + this.anchorPointInPixels_.x, this.position_.y + this.anchorPointInPixels_.y);

		// translate
		if (this.position_.x != 0.0f || this.position_.y != 0.0f)
			canvas.translate(this.position_.x, this.position_.y);
		// Clipping happens after the translate, so the clip rectangle is (0, 0, width, height) in
		// this node's own space.
		if (getClipsToBound()) {
			canvas.clipRect(0, 0, contentSize_.width, contentSize_.height);
		}
	}

	public void transformAncestors(Canvas gl) {
		if (parent_ != null) {
			// The recursion applies the root's transform first and the direct parent's last.
			parent_.transformAncestors(gl);
			parent_.transform(gl);
		}
	}

	/** Sets the position in points. */
	public void setPosition(float x, float y) {
		position_.x = x;
		position_.y = y;

		isInverseDirty_ = isTransformDirty_ = true;
	}

	/** Sets the position in points. */
	public void setPosition(Point position) {
		this.setPosition(position.x, position.y);
	}

	public void setFrame(Rect2 frame) {
		setPosition(frame.origin.x, frame.origin.y);
		setContentSize(frame.size.width, frame.size.height);
	}

	public void setFrame(float x, float y, float width, float height) {
		setPosition(x, y);
		setContentSize(width, height);
	}

	/** Gets the position in points. */
	public Point getPosition() {
		// Returns a copy. Changes made through getPositionRef's live reference do not mark the
		// matrices dirty.
		return Point.make(position_.x, position_.y);
	}

	public Point getCenter() {
		return Point.make(position_.x + contentSize_.width / 2,
				position_.y + contentSize_.height / 2);
	}

	public void setCenter(float x, float y) {
		// Position is the frame origin. Example: size 100x40 with centre (200, 100) gives position
		// (150, 80).
		position_.x = x - contentSize_.width / 2;
		position_.y = y - contentSize_.height / 2;
		isInverseDirty_ = isTransformDirty_ = true;
	}

	public Point getPositionRef() {
		return position_;
	}

	/** Sets the scale factor of the node. 1.0 is the default scale factor. */
	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	/** Sets the scale factor of the node. 1.0 is the default scale factor. */
	public void setScale(float x, float y) {
		setScaleX(x);
		setScaleY(y);
	}

	/** Gets the scale factor of the node.  1.0 is the default scale factor. */
	public float getScale() {
		// When scaleX_ and scaleY_ differ, this logs a warning and returns 0.
		if ( scaleX_ != scaleY_ ) {
			Log.w("SteinsGate", "KDNode#scale. ScaleX != ScaleY. Don't know which one to return");
		} else {
			return scaleX_;
		}
		return 0;
	}

	/** Sets the scale X factor of the node. 1.0 is the default scale factor.   */
	public void setScaleX(float scaleX) {
		scaleX_ = scaleX;
		isInverseDirty_ = isTransformDirty_ = true;
	}

	/** Gets the scale X factor of the node.  1.0 is the default scale factor.   */
	public float getScaleX() {
		return scaleX_;
	}

	/** Sets the scale Y factor of the node. 1.0 is the default scale factor.   */
	public void setScaleY(float scaleY) {
		scaleY_ = scaleY;
		isInverseDirty_ = isTransformDirty_ = true;
	}

	/** Gets the scale Y factor of the node. 1.0 is the default scale factor.   */
	public float getScaleY() {
		return scaleY_;
	}

	/** Sets the rotation (angle) of the node in degrees. 0 is the default rotation angle. */
	public void setRotation(float rotation) {
		rotation_ = rotation;
		isInverseDirty_ = isTransformDirty_ = true;
	}

	/** Returns the rotation (angle) of the node in degrees. 0 is the default rotation angle. */
	public float getRotation() {
		return rotation_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	/** Node's tag */
	public int getTag() {
		return tag_;
	}

	/** Allocates the children list on first use. */
	private void childrenAlloc() {
		children_ = Collections.synchronizedList(new ArrayList<KDNode>(4));
	}

	/** Detaches a child from this node. */
	private void detachChild(KDNode child, boolean cleanup) {
		// IMPORTANT:
		//  -1st do onExit
		//  -2nd cleanup
		if (isRunning_)
			child.onExit();

		if (cleanup)
			child.cleanup();

		child.setParent(null);

		children_.remove(child);
	}

	/** Stops all running actions and schedulers of this node and its children */
	public void cleanup() {
		// Stops actions and schedules through the whole subtree but does not detach anything.
		stopAllActions();
		unscheduleAllSelectors();
		if (children_ != null) {
			int count = children_.size();
			for (int i = 0; i < count; i++) {
				KDNode node = (KDNode) children_.get(i);
				node.cleanup();
			}
		}
	}

	/** Gets a child. If the tag value is equal with 'aTag' value, then return it. */
	public KDNode getChild(int aTag) {
		if (children_ != null) {
			synchronized (children_) {
				int count = children_.size();
				for (int i = 0; i < count; i++) {
					KDNode node = (KDNode) children_.get(i);
					if (node.tag_ == aTag)
						return node;
				}
			}
		}
		return null;
	}

	/** Searches this node and its descendants for the first node with the tag 'aTag'. */
	public KDNode getDescentChild(int aTag) {
		// Depth-first search in which this node is checked before its children, so the shallowest
		// first match along each branch wins.
		KDNode node = null;
		if (tag_ == aTag) {
			return this;
		}
		if (children_ != null) {
			int count = children_.size();
			for (int i = 0; i < count; i++) {
				KDNode child = (KDNode) children_.get(i);
				node = child.getDescentChild(aTag);
				if (node != null)
					return node;
			}
		}
		return null;
	}

	/** Returns the children list. */
	public List getChildren() {
		return children_;
	}

	/** Returns a copy of frame. */
	public Rect2 getFrame() {
		return Rect2.make( position_.x, position_.y,contentSize_.width, contentSize_.height);
	}

	/** Returns a copy of the anchorPoint. */
	public Point getAnchorPoint() {
		return Point.make(anchorPoint_.x, anchorPoint_.y);
	}

	/** Returns the anchorPoint in pixels,a copy. */
	public Point getAnchorPointInPixels() {
		return Point.make(anchorPointInPixels_.x, anchorPointInPixels_.y);
	}

	/** Returns the anchorPoint,a reference. */
	public Point getAnchorPointRef() {
		return anchorPoint_;
	}

	/** Returns a copy of contentSize. */
	public Size getContentSize() {
		return Size.make(contentSize_.width, contentSize_.height);
	}

	/** Returns a reference of contentSize. */
	public Size getContentSizeRef() {
		return contentSize_;
	}

	/**
	 * A Ref of transform matrix, rebuilt when dirty
	 */
	private CGAffineTransform nodeToParentTransform() {
		// Only the transform flag is cleared here. isInverseDirty_ stays set until
		// parentToNodeTransform rebuilds inverse_ from this matrix.
		if (isTransformDirty_) {

			// Translate values
			Point zeroZeroPonit = Point.zero();
			// The order anchor, position, scale, rotate, minus anchor makes rotation and scale
			// pivot on the anchor point, the scale along the parent's axes: the same transform
			// transform() gives the canvas through position plus anchorPointInPixels_.
			transform_.setToIdentity();

			if (!Point.equalToPoint(anchorPointInPixels_, zeroZeroPonit)) {
				transform_.translate(anchorPointInPixels_.x, anchorPointInPixels_.y);
			}

			if ( !Point.equalToPoint(position_, zeroZeroPonit) ){
				transform_.translate(position_.x, position_.y);
			}

			if ( scaleX_ != 1 || scaleY_ != 1) {
				transform_.scale(scaleX_, scaleY_);
			}

			if ( rotation_ != 0 ) {
				// Converts degrees to radians, for example 90 becomes PI/2.
				transform_.rotate(rotation_ / 180.0f *(float) Math.PI);
			}

			if ( !Point.equalToPoint(anchorPointInPixels_, zeroZeroPonit) ){
				transform_.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
			}
			isTransformDirty_ = false;
		}

		return transform_;
	}

	/**
	 * convenience method to convert a point(in world)
	 * use to click,touch event
	 */

	public Point convertToNodeSpace(float x, float y) {
		SharedPools p = SharedPools.getInstance();
		ObjectPool q = p.transformPool();
		// The pooled matrix goes back to the pool before return. The returned Point is newly
		// allocated because the caller keeps it.
		CGAffineTransform transform = (CGAffineTransform) q.acquire();
		worldToNodeTransform(transform);
		Point point = new Point();
		CommonUtils.transformPoint(x, y, transform, point);
		q.release(transform);
		return point;
	}

	public Point convertToNodeSpace(Point pt) {
		return convertToNodeSpace(pt.x, pt.y);
	}

	public void convertToNodeSpace(float x, float y, Point result) {
		CGAffineTransform transform = new CGAffineTransform();
		worldToNodeTransform(transform);
		CommonUtils.transformPoint(x, y, transform, result);
	}

	public void convertToNodeSpace(Point pt, Point result) {
		convertToNodeSpace(pt.x, pt.y, result);
	}

	/**
	 * return the matrix that parent space point to node space point
	 */
	public CGAffineTransform parentToNodeTransform() {
		// When |det| is below 1e-10, the forward matrix is copied into inverse_ as it is. Example:
		// for scale 2 with translate (10, 20), det is 4 and inv is 0.25. That gives a = d = 0.5, e
		// = -5 and f = -10.
		if (isInverseDirty_) {
			CGAffineTransform transform = nodeToParentTransform();

			CGAffineTransform result = inverse_;
			double a = transform.a;
			double b = transform.b;
			double c = transform.c;
			double d = transform.d;
			double tx = transform.e;
			double ty = transform.f;

			double det = a * d - b * c;
			if (Math.abs(det) < 1e-10) {
				result.setTransform(transform);
			} else {
				double inv = 1.0 / det;
				result.setValues(d * inv, -b * inv, -c * inv, a * inv,
						(c * ty - d * tx) * inv, (b * tx - a * ty) * inv);
			}
			isInverseDirty_ = false;
		}
		return inverse_;
	}

	/**
	 * Converts a point in node coordinates to world coordinates.
	 */
	public void convertToWorldSpace(float x, float y, Point result) {
		SharedPools p = SharedPools.getInstance();
		ObjectPool q = p.transformPool();
		CGAffineTransform transform = (CGAffineTransform) q.acquire();
		nodeToWorldTransform(transform);
		CommonUtils.transformPoint(x, y, transform, result);
		q.release(transform);
	}

	public Point convertToWorldSpace(float x, float y) {
		Point point = Point.make(x, y);
		CGAffineTransform m = nodeToWorldTransform();
		Point result = Point.make(0, 0);
		// Applies x' = a*x + c*y + e and y' = b*x + d*y + f.
		result.x = (float) (m.c * point.y + m.a * point.x + m.e);
		result.y = (float) (point.y * m.d + point.x * m.b + m.f);
		return result;
	}

	public Point convertTouchToNodeSpace(MotionEvent event) {
		SharedPools p = SharedPools.getInstance();
		ObjectPool q = p.pointPool();
		Point point = (Point) q.acquire();
		point.x = event.getX();
		point.y = event.getY();
		float x = point.x, y = point.y;
		q.release(point);
		return convertToNodeSpace(x, y);
	}

	public void convertTouchToNodeSpace(MotionEvent event, Point result) {
		convertToNodeSpace(event.getX(), event.getY(), result);
	}

	public void setAnchorPoint(Point point) {
		setAnchorPoint(point.x, point.y);
	}

	public void setAnchorPoint(float x, float y) {
		// Unchanged values leave the cached matrices valid.
		if (x != anchorPoint_.x || y != anchorPoint_.y) {
			anchorPoint_.x = x;
			anchorPoint_.y = y;

			// Example: content 100x40 with anchor (0.5, 0.5) gives anchorPointInPixels_ (50, 20).
			anchorPointInPixels_.x = contentSize_.width * x;
			anchorPointInPixels_.y = contentSize_.height * y;

			isInverseDirty_ = isTransformDirty_ = true;
		}
	}

	public void setContentSize(Size size) {
		setContentSize(size.width, size.height);
	}

	public void setContentSize(float width, float height) {
		if (width != contentSize_.width || height != contentSize_.height) {
			contentSize_.width = width;
			contentSize_.height = height;

			// The pixel anchor is recomputed so that the anchor fraction keeps its meaning at the
			// new size.
			anchorPointInPixels_.x = contentSize_.width * anchorPoint_.x;
			anchorPointInPixels_.y = contentSize_.height * anchorPoint_.y;

			isInverseDirty_ = isTransformDirty_ = true;
		}
	}

	public void setClipsToBound(boolean flag) {
		clipsToBounds_ = flag;
	}

	public boolean getClipsToBound() {
		return clipsToBounds_;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	/** Returns false when an opaque child covers this node's frame, else checks the ancestors. */
	public boolean enableDrawCanvas() {
		if (children_ != null) {
			Rect2 bounds = Rect2.make(0, 0, contentSize_.width, contentSize_.height);
			int count = children_.size();
			for (int i = 0; i < count; i++) {
				KDView view = (KDView) children_.get(i);
				int op = view.opacityToParent();
				Color2 cc = view.getColor();
				// A child counts as opaque only with opacity 255 and no colour channel equal to
				// -1.
				if (Rect2.containsRect(view.getFrame(), bounds)
						&& op==255
						&& (cc.r!=-1&&cc.g!=-1&&cc.b!=-1))
							return false;

			}
		}
		return chevkNextParent();
	}

	/**
	 * Walks up the ancestors and returns false when this node, a later sibling
	 * or a later sibling of an ancestor is opaque and covers this node's frame.
	 */
	public boolean chevkNextParent() {
		// This node and every ancestor must be a KDView. passed turns true at node itself, so node
		// and the siblings after it are tested, but not the earlier ones.
		KDView child = null, node = (KDView) this, father = (KDView)this.getParent();
		boolean passed;
		while (father != null) {
			passed = false;
			if (father.children_ != null) {
				int count = father.children_.size();
				for (int i = 0; i < count; i++) {
					child = (KDView) father.children_.get(i);
					if (child == node) {
						passed = true;
					}
					if (passed) {
						int op = child.opacityToParent();
						Color2 cc = child.getColor();

						if (Rect2.containsRect(child.getFrame(),this.getFrame())
							&& op==255
							&& (cc.r!=-1&&cc.g!=-1&&cc.b!=-1))
							return false;
					}
				}
			}
			node = father;
			father = (KDView)father.getParent();
		}

		return true;
	}

	/** Returns true if the point lies within the bounds of every ancestor. */
	public boolean getBoundingBox(Point pt) {
		Point result = Point.zero();
		Rect2 rect = Rect2.make(0,0,0,0);
		KDNode par = this.parent_;
		while (par != null) {
			par.convertToNodeSpace(pt.x, pt.y, result);
			rect.set(par.getFrame());
			// With the origin zeroed, each ancestor's bounds become (0, 0, width, height) in that
			// ancestor's own space, which is where the point was converted to.
			CommonUtils.clearTranslation(rect.origin);
			if (!Rect2.containsPoint(rect, result)) {
				return false;
			}
			par = par.parent_;
		}
		return true;
	}

	public void hideViewBehindVideo() {
		this.isHidden = true;
		if (this.children_ != null && this.children_.size() > 0)
			for (int l = this.children_.size() - 1; l >= 0; l--) {
				((KDView) this.children_.get(l)).hideViewBehindVideo();
			}
	}

	public void showViewOverVideo() {
		this.isHidden = false;
		if (this.children_ != null && this.children_.size() > 0)
			for (int l = this.children_.size() - 1; l >= 0; l--) {
				((KDView) this.children_.get(l)).showViewOverVideo();
			}
	}

	public void hideViewBehindVideo(int tag) {
		// Only nodes whose tag is below the given tag are hidden. Others keep their state, and the
		// recursion still reaches all of their children.
		if (this.getTag() < tag) {
			this.isHidden = true;
		}
		if (this.children_ != null && this.children_.size() > 0)
			for (int l = this.children_.size() - 1; l >= 0; l--) {
				((KDView) this.children_.get(l)).hideViewBehindVideo(tag);
			}
	}

	// /Schedulers
	/** schedules a callback with interval 0. */
	public void schedule(ScheduleCallback selector) {
		schedule(selector, 0);
	}

	/** schedules the "update" selector with priority 0. */
	public void scheduleUpdate() {
		scheduleUpdate(0);
	}

	/** schedules a callback every 'interval' seconds, paused while the node is not running. */
	public void schedule(ScheduleCallback selector, float interval) {
		// Scheduled paused while the node is not running, so the callback waits until onEnter or
		// onEnterSG resumes the target.
		Scheduler.sharedScheduler().scheduleCallback(selector, this, interval, !isRunning_);
	}

	/** schedules a named selector with interval 0. */
	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** schedules a named selector every 'interval' seconds, paused while the node is not running. */
	public void schedule(String selector, float interval) {
		Scheduler.sharedScheduler().scheduleSelector(selector, this, interval, !isRunning_);
	}

	/** Schedules the "update" selector for this node with the given priority. */
	public void scheduleUpdate(int priority) {
		Scheduler.sharedScheduler().scheduleUpdateForTarget(this, priority, !isRunning_);
	}

	/** unshedules a custom selector. */
	public void unschedule(ScheduleCallback selector) {
		// explicit nil handling
		if (selector == null)
			return;

		Scheduler.sharedScheduler().unscheduleCallback(selector, this);
	}

	/** unschedules a named selector. */
	public void unschedule(String selector) {
		// explicit NIL handling
		if (selector == null)
			return;

		Scheduler.sharedScheduler().unscheduleSelector(selector, this);
	}

	/** unschedules the "update" selector for a given target */
	public void unscheduleUpdate() {
		Scheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	/** unschedules all selectors for a given target. */
	public void unscheduleAllSelectors() {
		Scheduler.sharedScheduler().unscheduleAllSelectors(this);
	}

	/** resumes all scheduled selectors and actions. */
	public void resumeSchedulerAndActions() {
		Scheduler.sharedScheduler().resumeTarget(this);
		ActionManager.sharedManager().resumeTarget(this);
	}

	/** pauses all scheduled selectors and actions. Called internally by onExit */
	public void pauseSchedulerAndActions() {
		Scheduler.sharedScheduler().pauseTarget(this);
		ActionManager.sharedManager().pauseTarget(this);
	}

	// /// Actions ///////

	public Action getAction(int tag) {
		return ActionManager.sharedManager().getActionByTag(tag, this);
	}

	public int numberOfRunningActions() {
		return ActionManager.sharedManager().numberOfRunningActionsInTarget(this);
	}

	public Action runAction(Action pAction) {
		// Added paused when the node is not running, as with schedule.
		ActionManager.sharedManager().addAction(pAction, this, !isRunning_);
		return pAction;
	}

	public void stopAllActions() {
		ActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopAction(Action pAction) {
		ActionManager.sharedManager().removeAction(pAction);
	}

	public void stopAction(int tag) {
		ActionManager.sharedManager().removeActionByTag(tag, this);
	}


	/** draw */
	public void draw(Canvas canvas) {
	}

	/**
	 * Returns a new matrix and never the cached transform_ of any node. The copy made first keeps
	 * the multiplication from writing into this node's cache.
	 */
	private CGAffineTransform nodeToWorldTransform() {
		CGAffineTransform t = this.nodeToParentTransform();
		t = new CGAffineTransform(t);

		// Composes from this node upward, child first and then each parent's matrix, until the
		// root. The result maps node coordinates to world coordinates.
		for (KDNode p = parent_; p != null; p = p.parent_) {
			CGAffineTransform m = p.nodeToParentTransform();
			// t = t * m
			t = new CGAffineTransform(t.a * m.a + t.b * m.c, t.b * m.d + t.a * m.b,
					t.d * m.c + t.c * m.a, t.d * m.d + t.c * m.b,
					m.c * t.f + m.a * t.e + m.e, t.f * m.d + t.e * m.b + m.f);
		}
		return t;
	}

	private void nodeToWorldTransform(CGAffineTransform target) {
		// The target starts as a copy of the cached matrix, so the in-place products below never
		// touch transform_.
		CGAffineTransform t = this.nodeToParentTransform();
		target.setTransform(t);
		for (KDNode p = parent_; p != null; p = p.parent_) {
			t = p.nodeToParentTransform();
			// target = target * t
			double a = target.a, b = target.b, c = target.c, d = target.d;
			double tx = target.e, ty = target.f;
			target.a = b * t.c + a * t.a;
			target.b = b * t.d + a * t.b;
			target.c = d * t.c + c * t.a;
			target.d = d * t.d + c * t.b;
			target.e = t.c * ty + t.a * tx + t.e;
			target.f = ty * t.d + tx * t.b + t.f;
		}

	}

	/**
	 * Writes the transform from world space to node space into result.
	 */
	private void worldToNodeTransform(CGAffineTransform result){
		nodeToWorldTransform(result);
		double a = result.a, b = result.b, c = result.c, d = result.d;
		double tx = result.e, ty = result.f;
		double det = a * d - c * b;
		// a singular matrix is left as it is
		if (Math.abs(det) >= 1e-10) {
			double inv = 1.0 / det;
			result.setValues(d * inv, -b * inv, -c * inv, a * inv,
					(c * ty - d * tx) * inv, (b * tx - a * ty) * inv);
		}
	}

	/** visit
	 * 
	 * 渲染方法
	 *   
	 *  绘制自己以及子类
	 */
	public void visit(Canvas canvas) {
   
		if (!visible_)
			return;

		// Every save is matched by the restore below, so this node's transform never leaks to its
		// siblings.
		canvas.save();
		this.transform(canvas);
	
		// A hidden node skips only its own draw. Its children are still visited and follow their
		// own isHidden.
		if (!isHidden) {
			draw(canvas);	
		}
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				KDNode child = (KDNode) children_.get(i);
				// A child with opacity 0 is skipped together with its whole subtree.
				if (((KDView) child).getOpacity() != 0) {
					child.visit(canvas);
				}
			}
		}
		
		canvas.restore();
	}

	/* Draws this node and all children, ignoring isHidden */
	public void visit_all(Canvas canvas) {
		
		if (!visible_) 
			return;

		canvas.save();
		this.transform(canvas);

		// Drawing ignores isHidden, but visible_ and zero opacity still cut off subtrees.
		draw(canvas);
		
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				KDNode child = (KDNode) children_.get(i);
				if (((KDView) child).getOpacity() != 0) {
					child.visit_all(canvas);
				}
			}
		}
		
		canvas.restore();
	}

	// /////////////// Drawing
	/** Called only in the initialization. Only used internally. */
	protected KDNode() {
	
		paint_ = new Paint();

		// inverse matrix cache
		inverse_ = new CGAffineTransform();

		// matrix
		transform_ = new CGAffineTransform();
		// Both matrices start dirty, so the first use builds them from the defaults below.
		isTransformDirty_ = isInverseDirty_ = true;

		// children (lazy allocs)
		children_ = null;

		// default
		anchorPoint_ = Point.make(0.5f, 0.5f);
		// Content size starts at zero, so the pixel anchor is (0, 0) until setContentSize.
		anchorPointInPixels_ = Point.make(0, 0);
		rotation_ = 0.0f;
		position_ = Point.make(0, 0);
		scaleX_ = scaleY_ = 1.0f;

		contentSize_ = Size.zero();

		isRunning_ = false;

		tag_ = kKDNodeTagInvalid;
		// Nodes clip to their content size by default.
		clipsToBounds_ = true;
		visible_ = true;
	}

}
