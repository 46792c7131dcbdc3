/*
 * Stand-in for the editor's native audio mixer, which can't be had (it plays sound on a device): it
 * keeps the music mix, volumes and silence it is given and forgets them on release. It is ready
 * from init to release; its handles are tokens.
 */
package com.aliyun.qupai.editor.impl;

import com.aliyun.svideo.sdk.internal.common.project.AudioMix;

class AudioControl {

    boolean ready;
    AudioMix audioMix;
    int audioMixVolume;
    int mixVolume;
    boolean silence;

    void init() {
        ready = true;
    }

    boolean isReady() {
        return ready;
    }

    long getPlayerHandle() {
        return 3L;
    }

    long getComposerHandle() {
        return 4L;
    }

    void setAudioMix(AudioMix mix) {
        audioMix = mix;
    }

    void setAudioMixVolume(int volume) {
        audioMixVolume = volume;
    }

    void setMixVolume(int volume) {
        mixVolume = volume;
    }

    void setSilence(boolean silence) {
        this.silence = silence;
    }

    void release() {
        ready = false;
        audioMix = null;
        audioMixVolume = 0;
        mixVolume = 0;
        silence = false;
    }
}
