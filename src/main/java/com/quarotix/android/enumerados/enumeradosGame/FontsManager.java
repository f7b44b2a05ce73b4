/*
 * A lazily created singleton that loads bitmap fonts and keeps one font per requested size. The
 * constructor loads a texture and builds a font for each base size. getFont returns a cached font,
 * or builds one from the nearest larger base size and scales it, then caches it under the
 * requested size. If the language contains "ja", every texture and glyph file comes from the
 * Japanese set. dispose releases everything and drops the instance, so the next getInstance loads
 * again.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.quarotix.android.enumerados.utils.AppData;

import java.util.HashMap;

public class FontsManager {
	private static FontsManager _instance = null;
	private Integer[] initialFonts = {16, 20, 24, 66};
	
	private HashMap<Integer, Texture> textures;
	private HashMap<Integer, BitmapFont> fonts;
	
	private FontsManager() {		
		textures = new HashMap<Integer, Texture>();
		fonts = new HashMap<Integer, BitmapFont>();

		for (int i = 0; i<initialFonts.length; i++) {
			Texture fontTexture;
			// For Japanese, the same image is loaded into a separate texture for each base size.
			if (AppData.getLanguage().contains("ja"))
			{
				// Create initial fonts
				fontTexture = new Texture(Gdx.files.internal("data/Japanese_0.png"));
				fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			else {
				// Create initial fonts
				fontTexture = new Texture(Gdx.files.internal("data/cursecasual_" + initialFonts[i] + ".png"));
				fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			textures.put(initialFonts[i], fontTexture);
			
			fonts.put(initialFonts[i], createNewFont(initialFonts[i]));
		}
	}

	public static Boolean isLoaded() {
		return _instance != null;
	}
	
	public static FontsManager getInstance() {
		if (_instance == null) {
			_instance = new FontsManager();
		}		
		
		return _instance;
	}
	
	private BitmapFont createNewFont(int size) {
		BitmapFont bf;
		
		if (AppData.getLanguage().contains("ja"))
		{
			// Build font from its loaded texture
			Texture fontTexture = textures.get(size);
			// The region spans the whole texture from its origin; the final true argument flips
			// the glyphs vertically.
			TextureRegion fontRegion = new TextureRegion(fontTexture, fontTexture.getWidth(), 
					fontTexture.getHeight());
			bf = new BitmapFont(Gdx.files.internal("data/Japanese.fnt"), fontRegion, true);			
		}
		else {
			// Build font from its loaded texture
			Texture fontTexture = textures.get(size);
			TextureRegion fontRegion = new TextureRegion(fontTexture, fontTexture.getWidth(), 
					fontTexture.getHeight());
			bf = new BitmapFont(Gdx.files.internal("data/cursecasual_" + size + ".fnt"), fontRegion, true);
		}
		
		return bf;
	}
	
	public BitmapFont getFont(int size) {
		
		BitmapFont theFont = fonts.get(size);
		
		if (theFont == null) {
			// Font does not exist! Look for source font closest to desired size
			int sourceFontSize = initialFonts[initialFonts.length-1];
			if (size<sourceFontSize) {
				for (int i = initialFonts.length-1; i>=0; i--) {  
					if (size< initialFonts[i]) {
						sourceFontSize = initialFonts[i];
					}
					else {
						break;
					}
				}
			}
			
			// Generate new font
			theFont = createNewFont(sourceFontSize);
			// Each scaled font is a new BitmapFont that shares the texture of its base size.
			float newScale = (float) size / sourceFontSize;
			theFont.setScale(newScale);
			
			// Register as new font!
			fonts.put(size, theFont);
		}
		
		return theFont;
	}

	/**
	 * After this the old instance must not be used; getInstance builds a fresh one with newly
	 * loaded textures.
	 */
	public void dispose() {
		// Enumerate fonts
		for(Integer i : fonts.keySet()) {
			BitmapFont bf = fonts.get(i);
			bf.dispose();
		}
		
		// Enumerate textures
		for(Integer i : textures.keySet()) {
			Texture tex = textures.get(i);
			tex.dispose();
		}
		
		_instance = null;
	}
}
