package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;

public class GameActor extends Actor {
	private TextureRegion region; 
	/**
	 * The actor draws either the region or the nine-patch, never both; the region is checked first
	 * in draw.
	 */
	private NinePatch ninePatch; // CUIDADO : La textura fuente de un ninepatch es propiedad exclusiva del NinePatch, no toques, ni hagas delete de ella
	private float maskWidth = 1;
	private FloatAction maskAction = new FloatAction();
	// ----------------- C O N S T R U C T O R ----------------
	public GameActor( NinePatch entryNinePatch){ // CUIDADO : La textura fuente de un ninepatch es propiedad exclusiva del NinePatch, no toques, ni hagas delete de ella
		ninePatch = entryNinePatch;
	}
	
	public GameActor(TextureRegion entryRegion){
		this.setRegion(entryRegion);
	}
	
	// ------------------ M E T O D O S ------------------------
	public void setRegion(TextureRegion region){
		this.region = region;
		setWidth(region.getRegionWidth());
		setHeight(region.getRegionHeight());
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		
		if (region != null){
			
			// avanza la animacion de la mascara mientras no haya llegado al final
			if (maskAction.getDuration() > 0 && maskWidth != maskAction.getEnd()){
				maskWidth = maskAction.getValue(); 
				// This changes the stored region itself. For example, width 200 at mask 0.35 gives
				// a 70-pixel region.
				region.setRegionWidth((int)(getWidth() * maskWidth));
			}
			
			// The drawn width shrinks by the same factor as the region, so the image is clipped
			// rather than squeezed.
			batch.draw(region, this.getX(), this.getY(), (int)(getWidth() * maskWidth * getScaleX()), getHeight() * getScaleY());
		}else if (ninePatch != null){
			ninePatch.draw(batch,this.getX(), this.getY(), getWidth() * getScaleX(), getHeight() * getScaleY());
		}
		
		// This resets the tint so later draws in the batch do not inherit this actor's colour.
		batch.setColor(1, 1, 1, parentAlpha);
		
		
	}
	
	/** Establece la anchura de la máscara, desde 0 a 100, se puede animar con tween con el parametro opcional */
	public void setMaskWidth(int width, float tweenDuration){
		// Above 100 nothing changes. Width is a percentage stored as a fraction, so 35 becomes
		// 0.35.
		if (width > 100){
			return; // nos salimos
		}
		
		if (tweenDuration < 0.01f){ // no usamos tween
			maskWidth = ((float)width)/100;
			region.setRegionWidth((int)(getWidth() * maskWidth));
		}else{
			maskAction.setStart(maskWidth);
			maskAction.setEnd(((float)width)/100);
			maskAction.setDuration(tweenDuration);
			maskAction.setInterpolation(Interpolation.pow2Out);
			// The same FloatAction is reused for every tween, starting from the current mask.
			this.removeAction(maskAction);
			maskAction.restart();
			this.addAction(maskAction);
		}
	}
	
	/** Devuelve la anchura (0 a 1 ) de la máscara */
	public float getMaskWidth(){
		return maskWidth;
	}

	public void flipRegion (boolean x, boolean y) {
		region.flip(x, y);
	}
}
