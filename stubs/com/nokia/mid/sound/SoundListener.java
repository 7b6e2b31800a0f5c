// Stand-in for the Nokia UI API's SoundListener (not served).
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound sound, int event);
}
