/*
 * Keeps the editor's effects (pictures, texts, captions, pasters, images, animation filters and the
 * paint) and hands them to the VideoRenderer. The renderer forgets them when released, so
 * applyEffects hands them all again; restoreEffects also takes up the animation filters and paint
 * kept only in the Project (set before the renderer was ready) and tells its callbacks what was
 * restored. Each animation filter shown holds a buffer from the shared pool.
 */
package com.aliyun.qupai.editor.impl;

import android.graphics.Bitmap;

import com.aliyun.qupai.editor.OnAnimationFilterRestored;
import com.aliyun.qupai.editor.OnPasterResumeAndSave;
import com.aliyun.struct.effect.EffectCaption;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectImage;
import com.aliyun.struct.effect.EffectPaint;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.effect.EffectPicture;
import com.aliyun.struct.effect.EffectText;
import com.aliyun.svideo.sdk.internal.common.project.Filter;
import com.aliyun.svideo.sdk.internal.common.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pool.BufferPool;

/**
 * Each add and update call forwards its result or effect to the renderer at once. The lists here
 * are what applyEffects and restoreEffects hand over again once the renderer has dropped its
 * effects.
 */
class EffectManager {

    /**
     * Every effect goes through addEffect and removeEffect on this renderer. The int that
     * addEffect returns is passed back to callers unchanged.
     */
    private final VideoRenderer renderer;
    /**
     * Read only by restoreEffects, for the animation filters and the canvas kept in the Project.
     */
    private final Project project;
    /**
     * Acquired once per addAnimationFilter call. Released once for each filter taken out of
     * animationFilters.
     */
    private final BufferPool bufferPool;
    // Pictures, texts, captions, pasters and images, in the order they were added.
    private final List<Object> effects = new ArrayList<>();
    /**
     * Pasters still kept in effects but taken out of the renderer. Both applyEffects and update
     * skip them, and each entry is also in effects.
     */
    private final List<EffectPaster> hidden = new ArrayList<>();
    /**
     * Only filters whose addEffect returned 0. Removal and restore match them by path, start time
     * and duration, not by identity.
     */
    private final List<EffectFilter> animationFilters = new ArrayList<>();
    /**
     * At most one paint; setPaint takes the previous one out of the renderer first.
     */
    private EffectPaint paint;
    private OnPasterResumeAndSave pasterCallback;
    private OnAnimationFilterRestored filterCallback;
    private int viewWidth;
    private int viewHeight;

    EffectManager(VideoRenderer renderer, Project project, BufferPool bufferPool) {
        this.renderer = renderer;
        this.project = project;
        this.bufferPool = bufferPool;
    }

    /**
     * Adding an object already kept leaves a single entry in effects but still hands it to the
     * renderer again.
     */
    int addPicture(EffectPicture picture) {
        return add(picture);
    }

    // The text's bitmap is drawn from its file, textBmpPath, saved before it gets here.
    int addText(Bitmap bitmap, EffectText text) {
        return add(text);
    }

    int addCaption(Bitmap bitmap, EffectCaption caption) {
        return add(caption);
    }

    int addPaster(EffectPaster paster) {
        return add(paster);
    }

    /**
     * Iterating a copy lets remove change effects inside the loop. Objects.equals also matches two
     * images whose paths are both null.
     */
    int addImage(EffectImage image) {
        // One image per file: the watermark comes again, as a new image, on every restart.
        for (Object e : new ArrayList<>(effects)) {
            if (e instanceof EffectImage && Objects.equals(((EffectImage) e).path, image.path)) {
                remove(e);
            }
        }
        return add(image);
    }

    void updatePicture(EffectPicture picture) {
        update(picture);
    }

    void updateText(Bitmap bitmap, EffectText text) {
        update(text);
    }

    void updateCaption(Bitmap bitmap, EffectCaption caption) {
        update(caption);
    }

    void updatePaster(EffectPaster paster) {
        // Taking the paster out of hidden first lets update's check pass, so updating a hidden
        // paster shows it again.
        hidden.remove(paster);
        update(paster);
    }

    /**
     * Does nothing for a paster never added or already hidden, so the renderer is asked to remove
     * it at most once.
     */
    void hidePaster(EffectPaster paster) {
        if (effects.contains(paster) && !hidden.contains(paster)) {
            hidden.add(paster);
            renderer.removeEffect(paster);
        }
    }

    void removePaster(EffectPaster paster) {
        remove(paster);
    }

    void removeAllPasters() {
        for (Object e : new ArrayList<>(effects)) {
            if (e instanceof EffectPaster) {
                remove(e);
            }
        }
    }

