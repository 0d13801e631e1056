/*
 * Short sounds from res/raw, loaded once into a SoundPool and played by resource id.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEffects {
    private final Context mContext;
    private SoundPool mSoundPool;
    /**
     * Maps each resource id to the sample id SoundPool returned for it, so play can look up
     * samples by resource.
     */
    private final HashMap<Integer, Integer> mSoundIds = new HashMap<Integer, Integer>();

    public SoundEffects(int maxStreams, Context context) {
        mContext = context;
        mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_SYSTEM, 0);
    }

    public void addSound(int resId) {
        // Priority 1; loading runs asynchronously inside SoundPool.
        mSoundIds.put(resId, mSoundPool.load(mContext, resId, 1));
    }

    public void play(int resId) {
        Integer soundId = mSoundIds.get(resId);
        if (soundId != null && mSoundPool != null) {
            // Full left and right volume, priority 1, loop 0 (play once), normal rate 1.
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            // Nulled so that later play calls skip silently.
            mSoundPool = null;
        }
        mSoundIds.clear();
    }
}
