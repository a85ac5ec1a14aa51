/*
 * Static sound playback over a players array that other code must fill before playSound is called.
 * A sound that is already playing restarts from the beginning, and nothing plays while playEnabled
 * is false.
 */
package unnamed;

import android.media.MediaPlayer;

public class SoundPlayer {
    public static Boolean playEnabled = true;
    public static Boolean playersLoaded = false;

    public static MediaPlayer[] players;

    public static void playSound (int index)
    {
        if (playEnabled)
        {
            if (players[index].isPlaying())
                players[index].seekTo (0);

            players[index].start();
        }
    }

    public static void setPlayEnabled (Boolean play)
    {
        playEnabled = play;
    }
}