    /**
     * Returns the renderer's code. Only 0 keeps the filter, so that later restores and removals
     * can find it.
     */
    int addAnimationFilter(EffectFilter filter) {
        bufferPool.acquire();
        int ret = renderer.addEffect(filter);
        if (ret == 0) {
            animationFilters.add(filter);
        }
        return ret;
    }

    /**
     * Every kept filter matching by value is removed, each with its own release. For example, two
     * filters with the same path, start 1000 and duration 500 both go.
     */
    void removeAnimationFilter(EffectFilter filter) {
        for (EffectFilter f : new ArrayList<>(animationFilters)) {
            if (same(f, filter.getPath(), filter.getStartTime(), filter.getDuration())) {
                animationFilters.remove(f);
                renderer.removeEffect(f);
                bufferPool.release();
            }
        }
    }

    /**
     * The list is cleared only after the loop, because the loop walks it directly.
     */
    void clearAnimationFilters() {
        for (EffectFilter f : animationFilters) {
            renderer.removeEffect(f);
            bufferPool.release();
        }
        animationFilters.clear();
    }

    /**
     * Returns the renderer's result for the new paint; the old one is already removed whatever
     * that result is.
     */
    int setPaint(EffectPaint paint) {
        if (this.paint != null) {
            renderer.removeEffect(this.paint);
        }
        this.paint = paint;
        return renderer.addEffect(paint);
    }

    void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    void setOnPasterResumeAndSave(OnPasterResumeAndSave callback) {
        pasterCallback = callback;
    }

    void setOnAnimationFilterRestored(OnAnimationFilterRestored callback) {
        filterCallback = callback;
    }

    /**
     * Order is kept effects in the order they were added, then animation filters, then the paint.
     * Hidden pasters are left out.
     */
    void applyEffects() {
        for (Object e : effects) {
            if (!hidden.contains(e)) {
                renderer.addEffect(e);
            }
        }
        for (EffectFilter f : animationFilters) {
            renderer.addEffect(f);
        }
        if (paint != null) {
            renderer.addEffect(paint);
        }
    }

    void restoreEffects() {
        // A Project filter counts as shown when some kept filter has the same path, start and
        // duration. Any other goes through addAnimationFilter, taking a pool buffer.
        for (Filter f : project.getAllAnimationFilters()) {
            boolean shown = false;
            for (EffectFilter k : animationFilters) {
                shown = shown || same(k, f.getResPath(), f.getStartTime(), f.getDuration());
            }
            if (!shown) {
                addAnimationFilter(new EffectFilter.Builder().path(f.getResPath()).startTime(f.getStartTime())
                        .duration(f.getDuration()).build());
            }
        }
        // The Project's canvas is used only when no paint was set here.
        if (paint == null && project.getCanvasPath() != null) {
            paint = new EffectPaint(project.getCanvasPath(), project.getCanvasInfo());
        }
        applyEffects();
        if (filterCallback != null) {
            // The callback gets a copy, so changes to that list do not touch animationFilters.
            filterCallback.onAnimationFilterRestored(new ArrayList<>(animationFilters));
        }
        if (pasterCallback != null) {
            // Hidden pasters are included, since they are still kept in effects.
            List<EffectPaster> pasters = new ArrayList<>();
            for (Object e : effects) {
                if (e instanceof EffectPaster) {
                    pasters.add((EffectPaster) e);
                }
            }
            pasterCallback.onPasterResumeAndSave(pasters);
        }
    }

    void pause() {
        // The pasters' animation runs in the renderer, which holds it while playback is paused.
    }

    void onGLDestroy() {
        // The renderer's drawing goes with its GL context; the effects stay kept here for
        // restoreEffects.
    }

    /**
     * Callbacks are cleared too, so a later restoreEffects notifies no one until they are set
     * again.
     */
    void release() {
        for (Object e : effects) {
            renderer.removeEffect(e);
        }
        effects.clear();
        hidden.clear();
        clearAnimationFilters();
        if (paint != null) {
            renderer.removeEffect(paint);
            paint = null;
        }
        pasterCallback = null;
        filterCallback = null;
    }

    /**
     * contains uses equals, so an equal effect is not kept twice.
     */
    private int add(Object effect) {
        if (!effects.contains(effect)) {
            effects.add(effect);
        }
        return renderer.addEffect(effect);
    }

    /**
     * An effect that was never added is ignored here rather than added.
     */
    private void update(Object effect) {
        if (effects.contains(effect) && !hidden.contains(effect)) {
            renderer.addEffect(effect);
        }
    }

    private void remove(Object effect) {
        effects.remove(effect);
        hidden.remove(effect);
        renderer.removeEffect(effect);
    }

    /**
     * Objects.equals lets a null path match a null path.
     */
    private static boolean same(EffectFilter f, String path, long startTime, long duration) {
        return Objects.equals(f.getPath(), path) && f.getStartTime() == startTime && f.getDuration() == duration;
    }
}
