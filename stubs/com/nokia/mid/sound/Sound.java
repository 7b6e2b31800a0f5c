// Stand-in for the Nokia UI API's Sound (not served): only the type that SoundListener names.
package com.nokia.mid.sound;

public class Sound {
}
