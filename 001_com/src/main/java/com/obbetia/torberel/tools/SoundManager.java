/*
 * Plays one short notification sound when the user's voice preference is on. The constructor
 * builds a two-stream SoundPool on the music stream, using SoundPool.Builder on Lollipop and later
 * and the older constructor before that, and loads the single raw sample; play then checks the
 * KEY_VOICE preference on every call before playing the sample once at full volume and normal
 * speed.
 */
package com.obbetia.torberel.tools;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

public class SoundManager {

    private Context context;
    private SoundPool soundPool;
    private int soundId;

    public SoundManager(Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的类
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            //第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音品质
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        //第三个参数为优先级
        soundId = soundPool.load(context, R.raw.connect_sccuss, 1);
    }

    public void play() {
        if (PreferencesUtil.getInstance(context).getBoolean("KEY_VOICE")) {
            // 第二个和第三个参数分别为左右声道（0.0~1.0）
            // 第四个参数为优先级,第五个为是否循环播放0为不循环，-1为循环
            // 第六个参数为速度，速度可以改变声音，范围0.5~2.0之间,1为正常速度
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }
}
