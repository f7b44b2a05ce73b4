/*
 * Plays a sprite-sheet animation as an actor that ignores touches. Init slices the sheet into
 * frames row by row. draw both advances the clock and renders, so the animation only moves on
 * while it is drawn. A non-looping animation removes itself after its last frame; a looping one
 * restarts, optionally hidden for a fixed or random pause set through setDelay, and stop and start
 * freeze and resume it.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class FXAnimation extends Actor {
	private Animation animation;
	private Texture spriteSheet;
	private TextureRegion[] frames;
	private TextureRegion currentFrame;
	private float frameTime;
	private Boolean loop;
	private float minDelay;
	private float maxDelay;
	private float currentDelay;
	private Boolean stopped;

	
	public FXAnimation(Texture spriteSheet, int frameWidth, int frameHeight, int numFrames) {
		Init(spriteSheet, 0, frameWidth, frameHeight, numFrames, 30, false);
	}
	
	public FXAnimation(Texture spriteSheet, int frameWidth, int frameHeight, int numFrames, float fps, Boolean loop) {
		Init(spriteSheet, 0, frameWidth, frameHeight, numFrames, fps, loop);
	}
	
	public FXAnimation(Texture spriteSheet, int startY, int frameWidth, int frameHeight, int numFrames, float fps, Boolean loop) {
		Init(spriteSheet, startY, frameWidth, frameHeight, numFrames, fps, loop);
	}
	
	private void Init(Texture spriteSheet, int startY, int frameWidth, int frameHeight, int numFrames, float fps, Boolean loop) {
		minDelay = 0;
		maxDelay = 0;
		currentDelay = 0;	
		stopped = false;
		setTouchable(Touchable.disabled);
				
		setWidth(frameWidth);
		setHeight(frameHeight);
		
		this.spriteSheet = spriteSheet;
	    this.frames = new TextureRegion[numFrames];
	    
	    int index = 0;
	    // Example: a 256-wide sheet with 64-wide frames gives 4 columns, so 10 frames need 3 rows,
	    // with the last row only half filled.
	    int frameCols = (int) Math.floor(spriteSheet.getWidth()/frameWidth);
	    int frameRows = (int)Math.ceil((float)numFrames/(float)frameCols);
	    
        int startX = 0;
        // If the rows would run past the bottom of the sheet, an error is logged and no frames or
        // animation are built.
        if (frameRows*frameHeight + startY>spriteSheet.getHeight()) {
        	Gdx.app.error("FRAMES DO NOT FIT!", "Too many frames for a too small texture!");
        }
        else {
 	        for (int i = 0; i<frameRows; i++) {
 	        	for (int j = 0; j<frameCols && index < numFrames; j++) {
 	        		TextureRegion frame = new TextureRegion(this.spriteSheet, startX, i*frameHeight + startY, frameWidth, frameHeight);
 	        		// Flipped vertically, as the fonts in FontsManager are also created flipped.
 	        		frame.flip(false, true);
 	        		frames[index++] = frame;
 	        		startX += frameWidth;
 	        	}
 	        	startX = 0;
 	        }
 	       
 	       // Each frame lasts 1/fps seconds, about 0.033 s at the default 30 fps.
 	       animation = new Animation(1/fps, frames);
 	       frameTime = 0;
 	       
 	       this.loop = loop;
        }
	}
	
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
    	if (!stopped) {
	    	// While a pause counts down, nothing is drawn and frameTime stays put; the first cycle
	    	// has no pause because currentDelay starts at 0.
	    	if (usesDelay()) {
	    		currentDelay-=Gdx.graphics.getDeltaTime();
	    		if (currentDelay>0) {
	    			return;
	    		}
	    	}
	    	
	    	frameTime += Gdx.graphics.getDeltaTime();
	    	currentFrame = animation.getKeyFrame(frameTime, loop);
	    	// Tints the frame by the actor's alpha times the parent alpha, then restores opaque
	    	// white so that later draws on the batch are unaffected.
	    	batch.setColor(1, 1, 1, getColor().a * parentAlpha);
	    	batch.draw(currentFrame, this.getX(), this.getY(), this.getWidth() * this.getScaleX (), this.getHeight() * this.getScaleY ());
	    	batch.setColor(1, 1, 1, 1);
	    	
	    	if (animation.isAnimationFinished(frameTime)) {
	    		if (!loop) {
	    			remove();
	    		}
	    		else {
	    			frameTime = 0;
	    			
	    			if (usesDelay()) {
	    				// Equal bounds give a fixed pause; otherwise a new random pause between
	    				// the bounds is chosen for each cycle.
	    				if (minDelay == maxDelay) {
	    					currentDelay = maxDelay;
	    				}
	    				else {
	    					currentDelay = MathUtils.random(minDelay, maxDelay);
	    				}
	    			}
	    		}
	    	}
    	}
    }
    
    /**
     * While stopped, draw renders nothing and keeps the clock, so start resumes at the same frame.
     */
    public void stop() {
    	stopped = true;
    }

    public void start() {
    	stopped = false;
    }

    public void setDelay(float delay) {
    	setDelay(delay, delay);
    }
    
    public void setDelay(float minDelay, float maxDelay) {
    	this.minDelay = minDelay;
    	this.maxDelay = maxDelay;
    }
    
    private Boolean usesDelay() {
    	return (minDelay>0 || maxDelay>0);
    }
}
