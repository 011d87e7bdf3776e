/*
 * Drives the Sound object of a freshly started app and checks its playback against Robolectric's
 * shadows of MediaPlayer and SoundPool. Setup registers a create listener, so every MediaPlayer
 * the code builds lands in players. It also registers a media-info provider, so every data source
 * asked about lands in sources with the chosen length. Tests call load, play and loop on Sound,
 * then idle the main looper so queued player work runs before they assert. Effect playbacks are
 * counted per file path under the download folder.
 */
package jp.selvevik.globalClass;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSoundTest {
    /**
     * Every MediaPlayer created during the test, in creation order. Index 0 is the first music
     * player, and index 1 is the second player that looping music builds.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Data sources in the order the shadow was asked about them, so sources.get(0) is the first
     * track loaded.
     */
    final List<DataSource> sources = new ArrayList<>();
    Global g;
    Sound s;
    ShadowSoundPool pool;

    /** Music lasting ms: Robolectric's MediaPlayer plays what it is told of. */
    void music(int ms) {
        // The provider is static in the shadow and replaces any earlier one, so a later
        // music(1000) sets the length only for tracks prepared after it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    @Before
    public void start() {
        // Registered before the app starts, so players made during startup are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // One minute by default, long enough that no track ends during a test unless that test
        // sets a shorter length.
        music(60000);
        g = StartedApp.global(StartedApp.start().get());
        s = g.sound;
        // sePlayer is private and is read by reflection, so the test can signal loads and count
        // playbacks on its shadow.
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(s, "sePlayer"));
    }

    int taps() {
        // The path must match exactly the one loadSE handed to the pool, or the count stays 0.
        return pool.getPathPlaybacks(downloaded("tap")).size();
    }

    String downloaded(String name) {
        return g.mNative.getDownloadTopPath() + name + ".ogg";
    }

    // Music and an effect from the download folder play at track volume times master volume; the master volumes
    // are kept in prefs pref_sound; stopAll stops and releases the music.
    @Test
    public void musicAndEffectsPlayAtTheirVolumes() {
        s.loadBGM("title", 1);
        s.loadSE("tap", 2);
        // SoundPool load completion is signalled by hand; without it the effect stays unloaded and
        // never plays.
        pool.notifyPathLoaded(downloaded("tap"), true);
        s.setVolume(1, 80);
        s.setVolume(2, 80);
        s.setMasterVol(50, true, true); // music
        s.setMasterVol(25, false, true); // effects
        s.play(1, 0);
        s.play(2, 0);
        // Player preparation and start are posted to the main looper, so nothing plays until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer bgm = players.get(0);
        assertEquals(DataSource.toDataSource(downloaded("title")), sources.get(0));
        assertTrue(bgm.isPlaying());
        // Track volume 80 times music master 50 gives 0.8 × 0.5 = 0.4.
        assertEquals(0.4f, shadowOf(bgm).getLeftVolume(), 0.0001f);
        // Track volume 80 times effect master 25 gives 0.8 × 0.25 = 0.2.
        assertEquals(0.2f, pool.getPathPlaybacks(downloaded("tap")).get(0).leftVolume, 0.0001f);
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("pref_sound", 0);
        // volume0 holds the music master and volume1 the effect master.
        assertEquals("50 25", kept.getInt("volume0", -1) + " " + kept.getInt("volume1", -1));

        s.stopAll();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
    }

    // Looping music swaps between its two players each time the track has run its length.
    @Test
    public void loopingMusicSwapsPlayers() throws Exception {
        music(1000);
        s.loadBGM("stage", 3);
        s.play(3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // This loop runs right after start, before the 1000 ms track has passed, so no second
        // player is made yet.
        s.loop();
        assertEquals(1, players.size()); // not before the track has run its length
        // Real time is used here, because the length check is made against the wall clock and not
        // the looper's clock; 1100 ms is past the 1000 ms track.
        Thread.sleep(1100);
        s.loop();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first swap the new player plays and the first one is stopped.
        assertEquals("2 false true", players.size() + " " + players.get(0).isPlaying() + " " + players.get(1).isPlaying());
        Thread.sleep(1100);
        s.loop();
        shadowOf(Looper.getMainLooper()).idle();
        // The second swap hands play back to the first player without creating a third.
        assertEquals("2 true false", players.size() + " " + players.get(0).isPlaying() + " " + players.get(1).isPlaying());
    }

    // Music that does not loop plays again once it has played to its end.
    @Test
    public void musicThatEndedPlaysAgain() {
        music(1000);
        // The third argument, false, loads the track without looping.
        s.loadBGM("jingle", 4, false);
        s.play(4, 0);
        // Advancing the looper's clock past the 1000 ms length lets the shadow reach completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MediaPlayer bgm = players.get(0);
        assertFalse(bgm.isPlaying());
        s.loop();
        s.play(4, 0);
        // The replay restarts the same player, players.get(0).
        assertTrue(bgm.isPlaying());
    }

    // Master volumes are clamped to 0..100 and the next start reads them back from pref_sound.
    @Test
    public void masterVolumesAreClampedAndKept() {
        s.setMasterVol(150, true, true);
        s.setMasterVol(-5, false, true);
        // 150 is clamped to 100 and -5 to 0.
        assertEquals("100 0", s.getMasterVol(true, true) + " " + s.getMasterVol(false, true));
        // The false last argument changes the value without writing pref_sound, so the next start
        // still reads 100.
        s.setMasterVol(30, true, false); // not kept
        // A second started app builds a new Sound, which loads its master volumes from pref_sound.
        Sound next = StartedApp.global(StartedApp.start().get()).sound;
        assertEquals("100 0", next.getMasterVol(true, false) + " " + next.getMasterVol(false, false));
    }

    // An effect played before it has loaded plays once loaded; a delayed play fires after its frames;
    // one play per frame; nothing plays while sound is stopped.
    @Test
    public void effectTiming() {
        s.loadSE("tap", 2);
        s.play(2, 0);
        s.loop();
        // The play requested before loading fires when the load completes, with no further loop
        // call.
        pool.notifyPathLoaded(downloaded("tap"), true);
        assertEquals(1, taps());

        // Advancing a frame means the next play does not share a frame with the previous one.
        s.loop();
        // A delay of 3 frames: the loops at the next two calls leave it pending, and the third
        // loop plays it.
        s.play(2, 3);
        s.loop();
        s.loop();
        assertEquals(1, taps());
        s.loop();
        assertEquals(2, taps());

        s.loop();
        s.play(2, 0);
        // The second play in the same frame is dropped, so the count rises by one only.
        s.play(2, 0);
        assertEquals(3, taps());

        // After onStop, plays are ignored even in a new frame.
        s.onStop();
        s.loop();
        s.play(2, 0);
        assertEquals(3, taps());
    }
}
