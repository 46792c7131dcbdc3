/*
 * The editor's log source: its class name is the default key under which PlayerControl looks up
 * its logger.
 */
package com.aliyun.qupai.editor.impl;

final class EditorLogSource {

    private EditorLogSource() {
    }
}
