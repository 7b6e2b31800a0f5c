import com.nokia.mid.sound.SoundListener;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound implements SoundListener {

    static String pendingUri = null;
    static Player clickPlayer;
    static Player movePlayer;
    static Player lazerStartPlayer;
    static Player lazerPlayer;
    static Player plazmaPlayer;
    static Player startPlayer;
    static Player rocketPlayer;
    static Player rocket3Player;
    static Player boomPlayer;

    /**
     * Starts at class load time, so play calls in the first second after that are dropped.
     */
    static java.util.Date lastPlayTime = new java.util.Date();

    /**
     * intervals value less that this will not trigger play event
     */
    static long minInterval = 1000;


    static{
        // Only these two players are created during class setup. The others stay null until
        // loadSounds, and startPlayer until playStart.
        clickPlayer = createPlayer("/snd/click.amr");
        movePlayer = createPlayer("/snd/move.amr");
        lazerStartPlayer = null;
        lazerPlayer = null;
        plazmaPlayer = null;
        startPlayer = null;
        rocketPlayer = null;
        rocket3Player = null;
        boomPlayer = null;
    }
    static void loadSounds(){
        if (lazerPlayer == null) {
            lazerPlayer = createPlayer("/snd/lazer.amr");
        }
        if (rocketPlayer == null) {
            rocketPlayer = createPlayer("/snd/rocket2.amr");
        }
        if (rocket3Player == null) {
            rocket3Player = createPlayer("/snd/rocket3.amr");
        }
        if (plazmaPlayer == null){
            plazmaPlayer = createPlayer("/snd/plazma.amr");
        }
        if (boomPlayer == null){
            boomPlayer = createPlayer("/snd/boom.amr");
        }
    }

    static void playMove(int id){

        play(movePlayer, 5, id);
    }
    static void playClick(int id){

        play(clickPlayer, 5, id);
    }
    static void playLazer(int id){

        play(lazerPlayer, 5, id);
    }
    static void playRocket(int id){

        play(rocketPlayer, 5, id);
    }
    static void playRocketAlt(int id){

        play(rocketPlayer, 5, id);
    }
    static void playRocket3(int id){

        play(rocket3Player, 5, id);
    }

    static void playPlazma(int id){

        play(plazmaPlayer, 5, id);
    }
    static void pauseSounds(int reason){
    }

    static void resumeSounds(int reason){
    }

    /**
     * Ignores minInterval and builds a new player on each call, closing the one before. The stop
     * sequence in play never stops that player.
     */
    static void playStart(int id){
        //check if sound is mute
        if (muted){
            return;
        }
        //check global sound switch
        if (!enabled){
            return;
        }

        //check second sound switch
        if (!startEnabled){
            return;
        }

        try {
            //try to use class loader from a parent object
            java.io.InputStream inputStream = new Object().getClass().getResourceAsStream("/snd/start.amr");

            if (startPlayer != null) startPlayer.close();
            startPlayer = Manager.createPlayer(inputStream, "audio/amr");
            startPlayer.realize();
            startPlayer.start();
        } catch (java.io.IOException ex)
        {
            ex.printStackTrace();
        } catch (MediaException ex)
        {
            ex.printStackTrace();
        }
    }
    static void playBoom(int id){

        play(boomPlayer, 5, id);
    }

    /**
     * Each new Sound replaces the static instance.
     */
    public Sound(){
        instance = this;
    }

    /**
     * Returns null when the resource cannot be turned into a realized AMR player. The exception is
     * only printed.
     */
    static Player createPlayer(String resource){
        java.io.InputStream inputStream = new Object().getClass().getResourceAsStream(resource);
        try {
            //try to use class loader from a parent object
            Player player = Manager.createPlayer(inputStream, "audio/amr");
            player.realize();
            return player;
        } catch (java.io.IOException ex)
        {
            ex.printStackTrace();
        } catch (MediaException ex)
        {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Checks run in order: muted, enabled, startEnabled, then the interval. Within minInterval
     * (1000 ms) of the last start other sounds are dropped. boomPlayer skips that check but still
     * restarts the timer.
     */
    public static void play(Player player, int priority, int id){
        //check if sound is mute
        if (muted){
            return;
        }
        //check global sound switch
        if (!enabled){
            return;
        }
        //check second sound switch
        if (!startEnabled){
            return;
        }
        //skip if the last sound started too recently, except the boom
        if (player != boomPlayer && new java.util.Date().getTime() - lastPlayTime.getTime() < minInterval ){
            return;
        }
        //generate new date
        lastPlayTime = new java.util.Date();

        // Only one sound plays at a time, because every loaded player is stopped first. Players
        // still null before loadSounds, or that failed to load, are skipped.
        try {
            if (clickPlayer != null) clickPlayer.stop();
            if (movePlayer != null) movePlayer.stop();
            if (lazerPlayer != null) lazerPlayer.stop();
            if (plazmaPlayer != null) plazmaPlayer.stop();
            if (rocketPlayer != null) rocketPlayer.stop();
            if (rocket3Player != null) rocket3Player.stop();
            if (boomPlayer != null) boomPlayer.stop();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        //start the track
        try {
            // A null player throws here, and the exception is only printed.
            player.start();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void checkMuted(){
        if (muted){
            return;
        }
    }

    public void soundStateChanged(com.nokia.mid.sound.Sound sound, int i) {
        if (i == 1) {
            pendingUri = null;
        }
    }
    
    
    /**
     * global sound switch
     */
    public static boolean enabled = true;
    /**
     * second sound switch, checked together with enabled
     */
    public static boolean startEnabled = true;

    static boolean muted = false;

    static Sound instance;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_MAX = 3;
}
