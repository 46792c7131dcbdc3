/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectText, which can't be had: a text
 * over the video, drawn into a bitmap that the editor saves to textBmpPath, under a file name
 * made from the text.
 */
package com.aliyun.struct.effect;

public class EffectText {

    public boolean needSaveBmp = true;
    public String textBmpPath;
    private final String text;

    public EffectText(String text) {
        this.text = text;
    }

    public String generateTextFinger() {
        return "text_" + Integer.toHexString(text.hashCode()) + ".png";
    }
}
