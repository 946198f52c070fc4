package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos engine's JS bridge (the engine is a host program that is not rebuilt
 * here). evalString prints each command and keeps it in {@link #commands}, where a test or the
 * start (AppStart) can read what the game's JavaScript would have received.
 */
public final class Cocos2dxJavascriptJavaBridge {
    public static final List<String> commands = new ArrayList<>();

    public static synchronized int evalString(String value) {
        System.out.println("[Cocos] " + value);
        commands.add(value);
        return 0;
    }
}
