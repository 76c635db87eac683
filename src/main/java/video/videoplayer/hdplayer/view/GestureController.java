/*
 * Classifies the touch stream on the player into one gesture at a time plus a step direction.
 * onTouch handles down, up and pointer events and passes moves to handleMove, which picks seek,
 * brightness, volume, zoom or speed once movement passes a trigger distance, then reports UP or
 * DOWN per step. Callers feed every event to onTouch and read getAction and getDirection
 * afterwards.
 */
package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.util.DeviceUtils;

public class GestureController {
    /**
     * Screen (raw) position the next single-finger step is measured from; set on down and after
     * every step.
     */
    private PointF startPoint;
    private int triggerDistance;
    private int verticalTriggerDistance;
    /**
     * View-local positions of pointers 0 and 1 used as the two-finger baseline; null until saved
     * in a gesture and cleared on up or cancel.
     */
    private Pair<PointF, PointF> pointerPoints;
    /**
     * Set when a gesture starts outside the allowed area; blocks moves until up or cancel.
     */
    private boolean ignoreGesture;
    private GestureAction currentAction = GestureAction.NONE;
    private GestureDirection currentDirection = GestureDirection.NONE;

    /**
     * For seek and zoom, UP means rightward or spreading; for brightness, volume and speed, UP
     * means fingers moving up.
     */
    public enum GestureDirection {
        NONE,
        UP,
        DOWN
    }

    public enum GestureAction {
        NONE,
        BRIGHT,
        VOLUME,
        SEEK,
        ZOOM,
        SPEED
    }

    public GestureController() {
        // Both distances are twice the dimension, e.g. a 20 px dimen gives 40 px.
        int trigger = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.gesture_trigger_distance) * 2;
        triggerDistance = trigger;
        verticalTriggerDistance = trigger;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;

        if (maskedAction == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN
            setAction(GestureAction.NONE);
            // Touches starting outside the area left free by the navigation bar are ignored
            WindowManager wm = (WindowManager)MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // The area check applies only when the window service is available, the device has a
            // navigation bar and the system UI fix setting is off.
            if (wm != null && DeviceUtils.hasNavigationBar(wm) && !SettingsManager.getInstance().getBoolean(MyApplication.getInstance().getString(R.string.setting_system_ui_fix))) {
                int navBarHeight = DeviceUtils.getNavigationBarHeight(wm);
                Point screenSize = new Point();
                wm.getDefaultDisplay().getRealSize(screenSize);
                // Insets by the bar height on the sides and half of it top and bottom: a 100 px
                // bar on 1080x1920 keeps (100,50) to (980,1870).
                RectF controlRect = new RectF(navBarHeight, navBarHeight /2, screenSize.x - navBarHeight, screenSize.y - navBarHeight/2);
                if (!controlRect.contains(event.getX(), event.getY())) {
                    ignoreGesture = true;
                    return false;
                }
            }
            // Start here
            startPoint = new PointF(event.getRawX(), event.getRawY());
            return false;
        }

