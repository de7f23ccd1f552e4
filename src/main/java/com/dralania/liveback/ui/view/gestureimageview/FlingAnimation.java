package com.dralania.liveback.ui.view.gestureimageview;

/**
 * Creates an animation after a fling of GestureImageView.
 */
public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;
    private FlingAnimationListener listener;


    /**
     * Sets the x component of the velocity of the fling.
     * The velocity means the screen pixels per second.
     */
    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    /**
     * Sets the y component of the velocity of the fling.
     * The velocity means the screen pixels per second.
     */
    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Sets the inertia factor (less than 1).
     * The instantaneous velocity will be multiplied by this factor on every update.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    /**
     * Sets the listener which watches the animation.
     */
    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        // deltaTime is in milliseconds. At 2000 px/s over a 16 ms frame the move is 32 px.
        float velocityTimeSeconds = ((float) deltaTime) / 1000;
        float deltaX = velocityX * velocityTimeSeconds;
        float deltaY = velocityY * velocityTimeSeconds;

        // Velocity decays by factor once per update, not per elapsed time, so the fling's length
        // depends on how often update is called.
        velocityX *= factor;
        velocityY *= factor;

        // True only while both axes stay above 10 px/s. When either drops to 10 or below, the last
        // move is still sent, then onComplete fires and false is returned.
        boolean finished = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(deltaX, deltaY);
            if (!finished)
                listener.onComplete();
        }
        return finished;
    }

}
