/*
 * Draws a button whose image, title and title colors depend on its enabled and selected state, and
 * runs a reflective callback when a touch is released on it. Touch handling shares state through
 * the GameRenderer singleton: state 1 means no view holds the touch, and state 2 means the view
 * stored as user data holds it. kdTouchesBegan claims the touch, and kdTouchesMoved keeps or drops
 * the selection while the finger moves. kdTouchesEnded or kdTouchesCancelled hand the touch back
 * by clearing the holder and returning to state 1.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.view.MotionEvent;

import engine.core.actions.base.Action;
import engine.core.actions.interval.ScaleToAction;
import app.texture.Texture;
import org.kd.base.GameRenderer;
import org.kd.types.Color2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TitledButton extends KDView {

    /**
     * Tag of the scale action that setSelected starts, so a new zoom can stop the previous one
     * first.
     */
    public static final int kZoomActionTag = 0xC0C05002;
    public static final int kCurrentItem = 0xC0C05001;
    public static final int kItemSize = 24;

    protected Texture normalImage;
    protected Texture selectedImage;
    protected Texture disabledImage;

    protected String normalTitle;
    protected String selectedTitle;
    protected String disabledTitle;
    protected Object targetCallback;
    protected String selector;
    protected Color2 normalColor;
    protected Color2 selectedColor;
    protected Color2 disabledColor;
    protected Color2 normalShaowColor;
    protected Color2 selectedShaowColor;
    protected Color2 disabledShaowColor;
    protected boolean selected_;
    public TextLayer titleLabel;
    private Method invocation;

    public TitledButton() {
        super();

        titleLabel = new TextLayer();
        titleLabel.setFont("DroidSans", 25);
        titleLabel.setText("");
        addSubview(titleLabel);

        normalImage = null;
        selectedImage = null;
        disabledImage = null;

        normalTitle = "";
        selectedTitle = "";
        disabledTitle = "";

        normalColor = Color2.foreground;
        selectedColor = Color2.foreground;
        disabledColor = Color2.foreground;

        normalShaowColor = Color2.background;
        selectedShaowColor = Color2.background;
        disabledShaowColor = Color2.background;

        invocation = null;

        // With the normal title still empty, this setSelected(false) starts no zoom.
        setEnabled(true);
        setSelected(false);
        setIsTouchEnabled(true);
    }

    public void activate() {
        // Hidden or disabled buttons ignore activation. The target receives this button as its
        // only argument, and afterwards all actions stop and the scale returns to 1, which ends
        // any zoom.
        if (!enabled_ || !visible_) {
            return;
        }
        if (targetCallback != null & invocation != null) {
            try {
                invocation.invoke(targetCallback, this);
                stopAllActions();
                setScale(1f);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void addTarget(Object rec, String selector) {
        this.targetCallback = rec;
        this.selector = selector;
        this.invocation = null;
        if (rec != null && selector != null) {
            Class cls = rec.getClass();
            try {
                // Only a public method taking one Object matches. A failed lookup leaves
                // invocation null, so activate then does nothing.
                this.invocation = cls.getMethod(selector, Object.class);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        Texture.releaseTexture(this.normalImage);
        this.normalImage = null;

        Texture.releaseTexture(this.selectedImage);
        this.selectedImage = null;

        Texture.releaseTexture(this.disabledImage);
        this.disabledImage = null;
    }

    public boolean isSelected() {
        return selected_;
    }

    @Override
    public boolean kdTouchesBegan(android.view.MotionEvent event) {
        // Touches with more than one pointer are never claimed here.
        if (event.getPointerCount() > 1) {
            return true;
        }
        // state 1: no view holds the touch, state 2: a view holds it
        if (GameRenderer.getInstance().getState() != 1) {
            return true;
        }
        if (!visible_) {
            return true;
        }
        // When no view holds the touch, the renderer's view runs its point check first. The button
        // takes the touch only if user data is this button after that call.
        if (GameRenderer.getInstance().getUserData() == null) {
            GameRenderer.view.checkViewWithPoint(event);
        }
        if (GameRenderer.getInstance().getUserData() == this) {
            setSelected(true);
            // Selecting before switching to state 2 keeps the pressed look for the rest of the
            // gesture.
            GameRenderer.getInstance().setState(2);
            return false;
        }
        return true;
    }

    @Override
    public boolean kdTouchesMoved(android.view.MotionEvent event) {
        if (GameRenderer.getInstance().getState() == 2) {
            // Only a held touch matters here. For a button, slider or scroll layer holder, only
            // the holding button reacts, and the others return.
            if ((GameRenderer.getInstance().getUserData() instanceof TitledButton)
                    || (GameRenderer.getInstance().getUserData() instanceof SliderLayer)
                    || (GameRenderer.getInstance().getUserData() instanceof ScrollLayer)) {
                if (GameRenderer.getInstance().getUserData() == this) {
                    if (event.getPointerCount() > 1) {
                        return false;
                    }
                    setSelected(true);
                    // Once the point leaves the button, the point check runs again and the button
                    // is deselected. User data is not cleared here.
                    if (!checkViewPoint(event)) {
                        GameRenderer.view.checkViewWithPoint(event);
                        setSelected(false);
                    }
                    return false;
                }
                if (event.getPointerCount() > 1) {
                    return true;
                }
            } else {
                // For any other kind of holder, a single-pointer move reruns the point check, and
                // the event is reported as handled.
                if (event.getPointerCount() > 1) {
                    return true;
                }
                GameRenderer.view.checkViewWithPoint(event);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean kdTouchesCancelled(android.view.MotionEvent event) {
        // Multi-pointer cancels are passed over without touching the shared state.
        if (event.getPointerCount() > 1) {
            return true;
        }
        if (GameRenderer.getInstance().getState() == 2) {
            // The walk stops at the first button in state 2, so that button hands the touch back
            // and clears the holder's selection, even after a move off the holder deselected it.
            if (GameRenderer.getInstance().getUserData() instanceof TitledButton) {
                ((TitledButton) GameRenderer.getInstance().getUserData()).setSelected(false);
            }
            GameRenderer.getInstance().setUserData(null);
            GameRenderer.getInstance().setState(1);
            return false;
        }
        return true;
    }

    @Override
    public boolean kdTouchesEnded(android.view.MotionEvent event) {
        if (GameRenderer.getInstance().getState() == 2) {
            if (GameRenderer.getInstance().getUserData() != null) {
                if (GameRenderer.getInstance().getUserData() == this) {
                    // The holder is this button, so the casts refer to it. A multi-pointer release
                    // only deselects, while a single-pointer release also fires the callback.
                    if (event.getPointerCount() > 1) {
                        ((TitledButton) GameRenderer.getInstance().getUserData()).setSelected(false);
                    } else {
                        ((TitledButton) GameRenderer.getInstance().getUserData()).setSelected(false);
                        ((TitledButton) GameRenderer.getInstance().getUserData()).activate();
                    }
                    // Clearing the holder and returning to state 1 lets the next touch begin a
                    // fresh claim.
                    GameRenderer.getInstance().setUserData(null);
                    GameRenderer.getInstance().setState(1);
                    return false;
                }
            }

        }
        return true;
    }

    public void setFrame(int x, int y, int width, int height) {
        super.setFrame(x, y, width, height);
        // The label receives the same rectangle that was given to the button.
        titleLabel.setFrame(x, y, width, height);
    }

    /**
     * The button takes the given texture, and the one it replaces for that state is released.
     * Content size always follows the normal image, whichever state was set; a null image clears
     * the state's image (ConfigView unchecks a box so) and leaves the content size.
     */
    public void setImage(Texture image, ViewState state) {
        if (state == ViewState.Selected) {
            Texture.releaseTexture(this.selectedImage);
            this.selectedImage = image;
        } else if (state == ViewState.Disabled) {
            Texture.releaseTexture(this.disabledImage);
            this.disabledImage = image;
        } else {
            Texture.releaseTexture(this.normalImage);
            this.normalImage = image;
        }

        if (normalImage != null)
            setContentSize(normalImage.getSize());
    }

    public void setSelected(boolean selected) {
        this.selected_ = selected;

        // The zoom applies only to enabled buttons with a normal title and no normal image.
        // Selecting scales to 1.2 over 0.1 seconds, and deselecting scales back to 1.0.
        if (isEnabled() && !"".equals(normalTitle) && normalImage == null) {
            stopAction(kZoomActionTag);
            float zoom = (selected_ ? 1.2f : 1.0f);
            Action zoomAction = ScaleToAction.action(0.1f, zoom);
            zoomAction.setTag(kZoomActionTag);
            runAction(zoomAction);
        }
    }

    public void setTitle(String text, ViewState state) {
        // Any state other than Selected or Disabled, including null, sets the normal value. The
        // two color setters below follow the same rule.
        if (state == ViewState.Selected) {
            this.selectedTitle = text;
        } else if (state == ViewState.Disabled) {
            this.disabledTitle = text;
        } else {
            normalTitle = text;
        }
    }

    public void setTitleColor(Color2 color, ViewState state) {
        if (state == ViewState.Selected) {
            this.selectedColor = color;
        } else if (state == ViewState.Disabled) {
            this.disabledColor = color;
        } else {
            this.normalColor = color;
        }
    }

    public void setTitleShadowColor(Color2 color, ViewState state) {
        if (state == ViewState.Selected) {
            this.selectedShaowColor = color;
        } else if (state == ViewState.Disabled) {
            this.disabledShaowColor = color;
        } else {
            this.normalShaowColor = color;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.save();

        if (setDrawOption(canvas) == 0) {
            canvas.restore();
            return;
        }
        paint_.setFilterBitmap(true);
        paint_.setDither(true);

        // A disabled button draws its disabled image or falls back to the normal one. It shows the
        // disabled title only when that title is not empty, and otherwise the normal title with
        // the normal colors.
        if (!enabled_) {
            if (disabledImage != null || normalImage != null) {
                canvas.drawBitmap(disabledImage != null ? disabledImage.getBitmap() : normalImage.getBitmap(), 0f, 0f, paint_);
            }
            if (!"".equals(disabledTitle)) {
                titleLabel.setText(disabledTitle);
                titleLabel.textColor = disabledColor;
                titleLabel.shadowColor = disabledShaowColor;
            } else {
                titleLabel.setText(normalTitle);
                titleLabel.textColor = normalColor;
                titleLabel.shadowColor = normalShaowColor;
            }
        } else {
            // The selected state uses the same fallbacks to the normal image and the normal title.
            if (selected_) {
                if (selectedImage != null || normalImage != null) {
                    canvas.drawBitmap(selectedImage != null ? selectedImage.getBitmap() : normalImage.getBitmap(), 0f, 0f, paint_);
                }
                if (!"".equals(selectedTitle)) {
                    titleLabel.setText(selectedTitle);
                    titleLabel.textColor = selectedColor;
                    titleLabel.shadowColor = selectedShaowColor;
                } else {
                    titleLabel.setText(normalTitle);
                    titleLabel.textColor = normalColor;
                    titleLabel.shadowColor = normalShaowColor;
                }
            } else {
                if (normalImage != null) {
                    canvas.drawBitmap(normalImage.getBitmap(), 0f, 0f, paint_);
                }
                titleLabel.setText(normalTitle);
                titleLabel.textColor = normalColor;
                titleLabel.shadowColor = normalShaowColor;
            }
        }

        // The label's text and colors were set just above on every draw. It is drawn after the
        // bitmap on the same canvas, so the title sits on top of the image.
        titleLabel.draw(canvas);

        canvas.restore();
    }
}
