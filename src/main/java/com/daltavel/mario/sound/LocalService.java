/*
 * Plays the game's audio from a service that can be both bound and started. Short effects come
 * from a SoundPool whose samples are loaded in onCreate and keyed by TypeSound. Background music
 * comes from a single looping MediaPlayer chosen by TypeMusic. Clients bind through LocalBinder to
 * get the instance and call playSound, playBackgroundMusic, pauseMusic, resumeMusic and stopMusic.
 * A start intent with the sound extra "on" starts or resumes the music. stopMusic, onError and
 * onDestroy release mPlayer and set it to null, so the next playBackgroundMusic creates a fresh
 * player.
 */
package com.daltavel.mario.sound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.mario.inapputil.Util;
import com.daltavel.mario.en.light.R;
import com.daltavel.mario.en.light.SoundConfActivity;

import java.util.HashMap;
import java.util.Random;

public class LocalService extends Service implements OnErrorListener
{
    // ------------------------------------------------------------------------------------
    // Variables

    private SoundPool soundPool;
    /**
     * Holds the sample IDs returned by SoundPool.load, which playSound passes to play.
     */
    private HashMap<TypeSound, Integer> soundsMap;

    private final IBinder mBinder = new LocalBinder();
    /**
     * The only music player; null means none was created yet or it was released.
     */
    MediaPlayer mPlayer;

    public enum TypeSound {
        EAT_COIN, EAT_STAR, FIRE, JUMP, DIE
    }

    public enum TypeMusic {
        MAIN_SCREEN, LEVEL_COMPLETE, GAME_OVER, GAME_SCREEN
    }

    /*
     * Position where the music was paused, used by resumeMusic() to continue
     * playback from there
     */
    private int length = 0;

    // ------------------------------------------------------------------------------------
    // Methods

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Allows up to 16 effects at once; load is asynchronous, so a sample played right after
        // creation may not be ready yet.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        soundsMap = new HashMap<TypeSound, Integer>();
        soundsMap.put(TypeSound.EAT_STAR, soundPool.load(this, R.raw.eat_star, 1));
        soundsMap.put(TypeSound.EAT_COIN, soundPool.load(this, R.raw.eat_coin, 1));
        soundsMap.put(TypeSound.FIRE, soundPool.load(this, R.raw.fire, 1));
        soundsMap.put(TypeSound.JUMP, soundPool.load(this, R.raw.jump, 1));
        soundsMap.put(TypeSound.DIE, soundPool.load(this, R.raw.mario_die, 1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent is null when the system recreates the sticky service, and then nothing plays.
        if (intent != null)
        {
            String strSoundSetting = intent.getStringExtra(SoundConfActivity.PREF_SOUND);
            Util.Debug("a", "IN LOCALSERVICE, SOUND IS ON:" + strSoundSetting);

            if (strSoundSetting != null && strSoundSetting.equals("on"))
            {
                // A paused player resumes from where it stopped instead of being recreated.
                if (mPlayer != null)
                {
                    mPlayer.start();
                }
                else
                {
                    playBackgroundMusic(TypeMusic.MAIN_SCREEN);
                }
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return Service.START_STICKY;
    }

    public void playSound(TypeSound typeSound)
    {
        AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Dat gia tri volume am ung cho game bang cach chuyen
        // volume ve mang tu 0-1
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Scales volume to 0..1; for example 7 of a maximum 15 gives about 0.47 for both channels.
        streamVolumeCurrent = streamVolumeCurrent / streamVolumeMax;

        // Priority 1, loop 0 plays once, rate 1f is normal speed.
        soundPool.play(soundsMap.get(typeSound), streamVolumeCurrent, streamVolumeCurrent, 1, 0,
                1f);
    }

    public void playBackgroundMusic(TypeMusic typeMusic)
    {
        // A request is ignored while music is already playing, so changing the track needs
        // stopMusic first. A paused player is released before it is replaced.
        if (mPlayer == null || !mPlayer.isPlaying())
        {
            if (mPlayer != null)
            {
                // The paused or idle player is released before being replaced.
                mPlayer.release();
            }
            switch (typeMusic)
            {
            case MAIN_SCREEN:
                Util.Debug("a", "IN LOCAL SERVICE, START BACKGROUND MAIN SOUND");
                mPlayer = MediaPlayer.create(this, R.raw.background_main_screen);
                break;

            case LEVEL_COMPLETE:
                mPlayer = MediaPlayer.create(this, R.raw.background4_level_complete);
                break;

            case GAME_OVER:
                mPlayer = MediaPlayer.create(this, R.raw.background5_game_over);
                break;

            case GAME_SCREEN:
                Random rd = new Random();
                // nextInt(4) + 1 yields 1 to 4, picking the raw resource background1 to
                // background4 by name.
                int number = rd.nextInt(4) + 1;

                String soundName = "background" + number;

                int ID = getResources().getIdentifier(soundName, "raw", getPackageName());
                mPlayer = MediaPlayer.create(this, ID);

                break;

            default:
                // Main screen for default
                mPlayer = MediaPlayer.create(this, R.raw.background_main_screen);
                break;
            }

            // MediaPlayer.create returns null on failure, which leaves no player.
            if (mPlayer != null)
            {
                mPlayer.setOnErrorListener(this);
                mPlayer.setLooping(true); // Set looping
                mPlayer.setVolume(50, 50);
                mPlayer.start();
            }
        }
    }

    public void pauseMusic()
    {
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.pause();
                // The position is saved after pausing, for resumeMusic's seekTo.
                length = mPlayer.getCurrentPosition();
            }
        }
    }

    public void resumeMusic()
    {
        if (mPlayer != null)
        {
            if (!mPlayer.isPlaying())
            {
                mPlayer.seekTo(length);
                mPlayer.start();
            }
        }
    }

    public void stopMusic()
    {
        if (mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.release();
            // Nulling the field lets later calls skip the player and lets playBackgroundMusic
            // create a new one.
            mPlayer = null;
        }
    }

    /**
     * Binder cho cac ham khac ben ngoai ket noi vao LocalService
     * */
    public class LocalBinder extends Binder
    {
        public LocalService getService()
        {
            // Returns the running instance itself, which only works for clients in the same
            // process.
            return LocalService.this;
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d("===================", "service destroyed");
        super.onDestroy();
        soundPool.release();

        if (mPlayer != null)
        {
            // The finally block clears the field even if stop throws on a player in a bad state.
            try
            {
                mPlayer.stop();
                mPlayer.release();
            }
            finally
            {
                mPlayer = null;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Util.Debug("a", "LOCAL SERVICE, PLAY FAILED");
        Toast.makeText(this, "music player failed", Toast.LENGTH_SHORT).show();

        if (mPlayer != null)
        {
            try
            {
                mPlayer.stop();
                mPlayer.release();
            }
            finally
            {
                mPlayer = null;
            }
        }
        // Returning false reports the error as unhandled; no completion listener is set, so
        // nothing further runs.
        return false;
    }
}