        if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
            // ACTION_UP or ACTION_CANCEL
            ignoreGesture = false;
            pointerPoints = null;
            return currentAction != GestureAction.NONE;
        }

        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            // ACTION_POINTER_DOWN
            if (currentAction != GestureAction.NONE || event.getPointerCount() != 2) return false;
            savePointers(event);
            return false;
        }

        if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            // ACTION_POINTER_UP: the count still includes the lifted pointer
            if (event.getPointerCount() == 3) {
                savePointers(event);
            } else if (event.getPointerCount() == 2) {
                // One remains, reset the original point to it
                int remaining = 1 - event.getActionIndex();
                startPoint = new PointF(event.getRawX() - event.getX() + event.getX(remaining),
                        event.getRawY() - event.getY() + event.getY(remaining));
            }
            return true;
        }

        if (maskedAction == MotionEvent.ACTION_MOVE) {
            // ACTION_MOVE
            if (!ignoreGesture) {
                return handleMove(event);
            }
            return false;
        }

        return false;
    }

    private boolean handleMove(MotionEvent ev) {
        // Reset direction
        currentDirection = GestureDirection.NONE;
        if (startPoint == null) return false;

        WindowManager windowManager = (WindowManager)MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        float width = windowManager.getDefaultDisplay().getWidth();

        float currentX = ev.getRawX();
        float currentY = ev.getRawY();
        float originalX = startPoint.x;
        float originalY = startPoint.y;

        // Deltas are from startPoint, which moves after each step, so they measure travel since
        // the last step, not since the touch began.
        float diffX = currentX - originalX;
        float diffY = currentY - originalY;

        if (currentAction == GestureAction.NONE) {
            // No action yet, let's see if we can initialize one
            if (ev.getPointerCount() > 1) {
                // Multiple points, assume pinch
                if (ev.getPointerCount() == 2) {
                    // Check if pinch is vertical
                    if (pointerPoints != null) {
                        float y0diff = Math.abs(ev.getY(0) - pointerPoints.first.y);
                        float y1diff = Math.abs(ev.getY(1) - pointerPoints.second.y);
                        // Both fingers moving vertically past the trigger means speed; otherwise
                        // only a spacing change beyond the trigger means zoom, e.g. 300 px saved
                        // and 345 px now with a 40 px trigger.
                        if (y0diff > verticalTriggerDistance && y1diff > verticalTriggerDistance) {
                            // Vertical, speed
                            setAction(GestureAction.SPEED);
                        } else {
                            // Horizontal, magnify
                            double pinchDistance = getPinchDistance(ev);
                            double savedDistance = getSavedPinchDistance();
                            if (Math.abs(pinchDistance - savedDistance) > triggerDistance) {
                                setAction(GestureAction.ZOOM);
                            }
                        }
                    } else {
                        savePointers(ev);
                    }
                }
            } else if (Math.abs(diffX) > triggerDistance) {
                // Horizontal, seek
                setAction(GestureAction.SEEK);
                currentDirection = diffX > 0 ? GestureDirection.UP : GestureDirection.DOWN;
            } else if (Math.abs(diffY) > verticalTriggerDistance) {
                // Vertical, brightness or volume
                if (originalX < width / 2) {
                    setAction(GestureAction.BRIGHT);
                } else {
                    setAction(GestureAction.VOLUME);
                }
                // Raw Y grows downward, so a positive diffY is reported as DOWN.
                currentDirection = diffY > 0 ? GestureDirection.DOWN : GestureDirection.UP;
            }
        } else {
            // Already an set action, lets just find a direction
            if (ev.getPointerCount() > 1) {
                // Multiple points, zoom or speed
                if (ev.getPointerCount() == 2) {
                    if (currentAction == GestureAction.ZOOM) {
                        // Pinching or stretching?
                        currentDirection = getPinchDistance(ev) - getSavedPinchDistance() > 0 ? GestureDirection.UP : GestureDirection.DOWN;
                    } else if (currentAction == GestureAction.SPEED) {
                        float y0diff = ev.getY(0) - pointerPoints.first.y;
                        float y1diff = ev.getY(1) - pointerPoints.second.y;
                        // Speed steps need both fingers to move the same way by a tenth of the
                        // trigger, e.g. 4 px for a 40 px trigger; opposite moves give NONE.
                        float stretch = triggerDistance / 10f;
                        if (y0diff > stretch && y1diff > stretch) {
                            currentDirection = GestureDirection.DOWN;
                        } else if (y0diff < -stretch && y1diff < -stretch) {
                            currentDirection = GestureDirection.UP;
                        } else {
                            currentDirection = GestureDirection.NONE;
                        }
                    }
                }
            } else if (currentAction == GestureAction.SEEK) {
                // Integer division: a 40 or 45 px trigger gives a 4 px seek step, and any trigger
                // under 10 gives 0.
                if (Math.abs(diffX) > triggerDistance / 10) {
                    currentDirection = diffX > 0 ? GestureDirection.UP : GestureDirection.DOWN;
                }
            } else if (currentAction == GestureAction.BRIGHT || currentAction == GestureAction.VOLUME) {
                if (Math.abs(diffY) > verticalTriggerDistance) {
                    currentDirection = diffY > 0 ? GestureDirection.DOWN : GestureDirection.UP;
                }
            }
        }

        // Each step rebaselines here, so every move event yields at most one step and the next
        // step is measured from this point.
        if (currentDirection != GestureDirection.NONE) {
            // New direction, so reset, so it can handle multiple gestures
            if (ev.getPointerCount() == 2) {
                savePointers(ev);
            } else if (ev.getPointerCount() == 1) {
                startPoint = new PointF(ev.getRawX(), ev.getRawY());
            }
        }

        return currentAction != GestureAction.NONE;
    }

    /**
     * Reads pointerPoints without a null check; ZOOM and SPEED are only set after it was saved in
     * the current gesture.
     */
    private double getSavedPinchDistance() {
        float dx = pointerPoints.first.x - pointerPoints.second.x;
        float dy = pointerPoints.first.y - pointerPoints.second.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private double getPinchDistance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void savePointers(MotionEvent ev) {
        pointerPoints = new Pair<>(new PointF(ev.getX(0), ev.getY(0)), new PointF(ev.getX(1), ev.getY(1)));
    }

    public GestureDirection getDirection() {
        return currentDirection;
    }

    public GestureAction getAction() {
        return currentAction;
    }

    private void setAction(GestureAction action) {
        currentAction = action;
    }
}
