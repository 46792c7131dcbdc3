/*
 * Emoticons: a zip of emoticon images, each of which is inserted into a comment as its text.
 */
package com.caldavex.quan_one.bean.emoticon;

public class EmoticonActivityListBean {

    public static class EmoticonZip {

        public static class EmoticonImageBean {
            /** What a tap inserts into the comment. */
            public final String content;

            public EmoticonImageBean(String content) {
                this.content = content;
            }
        }
    }
}
