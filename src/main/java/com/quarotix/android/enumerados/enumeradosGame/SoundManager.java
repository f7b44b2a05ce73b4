/*
 * Keeps one shared, lazily created set of sound effects, loaded from ogg files into a map keyed by
 * short names. Callers play, loop or stop a sound by that name. Unknown names are silently
 * ignored. Play and loop do nothing while muted or at zero volume. Volume comes from AppData on
 * Android and is fixed at full elsewhere. dispose releases every sound and clears the shared
 * instance, so the next getInstance builds and loads a fresh one.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.quarotix.android.enumerados.utils.AppData;

import java.util.HashMap;

public class SoundManager {

    /**
     * Set by getInstance on first use and cleared by dispose.
     */
    private static SoundManager _instance = null;
    private boolean muted = false;
    /**
     * Stays Android when Gdx.app is null at construction, so volume is then read from AppData.
     */
    private Application.ApplicationType appType = Application.ApplicationType.Android;
    private float volume = 1.0f;

    private HashMap<String, Sound> sounds = new HashMap<String, Sound> ();

    /**
     * Ensure is only constructed within its own class
     * Populate sounds hashmaps.
     */
    private SoundManager () {

        // A failed load is retried once. If the retry also throws, the failure is only logged and
        // the map keeps whatever entries were added before the exception.
        try{
            loadSounds();
        }catch(Exception e){

            try{
                Gdx.app.log("Sound Load Error","Failed to load sounds, trying again!");
                loadSounds();
            }catch (Exception e2){
                Gdx.app.log("Sound Load Error","Failed to load sounds (second time)!");
            }
        }

        // Check for Desktop Application
        if(Gdx.app != null)
            appType = Gdx.app.getType();
    }

    /**
     * Reports only whether the instance exists, not whether every sound file loaded.
     */
    public static Boolean isLoaded(){
        if(_instance != null){
            return true;
        }
        else
            return false;
    }

    public static SoundManager getInstance(){
        if(_instance == null){
            _instance = new SoundManager();
        }
        return _instance;
    }

    public void setMuted(boolean newValue){
        muted = newValue;
    }

    /**
     * Each put replaces any earlier entry with the same key. These keys are the names callers pass
     * to playSound, loopSound and stopSound.
     */
    private void loadSounds(){
        sounds.put("get_chip", Gdx.audio.newSound(Gdx.files.internal("sounds/get_chip.ogg")));
        sounds.put("put_chip", Gdx.audio.newSound(Gdx.files.internal("sounds/put_chip.ogg")));
        sounds.put("return_chip", Gdx.audio.newSound(Gdx.files.internal("sounds/return_chip.ogg")));
        sounds.put("card_good", Gdx.audio.newSound(Gdx.files.internal("sounds/card_good.ogg")));
        sounds.put("card_bad", Gdx.audio.newSound(Gdx.files.internal("sounds/card_bad.ogg")));
        sounds.put("end_add_points", Gdx.audio.newSound(Gdx.files.internal("sounds/end_add_points.ogg")));
        sounds.put("mistake", Gdx.audio.newSound(Gdx.files.internal("sounds/mistake.ogg")));
        sounds.put("win", Gdx.audio.newSound(Gdx.files.internal("sounds/win.ogg")));
        sounds.put("lose", Gdx.audio.newSound(Gdx.files.internal("sounds/lose.ogg")));
        sounds.put("win", Gdx.audio.newSound(Gdx.files.internal("sounds/win.ogg")));
        sounds.put("draw", Gdx.audio.newSound(Gdx.files.internal("sounds/draw.ogg")));
        sounds.put("end_progress_bar", Gdx.audio.newSound(Gdx.files.internal("sounds/end_progress_bar.ogg")));
        sounds.put("give_up", Gdx.audio.newSound(Gdx.files.internal("sounds/give_up.ogg")));
        sounds.put("add_points", Gdx.audio.newSound(Gdx.files.internal("sounds/add_points.ogg")));
        sounds.put("progress_bar", Gdx.audio.newSound(Gdx.files.internal("sounds/progress_bar.ogg")));
    }

    public void playSound(String soundName){

        if(muted || getCurrentVolume() == 0f)
            return; // Don't bother.

        Sound s = sounds.get(soundName);
        if(s != null)
            s.play(getCurrentVolume());
    }

    /**
     * The loop keeps the volume it started with, because later volume changes are not applied to
     * it.
     */
    public void loopSound(String soundName){
        if(muted || getCurrentVolume() == 0f)
            return; // Don't bother.

        Sound s = sounds.get(soundName);
        if(s != null)
            s.loop(getCurrentVolume());
    }

    /**
     * Not gated by mute or volume, so a loop started before muting can still be stopped.
     */
    public void stopSound(String soundName){
        Sound s = sounds.get(soundName);
        if(s != null)
            s.stop();
    }

    private float getCurrentVolume(){
        if(appType == Application.ApplicationType.Android){
            return AppData.soundsVolume;
        }else{
            return 1.0f;
        }
    }

    /**
     * Every sound is stopped before it is disposed. Any reference to the old instance still holds
     * the disposed sounds, so callers must call getInstance again.
     */
    public void dispose() {
        for(String s : sounds.keySet()) {
            Sound thisSound = sounds.get(s);
            if(thisSound != null){
                thisSound.stop();
                thisSound.dispose();
            }
        }
        _instance = null;
    }
}
