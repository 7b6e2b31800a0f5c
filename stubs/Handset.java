// Plain stand-in for the handset's display pace. The game asks for the next frame from inside
// each paint, and its menus read held keys once a frame; a handset paints at its display's rate,
// while MicroEmulator paints as fast as the computer can (some 100,000 frames a second), so one
// key press would run through a whole menu. This starts MicroEmulator's window with its paint
// rate capped, and the same arguments as org.microemu.app.Main.
public class Handset {
    public static void main(String[] args) throws Exception {
        org.microemu.device.ui.EventDispatcher.maxFps = 25;
        org.microemu.app.Main.main(args);
    }
}
