/*
 * Radio player screen with a horizontal strip of languages and a vertical list of stations for the
 * selected language. Language data comes from the static langsmodel list, which must be filled
 * before this activity starts. Choosing a language, by tap or media previous/next keys, shows its
 * stations, or downloads them first with a Task when none are loaded. Task results return through
 * onTaskFinish, which parses them and calls RadioLang again. Choosing a station releases any
 * current MediaPlayer and streams the station's link. Volume keys adjust the music stream and
 * mirror it on an arc gauge.
 */
package com.quabenia.radio.activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.quabenia.radio.R;
import com.quabenia.radio.adapters.LangListAdapter;
import com.quabenia.radio.adapters.RadioListAdapter;
import com.quabenia.radio.asyncs.Task;
import com.quabenia.radio.asyncs.TaskListner;
import com.quabenia.radio.models.HostModel;
import com.quabenia.radio.models.LangModel;
import com.quabenia.radio.models.RadioModel;
import com.quabenia.radio.utils.Utils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemClickListener, TaskListner {


    RadioListAdapter adapter;
    LangListAdapter langAdapter;
    ArcProgress bar;
    ListView listView;
    HListView lang_list;
    public static String Message;
    TextView title_txt;
    List<RadioModel> models;
    public static JSONObject finaldata;
    List<LangModel> langs;
    HostModel host_url;
    /**
     * Shared language list; after onCreate the langs field points to this same list, so radios
     * stored here by getradiosLang are also visible through langs.
     */
    public static List<LangModel> langsmodel;
    MediaPlayer mp;
    String lang_id;
    AudioManager audio;
    public static boolean isExit, isExpired;
    boolean error_code;
    int error_count = 0;
    /**
     * Index of the selected language, shared by RadioLang, prevLang and nextLang; onCreate leaves
     * it at 0 to match the first language shown.
     */
    int pos = 0;
    boolean is_sub = false;
    int currentApiVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Both static flags are reset each time this screen is created; EmptyActivity sets isExit
        // back to true.
        isExpired = false;
        isExit = false;
        hidetittlebar();
        langs = new ArrayList<>();
        models = new ArrayList<>();

        title_txt = findViewById(R.id.radio_title);
        listView = findViewById(R.id.radio_list);
        lang_list = findViewById(R.id.lang_list);


        // These adapters start on empty lists and are replaced further down once langsmodel is
        // read.
        langAdapter = new LangListAdapter(this, langs);
        lang_list.setAdapter(langAdapter);

        lang_list.setOnItemClickListener(this);

        adapter = new RadioListAdapter(this, models);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        bar = findViewById(R.id.bar);

        bar.setUnfinishedStrokeColor(ContextCompat.getColor(this, R.color.vol_color_1));
        bar.setFinishedStrokeColor(ContextCompat.getColor(this, R.color.vol_color));
        bar.setStrokeWidth(Utils.dp2px(this, 5));
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bar.setMax(100);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        double curentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Converts the stream volume to a 0 to 100 value for the gauge; for example, volume 9 of a
        // maximum of 15 gives 60.0, shown as 60.
        Double percentage = (curentVolume / maxVolume) * 100;
        bar.setProgress(percentage.intValue());



        // Requires langsmodel to be non-null and non-empty, since the first language's stations
        // are shown straight away and its entry is marked selected.
        langs = langsmodel;
        langAdapter = new LangListAdapter(this, langs);
        lang_list.setAdapter(langAdapter);
        langAdapter.selectItem(0);
        langAdapter.notifyDataSetChanged();
        models = langs.get(0).getRadios();
        lang_list.setAdapter(langAdapter);
        adapter = new RadioListAdapter(this, models);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * On API 19 and above, hides the status and navigation bars in sticky immersive mode. The
     * listener reapplies the same flags whenever the FULLSCREEN bit is cleared, so the bars stay
     * hidden after the system reveals them.
     */
    private void hidetittlebar() {
        currentApiVersion =Build.VERSION.SDK_INT;
        if(currentApiVersion>=Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0){
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                );
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Streams a station on a new MediaPlayer. Callers release any previous player first.
     * prepareAsync returns at once, and playback starts in onPrepared. An exception thrown while
     * setting the source or preparing is logged and shown as a toast, leaving mp as the unstarted
     * player.
     */
    private void playRadio(Uri link) {
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mp.setDataSource(this, link);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            Toast.makeText(this, "Can not play this channel", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Switches to the language at pos. If that language already has stations, it marks the
     * language, rebuilds the station adapter and selects station 0. Otherwise it starts a
     * download, whose result comes back through onTaskFinish and getradiosLang, which then call
     * this method again with the same pos.
     */
    public void RadioLang(final int pos) {
        this.pos = pos;
        if (langs.size() > 0) {

            // The player is stopped while it is playing, and released in any state, so a station
            // still preparing does not start playing under the new language.
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                mp = null;
            }
            lang_id = langs.get(pos).getId();
            List<RadioModel> radios = langs.get(this.pos).getRadios();
            if (radios != null) {
                if (radios.size() > 0) {
                    langAdapter.selectItem(this.pos);
                    models = radios;
                    lang_list.setAdapter(langAdapter);
                    adapter = new RadioListAdapter(this, models);
                    lang_list.setFocusable(true);
                    lang_list.requestFocus();
                    lang_list.smoothScrollToPosition(this.pos);
                    langAdapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                    adapter.selectItem(0);
                    adapter.notifyDataSetChanged();
                } else {
                    downloadLang(pos);

                }
            } else {
                downloadLang(pos);
            }

        } else {
            Toast.makeText(this, "No exist data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tap on the language strip (the HListView listener type); the tapped index becomes the
     * language position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        RadioLang(i);


    }

    /**
     * Tap on the station list (the platform listener type). The old player is released before
     * models.get(i) is read, so i must index the list currently shown.
     */
    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;

        }
        title_txt.setText(models.get(i).getTitle());
        playRadio(Uri.parse(models.get(i).getLink()));
    }


    /**
     * Key handling for remote or keyboard use. DPAD left and right are consumed here and never
     * reach the views. The volume keys are also consumed after updating the gauge. The media keys,
     * DPAD center and back do their own work and then still pass the event to the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View view = getCurrentFocus();
        int keyAction = event.getAction();
        if (keyAction == KeyEvent.ACTION_DOWN) {


            // Returning true here means no default focus movement happens for left and right.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                prevLang();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {

                nextLang();
            } else if (view == listView && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.pause();
                    } else {
                        mp.start();
                    }
                }


            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                double curentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                Double percentage = (curentVolume / maxVolume) * 100;
                bar.setProgress(percentage.intValue());

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                double curentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                Double percentage = (curentVolume / maxVolume) * 100;
                bar.setProgress(percentage.intValue());
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Any exception while stopping is ignored, so finish always runs after a back
                // press.
                try {
                    if (mp != null) {

                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                        mp.release();
                        mp = null;
                    }
                } catch (Exception e) {

                }
                finish();
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves to the previous language, doing nothing at position 0. When no station list is held,
     * it retries the download for the current pos instead. When the target language has no
     * stations, pos has already moved, so the later RadioLang call from getradiosLang shows that
     * language. Unlike RadioLang, this does not select station 0.
     */
    private void prevLang() {
        if (models == null) {
            downloadLang(pos);
        } else {
            if (pos > 0) {
                if (mp != null) {

                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if ((pos - 1) >= 0) {
                    pos = pos - 1;
                    List<RadioModel> radios = langs.get(pos).getRadios();
                    if (radios != null) {
                        if (radios.size() > 0) {
                            langAdapter.selectItem(pos);
                            models = radios;
                            lang_list.setAdapter(langAdapter);
                            adapter = new RadioListAdapter(this, models);
                            lang_list.setFocusable(true);
                            lang_list.requestFocus();
                            lang_list.smoothScrollToPosition(pos);

                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.smoothScrollToPosition(0);
                        } else {
                            downloadLang(pos);
                        }
                    } else {
                        downloadLang(pos);
                    }
                }
            }
        }
    }

    /**
     * Mirror of prevLang that moves forward. It does nothing at the last language, so pos always
     * stays below langs.size().
     */
    private void nextLang() {
        if (models == null) {
            downloadLang(pos);
        } else {
            if (pos < langs.size() - 1) {
                if (mp != null) {

                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if ((pos + 1) < langs.size()) {
                    pos = pos + 1;
                    List<RadioModel> radios = langs.get(pos).getRadios();
                    if (radios != null) {
                        if (radios.size() > 0) {
                            langAdapter.selectItem(pos);
                            models = radios;
                            lang_list.setAdapter(langAdapter);
                            adapter = new RadioListAdapter(this, models);
                            lang_list.setFocusable(true);
                            lang_list.requestFocus();
                            lang_list.smoothScrollToPosition(pos);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.smoothScrollToPosition(0);
                        } else {
                            downloadLang(pos);
                        }
                    } else {
                        downloadLang(pos);
                    }
                }
            }
        }
    }

    /**
     * Starts a download of one language's station list from that language's URL. A pos at or past
     * the end of langsmodel is ignored. The id passed with the URL lets onTaskFinish tell which
     * language the result belongs to.
     */
    public void downloadLang(int pos) {
        if (pos < langsmodel.size()) {
            Task task = new Task(this);
            // task id is the language position offset by 200
            String id = String.valueOf((pos + 200));
            task.execute(new String[]{langsmodel.get(pos).getUrl(), id});
        }
    }

    /**
     * Results with ids from 200 to 999 are language downloads; for example, id 203 maps back to
     * language 3. A null result is dropped without retrying or notifying.
     */
    @Override
    public void onTaskFinish(String result, int id) {
        if (result != null) {
            if (id >= 200 && id < 1000) {

                getradiosLang(result, id - 200);
            }
        }

    }

    /**
     * Parses a JSON array of stations. Each entry must have "title" and "link"; "dnm" and "pfx"
     * are optional and default to empty strings. The list is stored on the language only after
     * every entry parses, so a bad entry leaves the language unchanged. An empty array stores
     * nothing and does not refresh the screen.
     */
    private void getradiosLang(String result, int pos) {
    try{
        JSONArray json = new JSONArray(result);
        List<RadioModel> modelRadios = new ArrayList<>();
        if (json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                String title = obj.getString("title");
                String link = obj.getString("link");
                String domain = obj.has("dnm") ? obj.getString("dnm") : "";
                String prefix = obj.has("pfx") ? obj.getString("pfx") : "";


                modelRadios.add(new RadioModel(title, link, domain, prefix));
            }
            langsmodel.get(pos).setRadios(modelRadios);
            // Shows the freshly loaded language; because its radios are now non-empty, RadioLang
            // takes the display branch instead of downloading again.
            RadioLang(pos);


        }
    }catch (Exception ex){

    }

    }
}
