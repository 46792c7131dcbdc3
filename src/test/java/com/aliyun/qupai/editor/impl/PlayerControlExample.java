/*
 * Example of the editor's preview and export engine PlayerControl, run under Robolectric by the
 * README's command (not part of the test run). It lives in PlayerControl's package, as the class
 * is package-private. It does what the editor screen would: builds a project of two clips, plays,
 * seeks, pauses and resumes, sets a colour effect and music, then tries to export and to add a
 * picture, which the licence stand-in refuses. It prints what each call returned and each callback.
 */
package com.aliyun.qupai.editor.impl;

import android.os.Looper;

import com.aliyun.common.license.NoLicense;
import com.aliyun.qupai.editor.OnComposeCallback;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.struct.effect.EffectBean;
import com.aliyun.struct.effect.EffectPicture;
import com.aliyun.svideo.sdk.external.struct.MediaType;
import com.aliyun.svideo.sdk.internal.common.project.Clip;
import com.aliyun.svideo.sdk.internal.common.project.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlExample {

    @Test
    public void run() throws Exception {
        // file() creates each name as an empty file in this temporary directory, so every path
        // given to the project and effects exists.
        File dir = Files.createTempDirectory("editor").toFile();
        Project project = new Project(720, 1280);
        // Read as in the printed line, the first two numbers are each clip's in and out points,
        // giving 4000 + 6000 = 10000 ms of playback.
        project.getPrimaryTrack().getClipList().add(new Clip(file(dir, "a.mp4"), MediaType.ANY_VIDEO_TYPE, 0, 4000, 10000));
        project.getPrimaryTrack().getClipList().add(new Clip(file(dir, "b.mp4"), MediaType.ANY_VIDEO_TYPE, 1000, 7000, 8000));
        System.out.println("project: 720x1280, clips a.mp4 0-4000 ms and b.mp4 1000-7000 ms");

        PlayerControl player = new PlayerControl(project, new NoLicense(), EditorLogSource.class.getName());
        // Set before setSurface, so "onPrepared" prints during that call.
        player.setPreparedListener(() -> System.out.println("  callback onPrepared"));
        player.setPlayCallback(new Printer());

        // A null surface is accepted; setSurface prepares the engine with the project's clips, so
        // the duration can be read at once.
        player.setSurface(null);
        System.out.println("setSurface(null): duration " + player.getDurationMs() + " ms, playing " + player.isPlaying());
        // onPlayStarted is not delivered here but at the idle(0) below, when the main looper runs.
        player.start();
        System.out.println("start(): playing " + player.isPlaying());
        idle(0);
        // Moves the shadowed clock 1500 ms, which advances the playback position by the same
        // amount.
        idle(1500);
        System.out.println("1.5 s later: position " + player.getCurrentPosition() + " ms");
        // onSeekDone arrives only at the idle(0) that follows.
        player.seekTo(6000);
        System.out.println("seekTo(6000): playing " + player.isPlaying());
        idle(0);
        System.out.println("  position " + player.getCurrentPosition() + " ms");
        player.resumePlayback();
        idle(1000);
        System.out.println("resumePlayback(), 1 s later: position " + player.getCurrentPosition() + " ms");
        // Idling a second while paused shows whether the position holds.
        player.pausePlayback();
        idle(1000);
        System.out.println("pausePlayback(), 1 s later: playing " + player.isPlaying() + ", position "
                + player.getCurrentPosition() + " ms");
        player.resumePlayback();
        System.out.println("resumePlayback(): playing " + player.isPlaying());

        // Each call returns a status code; PlayerControlTest expects 0 for both once a surface is
        // set.
        System.out.println("setColorEffect(lut.png) returned " + player.setColorEffect(new EffectBean(1, file(dir, "lut.png"), 0, 10000)));
        System.out.println("setAudioMix(music.mp3) returned " + player.setAudioMix(new EffectBean(2, file(dir, "music.mp3"), 0, 10000)));
        idle(0);
        System.out.println("  playing " + player.isPlaying() + ", position " + player.getCurrentPosition() + " ms");

        // With NoLicense, the onError line prints before the returned code, as the callback is
        // called inside startCompose.
        int ret = player.startCompose(new File(dir, "out.mp4").getPath(), new OnComposeCallback() {
            @Override
            public void onProgress(int progress) {
                System.out.println("  compose onProgress " + progress);
            }

            @Override
            public void onComplete() {
                System.out.println("  compose onComplete");
            }

            @Override
            public void onCancel() {
                System.out.println("  compose onCancel");
            }

            @Override
            public void onError(int errorCode) {
                System.out.println("  compose onError " + errorCode);
            }
        });
        System.out.println("startCompose(out.mp4) returned " + ret);
        // NoLicense refuses pictures with the same code startCompose returned.
        System.out.println("addPicture returned " + player.addPicture(new EffectPicture()));

        // Four more seconds of playback after the effects were set show whether the position keeps
        // moving.
        idle(4000);
        System.out.println("4 s later: playing " + player.isPlaying() + ", position " + player.getCurrentPosition() + " ms");
        // Releases the rendering side, as PlayerControlTest's tearDown does after every test.
        player.destroyRender();
    }

    /**
     * Runs each main looper task due within millis while moving the shadowed clock; 0 runs only
     * tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The directory is fresh, so createNewFile makes an empty file each time.
     */
    private static String file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        return file.getPath();
    }

    /**
     * Prints each play event with an indent, so callbacks stand apart from the lines the calls
     * print.
     */
    private static class Printer implements OnPlayCallback {
        @Override
        public void onPlayStarted() {
            System.out.println("  callback onPlayStarted");
        }

        @Override
        public void onSeekDone() {
            System.out.println("  callback onSeekDone");
        }

        @Override
        public void onPlayCompleted() {
            System.out.println("  callback onPlayCompleted");
        }

        @Override
        public void onError(int errorCode) {
            System.out.println("  callback onError " + errorCode);
        }

        @Override
        public int onTextureIDCallback(int texture, int width, int height) {
            return 0;
        }
    }
}
