/*
 * Holds one slot's rectangle and a free flag that starts true; getBounds returns the stored
 * rectangle itself, which ChipBank mutates in place.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.math.Rectangle;

public class ChipBankSlot {
	private Boolean free = true;
	private Rectangle rect;
	
	public ChipBankSlot(Rectangle r) {
		rect = r;
	}	
	
	public Boolean getFree() {
		return free;
	}
	
	public void setFree(Boolean free) {
		this.free = free;
	}
	
	public Rectangle getBounds()
	{
		return rect;
	}
	
	public void setBounds(Rectangle r) {
		rect = r;
	}
}
