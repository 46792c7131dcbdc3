/*
 * Checks PlayerControl's preview state machine and effect bookkeeping under Robolectric, where
 * time moves only when a test idles the shadowed main looper. setUp builds the two-clip project
 * and records every play callback as a string in events, so each test can assert the exact
 * callback order. The private playerEngine, videoRenderer, audioControl and composer fields are
 * read by reflection to see what reached the engine, renderer and audio side. The tests cover
 * preparing on the first surface, start, pause and seek ordering, stop, completion, engine error
 * codes, effects restored after the GL thread is torn down, clip animations and what NoLicense
 * refuses.
 */
package com.aliyun.qupai.editor.impl;

import android.graphics.Bitmap;
import android.os.Looper;

import com.aliyun.common.license.NoLicense;
import com.aliyun.qupai.editor.OnComposeCallback;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.struct.effect.EffectBean;
import com.aliyun.struct.effect.EffectCaption;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectImage;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.effect.EffectPicture;
import com.aliyun.svideo.sdk.external.struct.MediaType;
import com.aliyun.svideo.sdk.external.struct.TailWatermark;
import com.aliyun.svideo.sdk.internal.common.project.AudioMix;
import com.aliyun.svideo.sdk.internal.common.project.Clip;
import com.aliyun.svideo.sdk.internal.common.project.Project;
import com.aliyun.svideo.sdk.internal.common.project.WaterMark;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The project: a video clip playing 1000-5000 ms (4000) and an image shown 3000 ms, so 7000 ms in
// all and a fade limit of 3000 / 2 - 100 = 1400.
@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {

    /**
     * Gives each test its own fresh folder, so every file() call creates a new empty file that
     * exists on disk when a clip or effect points at it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the callbacks in the order they arrived; playing() clears it so a test sees only what
     * happened after playback began.
     */
    private final List<String> events = new ArrayList<>();
    private Project project;
    private PlayerControl pc;

    @Before
    public void setUp() throws Exception {
        project = new Project(720, 1280);
        project.getPrimaryTrack().getClipList().add(new Clip(file("a.mp4"), MediaType.ANY_VIDEO_TYPE, 1000, 5000, 9000));
        project.getPrimaryTrack().getClipList().add(new Clip(file("b.png"), MediaType.ANY_IMAGE_TYPE, 0, 0, 3000));
        // A fresh PlayerControl for every test, with nothing prepared yet: the engine gets its
        // clips only on the first setSurface.
        pc = new PlayerControl(project, new NoLicense(), EditorLogSource.class.getName());
        pc.setPlayCallback(new OnPlayCallback() {
            public void onPlayStarted() {
                events.add("started");
            }

            public void onSeekDone() {
                events.add("seekDone");
            }

            public void onPlayCompleted() {
                events.add("completed");
            }

            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }

            public int onTextureIDCallback(int texture, int width, int height) {
                return 0;
            }
        });
    }

    @After
    public void tearDown() {
        pc.destroyRender();
    }

    /**
     * The second setSurface leaves a single "prepared", so preparing happens once; a listener set
     * after that is called at once, which is why "prepared later" follows without any call to
     * setSurface.
     */
    @Test
    public void setSurfacePreparesOnceAndTellsEveryPreparedListener() {
        pc.setPreparedListener(() -> events.add("prepared"));
        pc.setSurface(null);
        pc.setSurface(null);
        assertEquals(List.of("prepared"), events);
        assertEquals(2, engine().clips.size());
        assertEquals(7000, pc.getDurationMs());
        pc.setPreparedListener(() -> events.add("prepared later"));
        assertEquals(List.of("prepared", "prepared later"), events);
    }

    /**
     * start marks the engine as playing at once, but onPlayStarted waits for the looper; the pause
     * asked before that still takes effect, and the seek asked in between leaves the engine at 0,
     * not 3000.
     */
    @Test
    public void startPlaysOnEngineStartAndRunsAPauseAskedMeanwhile() {
        pc.setSurface(null);
        pc.start();
        pc.seekTo(3000);
        pc.pausePlayback();
        assertTrue(engine().playing);
        assertEquals(List.of(), events);
        idle(0);
        assertEquals(List.of("started"), events);
        assertFalse(pc.isPlaying());
        assertFalse(engine().playing);
        assertEquals(0, engine().getCurrentPosition());
        pc.resumePlayback();
        idle(1000);
        assertTrue(pc.isPlaying());
        assertEquals(1000, pc.getCurrentPosition());
    }

    /**
     * The engine moves to the first seek (1000) straight away and stays paused; the two later
     * seeks collapse into the latest (3000), and the resume waits until that seek ends, giving one
     * onSeekDone, position 3000 and playback running again.
     */
    @Test
    public void seeksDuringAPendingSeekKeepTheLatestAndResumeWaitsForIt() {
        playing();
        pc.seekTo(1000);
        pc.seekTo(2000);
        pc.seekTo(3000);
        pc.resumePlayback();
        assertEquals(1000, engine().getCurrentPosition());
        assertFalse(engine().playing);
        idle(0);
        assertEquals(List.of("seekDone"), events);
        assertEquals(3000, pc.getCurrentPosition());
        assertTrue(pc.isPlaying());
        assertTrue(engine().playing);
    }

    /**
     * Stop still delivers onSeekDone for the seek in flight, drops the pause, and resets the
     * position to 0.
     */
    @Test
    public void stopResetsReleasingAPendingSeekAndDroppingAPendingPause() {
        playing();
        pc.seekTo(2000);
        pc.pausePlayback();
        pc.stopPlayback();
        idle(0);
        assertEquals(List.of("seekDone"), events);
        assertFalse(pc.isPlaying());
        assertEquals(0, pc.getCurrentPosition());
        // While stopped, the seek is not applied: start then plays from 0, reaching 500 after 500
        // ms, with no second onSeekDone.
        pc.seekTo(1000);
        assertEquals(0, engine().getCurrentPosition());
        pc.start();
        idle(500);
        assertEquals(List.of("seekDone", "started"), events);
        assertTrue(pc.isPlaying());
        assertEquals(500, pc.getCurrentPosition());
    }

    /**
     * The watermark and music go into the project while it plays; idling 7000 ms runs the whole
     * 7000 ms project to its end, after which the position is back at 0 and the renderer and audio
     * side hold the project's watermark and mix.
     */
    @Test
    public void completionReappliesTheProjectsAudioAndOverlays() throws Exception {
        playing();
        WaterMark mark = new WaterMark();
        mark.setUri(file("logo.png"));
        project.setWaterMark(mark);
        AudioMix mix = new AudioMix();
        mix.path = file("music.mp3");
        project.setAudioMix(mix);
        idle(7000);
        assertEquals(List.of("completed"), events);
        assertFalse(pc.isPlaying());
        assertEquals(0, pc.getCurrentPosition());
        assertEquals(mix, audio().audioMix);
        assertEquals(Set.of(mark.getUri()), drawn());
    }

    @Test
    public void anEngineErrorIsReportedMappedAndMakesCallsNoOps() {
        playing();
        // Pairs of engine code and reported code: -10, -8 and -7 are translated, while any other
        // code such as -42 passes through unchanged.
        int[][] codes = {{-10, -100013}, {-8, -100003}, {-7, -100002}, {-42, -42}};
        for (int[] code : codes) {
            // Raises the error through the engine's own callback, as the engine would; the mapped
            // code reaches OnPlayCallback only after idle(0), and remove(0) consumes it so the
            // next round checks a fresh entry.
            engine().callBack.onError(code[0]);
            idle(0);
            assertEquals("error " + code[1], events.remove(0));
        }
        // After an error, pause and seek leave the engine as it was (still playing, position 0),
        // and addPicture answers -500002.
        pc.pausePlayback();
        pc.seekTo(1000);
        assertTrue(engine().playing);
        assertEquals(0, pc.getCurrentPosition());
        assertEquals(-500002, pc.addPicture(new EffectPicture()));
    }

    @Test
    public void effectsAreKeptInTheProjectAndAppliedAgainAfterARestart() throws Exception {
        String lut = file("lut.png");
        String mv = file("mv.mp4");
        String music = file("music.mp3");
        String logo = file("logo.png");
        String tail = file("tail.png");
        String anim = file("anim.zip");
        List<List<EffectFilter>> restored = new ArrayList<>();
        pc.setAnimationRestoreCallback(restored::add);
        assertEquals(-600006, pc.addAnimationFilter(new EffectFilter.Builder().path(anim).duration(1000).build()));
        pc.setSurface(null);
        assertEquals(0, pc.setColorEffect(new EffectBean(1, lut, 0, 2000)));
        assertEquals(0, pc.setVideoMv(new EffectBean(2, mv, 0, 0)));
        assertEquals(0, pc.setAudioMix(new EffectBean(3, music, 0, 5000)));
        pc.setAudioMixVolume(30);
        pc.setSilence(true);
        pc.setWatermark(logo, 0.1f, 0.1f, 0.9f, 0.1f);
        pc.setTailWatermark(new TailWatermark(tail, 0.5f, 0.5f, 0.5f, 0.5f, 2));
        idle(0);

        // destroyGLThread returns before teardown ends and calls back when it has; the latch waits
        // up to 5 s so the checks below see the emptied renderer.
        CountDownLatch gone = new CountDownLatch(1);
        pc.destroyGLThread(gone::countDown);
        assertTrue(gone.await(5, TimeUnit.SECONDS));
        assertNull(renderer().effectFilter);
        assertEquals(Set.of(), drawn());
        // A new surface and restartPlayback rebuild the renderer; after idle(0) every effect set
        // earlier is back, read from what the project kept.
        pc.setSurface(null);
        pc.restartPlayback();
        idle(0);

        VideoRenderer r = renderer();
        assertEquals(lut, r.effectFilter);
        assertEquals(mv, r.videoMv);
        assertEquals(tail, r.tailWatermark);
        assertEquals(Set.of(anim, logo), drawn());
        assertEquals(2, r.effects.size());
        assertEquals(music, audio().audioMix.path);
        assertEquals(30, audio().audioMixVolume);
        assertTrue(audio().silence);
        // The restore callback has now run twice, and its second list holds the animation filter.
        assertEquals(2, restored.size());
        assertEquals(anim, restored.get(1).get(0).getPath());
        assertTrue(pc.isPlaying());
    }

    @Test
    public void applyClipAnimationReloadsTheClipsWithTheFadeCapped() {
        // The project has two clips, so only indexes 0 and 1 are accepted; 2 and -1 both return
        // -700010.
        assertEquals(-700010, pc.applyClipAnimation(2, 500, 1, 2));
        assertEquals(-700010, pc.applyClipAnimation(-1, 500, 1, 2));
        playing();
        // Asks for a 3000 ms fade on clip 0, above the 1400 limit, so 1400 is stored; clip 1's 500
        // is below it and kept as asked.
        assertEquals(0, pc.applyClipAnimation(0, 3000, 1, 2));
        assertEquals(0, pc.applyClipAnimation(1, 500, 0, 0));
        // Both calls reload the engine's clip list, still two entries, and playback keeps running
        // through the reload.
        List<PlayerEngine.Entry> clips = engine().clips;
        assertEquals(2, clips.size());
        assertEquals(1400, clips.get(0).fade());
        assertEquals(1, clips.get(0).inAnimation());
        assertEquals(2, clips.get(0).outAnimation());
        assertEquals(500, clips.get(1).fade());
        assertTrue(engine().playing);
    }

    @Test
    public void theLicenceRefusesComposeAndLicensedEffects() {
        pc.setSurface(null);
        List<Integer> errors = new ArrayList<>();
        OnComposeCallback callback = new OnComposeCallback() {
            public void onProgress(int progress) {
            }

            public void onComplete() {
            }

            public void onCancel() {
            }

            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        };
        // Under NoLicense, onError(-600002) reaches the callback before startCompose returns the
        // same code, and the composer is left marked completed.
        assertEquals(-600002, pc.startCompose(tmp.getRoot() + "/out.mp4", callback));
        assertEquals(List.of(-600002), errors);
        assertTrue(this.<Composer>field("composer").isCompleted());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Picture, paster and caption are refused with the same code, and nothing is added to what
        // the renderer draws.
        assertEquals(-600002, pc.addPicture(new EffectPicture()));
        assertEquals(-600002, pc.addPaster(new EffectPaster()));
        assertEquals(-600002, pc.addCaption(bitmap, new EffectCaption("字幕")));
        assertEquals(Set.of(), drawn());
    }

    /**
     * Brings a test to a started player: prepare, start, then idle so onPlayStarted is delivered
     * before events is cleared.
     */
    private void playing() {
        pc.setSurface(null);
        pc.start();
        idle(0);
        events.clear();
    }

    /**
     * idleFor advances the shadowed clock by millis and runs each task due by then; 0 runs only
     * those already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String file(String name) throws Exception {
        return tmp.newFile(name).getPath();
    }

    // The files of the effects the renderer draws.
    private Set<String> drawn() {
        Set<String> paths = new HashSet<>();
        for (Object e : renderer().effects) {
            // Entries that are not EffectImage are cast to EffectFilter, so a renderer entry of
            // any other kind fails the test with a ClassCastException.
            paths.add(e instanceof EffectImage ? ((EffectImage) e).path : ((EffectFilter) e).getPath());
        }
        return paths;
    }

    private PlayerEngine engine() {
        return field("playerEngine");
    }

    private VideoRenderer renderer() {
        return field("videoRenderer");
    }

    private AudioControl audio() {
        return field("audioControl");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            // The name must match PlayerControl's private field; a missing field becomes an
            // AssertionError, and a wrong T fails with ClassCastException at the caller.
            Field f = PlayerControl.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(pc);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
