/*
 * Reads a whole audio clip from a stream into memory and plays it through a streaming AudioTrack
 * as mono 16-bit PCM at 44100 Hz. initVoice fills wavData, then replaces any existing track with a
 * new one that is already playing. The playWav runnable writes the stored bytes into that track,
 * so it depends on initVoice having run first. stopVoice stops and releases the track.
 */
package com.nordavik.Library.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音播放类
 *
 */
public class VoicePlayer {

    private byte[] wavData = null;
    private AudioTrack track;
    private int sampleRate = 44100;
    /**
     * Used only to size the track buffer; the track itself plays at sampleRate.
     */
    private int bufferSampleRate = 8000;

    public Runnable playWav = new Runnable() {
        @Override
        public void run() {
            // 跳过44字节的wav头，并舍弃末尾20000字节
            track.write(wavData, 44, wavData.length - 44 - 20000);
        }
    };

    public Runnable getPlayWav() {
        return playWav;
    }

    /**
     * 读取语音数据并启动播放器，传进输入流即可
     * @param istream   语音的输入流
     */
    public void initVoice(InputStream istream) {
        try {
            // The stream is read to its end, so the whole clip is held.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = istream.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            wavData = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs even after a read error, in which case wavData keeps its earlier value.
        startTrack();
    }

    public void setPlayWav(Runnable playWav) {
        this.playWav = playWav;
    }

    public void stopVoice() {
        stopTrack();
    }

    private void startTrack() {
        //获取最小缓存
        int minBufferSize = AudioTrack.getMinBufferSize(bufferSampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // Releasing the previous track first keeps at most one track alive across repeated
        // initVoice calls.
        stopTrack();
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);

        if (track != null) {
            track.play();
        }
    }

    private void stopTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
