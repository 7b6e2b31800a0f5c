// Plain stand-in for the handset's audio device: MicroEmulator's Manager plays no AMR and returns
// no Player for "audio/amr", so this class shadows it (the project's classes come first on the
// class path) and hands out silent players that only keep their state.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        return new Player() {
            int state = UNREALIZED;

            public void realize() { if (state == UNREALIZED) state = REALIZED; }
            public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
            public void start() { prefetch(); state = STARTED; }
            public void stop() { if (state == STARTED) state = PREFETCHED; }
            public void deallocate() { if (state > REALIZED) state = REALIZED; }
            public void close() { state = CLOSED; }
            public long setMediaTime(long time) { return 0; }
            public long getMediaTime() { return 0; }
            public int getState() { return state; }
            public long getDuration() { return 0; }
            public String getContentType() { return type; }
            public void setLoopCount(int count) { }
            public void addPlayerListener(PlayerListener listener) { }
            public void removePlayerListener(PlayerListener listener) { }
            public Control[] getControls() { return new Control[0]; }
            public Control getControl(String name) { return null; }
        };
    }
}
