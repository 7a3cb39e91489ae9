package com.hourgames.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native engine (the C++/Lua side, not in this repository): the shadows
 * in this package stand for the engine's side of the helper layer's {@code native} methods and
 * record each call here, with the thread it arrived on, so a run can show what reached the engine.
 */
public final class Engine {
    private static final List<String> calls = new ArrayList<>();

    private Engine() {
    }

    /** Records one call as "name(arg, ...) @thread". */
    public static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i == 0 ? "" : ", ")
                    .append(arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : String.valueOf(arg));
        }
        calls.add(call.append(") @").append(Thread.currentThread().getName()).toString());
    }

    /** The calls recorded so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The recorded calls whose text starts with the given prefix. */
    public static synchronized List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
