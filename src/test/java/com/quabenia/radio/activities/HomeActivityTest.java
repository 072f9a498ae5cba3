/*
 * Checks HomeActivity after a normal start-up. It covers switching languages by tap or media key,
 * playing a tapped station, pausing with the remote's centre key, the volume keys and back. A
 * language's stations are fetched once and then reused, which the tests check by clearing the
 * server's request log and asserting it stays empty. Playback runs on Robolectric's MediaPlayer
 * shadow, which plays only links registered with addMediaInfo, so each tapStation call chooses
 * whether its station can play. A row counts as highlighted when its background was built from the
 * highlight drawable.
 */
package com.quabenia.radio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenia.radio.R;
import com.quabenia.radio.RadioTest;
import com.quabenia.radio.asyncs.Task;
import com.quabenia.radio.models.RadioModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class HomeActivityTest extends RadioTest {

    private static List<String> stations(HomeActivity home) {
        return texts(home.findViewById(R.id.radio_list), R.id.radio_item_txt);
    }

    /**
     * True only when the row's background came from the highlight drawable. Unselected rows get a
     * plain transparent colour, which has no resource id.
     */
    private static boolean marked(View item) {
        return shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.lang_item_high;
    }

    private static View langItem(HomeActivity home, int position) {
        // The language list's first child is a container whose children are the language rows, so
        // position indexes those rows.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.lang_list)).getChildAt(0)).getChildAt(position);
    }

    private static void key(HomeActivity home, int code) {
        // Sends only the down event, then idles the looper so any work the key posted has run.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.radio_title)).getText().toString();
    }

    /** Taps the shown station i; its link plays when the audio device (the MediaPlayer shadow) knows it. */
    private static void tapStation(HomeActivity home, int i, boolean known) {
        ListView list = home.findViewById(R.id.radio_list);
        // The link comes from the list's own item, so the registered media is exactly what the tap
        // will play.
        Uri link = Uri.parse(((RadioModel) list.getItemAtPosition(i)).getLink());
        if (known) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, link), new ShadowMediaPlayer.MediaInfo());
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnLanguageShowsItsStationsDownloadingThemFirst() throws Exception {
        HomeActivity home = startHome();
        langItem(home, 1).performClick();
        // The tap lands on the English list, which is why the title below is City News.
        tapStation(home, 0, true); // still the list shown while French downloads
        assertEquals("City News", title(home));
        // French stations arrive in the background, and waitFor idles the looper until the list
        // has changed.
        waitFor(() -> stations(home).equals(Arrays.asList("Paris Info", "Chanson")));
        assertTrue(server.requests.contains("GET /stations/French"));
        assertTrue(marked(langItem(home, 1)));
        assertFalse(marked(langItem(home, 0)));
        // The first station row of the new list is highlighted too.
        assertTrue(marked(((ListView) home.findViewById(R.id.radio_list)).getChildAt(0)));

        server.requests.clear();
        langItem(home, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("City News", "Jazz Nights", "Classic Rock"), stations(home));
        assertTrue(marked(langItem(home, 0)));
        // Going back to English reuses its stored stations, so no request is made.
        assertTrue(server.requests.isEmpty());

        // readAllLines drops line endings and the join adds none, so Task's result must equal the
        // file's text with its line breaks removed.
        String french = String.join("", Files.readAllLines(Paths.get("stubs/server/data/stations/French.json")));
        assertEquals(french, new Task(home).execute(home.langs.get(1).getUrl(), "201").get());
    }

    @Test
    public void tapOnStationShowsTitleAndPlaysOrTellsItCannot() throws Exception {
        HomeActivity home = startHome();
        tapStation(home, 1, true);
        assertEquals("Jazz Nights", title(home));
        assertTrue(home.mp.isPlaying());

        tapStation(home, 2, false);
        assertEquals("Classic Rock", title(home));
        assertFalse(home.mp.isPlaying());
        // An unregistered link cannot be prepared, so nothing plays and a toast says so.
        assertEquals("Can not play this channel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaKeysMoveBetweenLanguagesUpToEitherEnd() throws Exception {
        HomeActivity home = startHome();
        key(home, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous at the first language stays on English.
        assertEquals("City News", stations(home).get(0));
        // Sent without idling, so the tap below still reaches the English list.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        tapStation(home, 1, true); // still the list shown while French downloads
        assertEquals("Jazz Nights", title(home));
        waitFor(() -> stations(home).equals(Arrays.asList("Paris Info", "Chanson")));
        key(home, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> stations(home).equals(Arrays.asList("Quran Radio", "Tarab")));

        server.requests.clear();
        key(home, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next at the last language stays on Arabic and makes no request.
        assertEquals("Quran Radio", stations(home).get(0));
        key(home, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Going back to French reuses its stored list and moves the highlight to its row.
        assertEquals(Arrays.asList("Paris Info", "Chanson"), stations(home));
        assertTrue(marked(langItem(home, 1)));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void dpadCentreStopsAndStartsAgain() throws Exception {
        HomeActivity home = startHome();
        tapStation(home, 0, true);
        shadowOf(home).setCurrentFocus(home.findViewById(R.id.radio_list)); // focus moved to the list by the remote
        // With the list focused, centre toggles playback: the first press stops it and the second
        // starts it again.
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(home.mp.isPlaying());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(home.mp.isPlaying());
    }

    @Test
    public void volumeKeysMoveStreamAndGauge() throws Exception {
        HomeActivity home = startHome();
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 6 makes one step up give 7 and two steps down give 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        key(home, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The gauge shows volume as a percentage using integer division. For a maximum of 15,
        // volume 7 gives 700 / 15 = 46.
        assertEquals(700 / max, home.bar.getProgress());
        key(home, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(home, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(500 / max, home.bar.getProgress());
    }

    @Test
    public void backStopsPlaybackAndFinishes() throws Exception {
        HomeActivity home = startHome();
        tapStation(home, 0, true);
        MediaPlayer player = home.mp;
        key(home, KeyEvent.KEYCODE_BACK);
        // Back must release the player, which leaves the shadow in END, not merely stop it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(home.isFinishing());
    }
}
