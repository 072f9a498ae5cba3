/*
 * Boots the radio app: it asks for storage permissions, finds a content host, fetches languages
 * and then the radio stations of the first language, and passes them to the home screen. Each
 * network step runs on a GetAsyncTask whose result returns to onGetResultsData, which dispatches
 * on the request code: 100 for host data, 300 for the language list, 400 for stations, 200 for a
 * version reply. Every failure goes through isError into gethostrequest, which moves one step
 * further along Constants.UpdateHost until the list runs out and EmptyActivity is shown. A
 * language reply can instead open an update dialog, which downloads an APK with VersionUpdate and
 * hands it to the system installer.
 */
package com.quabenia.radio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quabenia.radio.activities.EmptyActivity;
import com.quabenia.radio.activities.HomeActivity;
import com.quabenia.radio.apps.Constants;
import com.quabenia.radio.asyncs.GetAsyncTask;
import com.quabenia.radio.asyncs.Task;
import com.quabenia.radio.models.Appversion;
import com.quabenia.radio.models.LangModel;
import com.quabenia.radio.models.RadioModel;
import com.quabenia.radio.utils.MCrypt;
import com.quabenia.radio.utils.Utils;
import com.karan.churi.PermissionManager.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GetAsyncTask.OnGetResultsListener {
    View view;
    Context context;
    String force_update = null;

    /**
     * Static, so it outlives the activity instance; getdataAfterPermession replaces it on each
     * start.
     */
    static Appversion appversion = new Appversion();
    PermissionManager permissionManager;

    /**
     * Called after the permission prompt that onCreate started; it continues only when the first
     * status entry lists no denied permissions, and otherwise the screen waits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionManager.checkResult(requestCode, permissions, grantResults);
        if (permissionManager.getStatus().get(0).denied.size() == 0) {

            getdataAfterPermession();
        }
    }
    /**
     * Looked up in getdataAfterPermession; nothing else in this class reads it.
     */
    TextView txtdata = null;
    /**
     * Full language-list URL built from the host JSON; it starts empty so that getdata's length
     * check skips the request until a host has been parsed.
     */
    String hostUpdate = "";
    String versionUpdate = "";

    /**
     * Set by getdatalang when the server reports an outdated version; it makes that method show
     * the update dialog instead of loading languages.
     */
    boolean isupdate = false;

    ProgressDialog progressDialog = null;

    /**
     * Filled by getdatalang and completed by getradiosLang, which attaches stations to entry 0;
     * gotoHome then hands it to HomeActivity.
     */
    List<LangModel> langsmodel = null;

    /**
     * Set once stations have been parsed; gotoHome opens the home screen only when it is true.
     */
    boolean isdata = false;

    /**
     * Reads the cached host reply and expects JSON shaped like {"vod":{"host":...}}. The host gets
     * the app, type, target, device MAC and version query parameters appended to form hostUpdate.
     * A missing key, a parse error or no cache each ask for a fresh host through gethostrequest.
     * The length > 5 check keeps an empty or stub URL from being requested.
     */
    public void getHost() {
        String decrept = Constants.readHostData(this);
        if (decrept != null) {
            try {
                JSONObject json = new JSONObject(decrept);
                if (json.has("vod")) {
                    if (json.getJSONObject("vod").has("host"))
                        hostUpdate = json.getJSONObject("vod").getString("host") + "?app=android_s7" + "&type=language" + "&target=radio" + "&mac=" + Utils.getPhoneMac() + "&version=1.0";
                    else
                        gethostrequest(1);
                } else gethostrequest(2);

            } catch (JSONException e) {
                e.printStackTrace();
                gethostrequest(3);
            }
            if (hostUpdate != null && hostUpdate.length() > 5) {
                getdata();
            }

        } else gethostrequest(4);

    }

    /**
     * Stops at once when offline; isNetworkConnected has already shown a dialog that closes the
     * activity.
     */
    public void getdataAfterPermession() {

        if (!isNetworkConnected()) {
            return;
        }

        force_update = "0";
        txtdata = this.findViewById(R.id.txtdata);
        appversion = new Appversion();
        // Resets the update state, then starts the host and language chain.
        getHost();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.context = this;


        // Anonymous subclass that supplies the two storage permissions the library should check
        // and request.
        permissionManager = new PermissionManager() {
            @Override
            public List<String> setPermission() {
                List<String> list = new ArrayList<>();
                list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                list.add("android.permission.READ_EXTERNAL_STORAGE");
                return list;
            }
        };
        permissionManager.checkAndRequestPermissions(this);
        // Data loads here only if permissions were already granted; otherwise
        // onRequestPermissionsResult does it. The catch swallows errors from reading the status
        // list, such as an empty one, so startup does not crash.
        try {
            if (permissionManager.getStatus().get(0).denied.size() == 0) {
                getdataAfterPermession();
            }
        } catch (Exception e) {

        }
    }


    private void getDataFromHost(String encrept, int x) {
        Log.e("getDataFromHost:", "" + encrept);
        try {
            if (encrept != null) {
                JSONObject json;
                try {
                    json = new JSONObject(encrept);
                    if (json.has("vod")) {
                        if (json.getJSONObject("vod").has("host"))
                            hostUpdate = json.getJSONObject("vod").getString("host") + "?app=android_s7" + "&type=language" + "&target=radio" + "&mac=" + Utils.getPhoneMac() + "&version=1.0";
                        else
                            gethostrequest(5);
                    } else gethostrequest(6);


                } catch (JSONException e) {
                    e.printStackTrace();
                    gethostrequest(7);
                }
            } else gethostrequest(8);
            Task task = new Task(this);
            task.execute(hostUpdate, "2");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Errhost", "" + e);
        }
    }

    /**
     * Counts failures for the whole activity; nothing in this class resets it, so it both limits
     * retries and picks the next fallback host.
     */
    int error_count = 0;

    /**
     * Retry ladder shared by every error path: each call uses the next UpdateHost entry, with the
     * device MAC appended. For example, with three entries the first three failures fetch entries
     * 0, 1 and 2, and the fourth opens EmptyActivity. The cached host string is deleted first, so
     * a stale value cannot be reused.
     */
    public void gethostrequest(int x) {
        error_count++;
        Log.e("error_count", "" + error_count);
        if (error_count <= Constants.UpdateHost.length) {
            Constants.deletString(this);
            GetAsyncTask hostTask = new GetAsyncTask(this, 100, null);
            hostTask.execute(Constants.UpdateHost[error_count - 1] + Utils.getPhoneMac());
            hostTask.onGetResultsData(this);


        } else {
            gotoEmpty("Canot Load Any Data  ", 3);
        }
    }

    /**
     * Shows the message on EmptyActivity and closes this screen so the user cannot go back to a
     * half-loaded login.
     */
    private void gotoEmpty(String msg, int x) {
        Log.e("gotoEmpty:", "" + x);
        Intent intent = new Intent(this, EmptyActivity.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        finish();
    }


    /**
     * Handles the language list (code 300). Element 0 may carry versionStatus: if it is false and
     * a url is present, the update dialog is shown instead of languages. With no versionStatus but
     * a message, that message is shown on EmptyActivity. Otherwise each element becomes a
     * LangModel from name and download, with domain and prefix defaulting to "", and only the
     * first language's stations are requested (code 400). An empty array does nothing, and any
     * parse error moves to the next fallback host.
     */
    private void getdatalang(String result) {
        Log.e("getdatalang", "(" + result);

        JSONArray langJsn;

        try {


            langJsn = new JSONArray(result);
            langsmodel = new ArrayList<>();

            if (langJsn.length() > 0) {
                JSONObject jsonObj = (JSONObject) langJsn.get(0);
                if (jsonObj.has("versionStatus")) {

                    if (!jsonObj.getBoolean("versionStatus") && jsonObj.has("url")) {
                        versionUpdate = jsonObj.getString("url");
                        isupdate = true;

                    }
                } else if (jsonObj.has("message")) {
                    gotoEmpty(jsonObj.getString("message"), 0);
                    return;
                }
                if (isupdate) {

                    appUpdate(versionUpdate);
                    return;
                }

                for (int k = 0; k < langJsn.length(); k++) {
                    JSONObject item = (JSONObject) langJsn.get(k);
                    String title = item.getString("name");
                    String img = item.getString("download");
                    String domain = "";
                    String prefix = "";

                    if (item.has("domain")) domain = item.getString("domain");
                    if (item.has("prefix")) prefix = item.getString("prefix");
                    langsmodel.add(new LangModel("", title, img, domain, prefix, null));
                }
                if (langsmodel != null && langsmodel.size() > 0) {
                    GetAsyncTask getdatalang = new GetAsyncTask(this, 400, null);
                    getdatalang.execute(langsmodel.get(0).getUrl());
                    getdatalang.onGetResultsData(this);


                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            isError(6);
        }


    }

    /**
     * The x code is only logged; every error, whatever its source, uses up one host attempt.
     */
    public void isError(int x) {
        Log.e("isError", " x:" + x + " " + error_count);
        gethostrequest(5);
    }

    /**
     * Common callback for all GetAsyncTask requests. A null result also clears the stored
     * "host_validate" value, and any reply containing the text "error" counts as a failure before
     * the request code is checked.
     */
    @Override
    public void onGetResultsData(String results, int requstCode) {
        if (results == null) {
            Constants.writeString(this, "host_validate", null);
            isError(1);
            return;
        }
        if (results.contains("error")) {
            isError(2);
            return;
        }
        if (requstCode == 100) {
            getdataHost(results);
        } else if (requstCode == 200) {
            getdataVesion(results);
        } else if (requstCode == 300) {
            getdatalang(results);
        } else if (requstCode == 400) {
            getradiosLang(results, 0);
        }


    }

    /**
     * Handles code 200 replies: a JSON object with a url opens the update dialog, and one without
     * a url is ignored.
     */
    public void getdataVesion(String
                                      results) {
        try {
            JSONObject json = new JSONObject(results);
            if (json.has("url")) {
                appUpdate(json.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isError(5);

        }
    }

    /**
     * Handles code 100 replies: the raw reply is cached first so that getHost can read it back.
     * The MCrypt decryption only validates the reply; its output is just logged, and a reply that
     * fails to decrypt counts as an error before getHost runs.
     */
    public void getdataHost(String
                                    results) {
        try {
            if (results == null) {
                isError(4);
                return;
            }
            Constants.writeHostData(this, results);
            String decrept = null;
            try {
                MCrypt mCrypt = new MCrypt(true, true);
                decrept = new String(mCrypt.decrypt(results));
                getHost();
            } catch (Exception e) {
                e.printStackTrace();
                isError(4);
                Log.e("decrept:", "" + e);
            }

            Log.e("getdataHost:", "" + decrept);
        } catch (Exception e) {
            e.printStackTrace();
            isError(4);

        }
    }

    /**
     * Requests the language list from the URL built in getHost; results come back with code 300.
     */
    public void getdata() {
        if (hostUpdate.length() > 0) {
            GetAsyncTask getdata = new GetAsyncTask(this, 300, null);
            getdata.execute(hostUpdate);
            getdata.onGetResultsData(this);


        }
    }

    private void startInstall(File file) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkURI = FileProvider.getUriForFile(  getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                intent.setData(apkURI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Cannot Install Application", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it: "Yes" starts the download of url, and
     * "Close" ends the activity, so the app does not continue with an old version.
     */
    public void appUpdate(String
                                  url) {
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setTitle("Update Radio")
                .setMessage("Are you sure you want to update Radio ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        VersionUpdate v = new VersionUpdate();
                        v.execute(url);


                    }
                })

                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog mDialog = alertDialogBuilder.create();
        mDialog.show();

    }

    // downloads the update apk and starts its installation

    class VersionUpdate extends AsyncTask<String, Integer, String> {

        /**
         * Created in onPreExecute on the UI thread; onPostExecute dismisses it.
         */
        ProgressDialog mProgressDialog;
        /**
         * Set in doInBackground and read by onPostExecute to start the install.
         */
        File file;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(LoginActivity.this);

            mProgressDialog.setMessage(LoginActivity.this.getResources().getString(R.string.request_download));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        /**
         * The first progress value switches the bar from indeterminate to a 0–100 percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        /**
         * Returns null on success and the exception text on failure; onPostExecute uses this to
         * choose between installing and the failure screen.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // This is -1 when the server sends no length; the progress check below then skips
                // percentages.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // Saves to a fixed name in the public DCIM folder, which is why the storage
                // permissions are requested; any old copy is removed so the file holds only this
                // download.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                file = new File(path, "onlineTV.apk");
                if (file.exists()) {
                    file.delete();
                }


                output = new FileOutputStream(file, false);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads 4096 bytes at a time. The percentage uses long arithmetic: for a
                // 2,048,000-byte file, after 1,024,000 bytes it gives 1,024,000 × 100 / 2,048,000
                // = 50.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }


            } catch (Exception e) {
                return e.toString();
            } finally {
                // Both streams are closed and the connection released whether the download
                // finished or failed.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * Any error text sends the user to EmptyActivity with "Update failed." and closes this
         * screen; a null result hands the file to startInstall.
         */
        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            if (result != null) {
                Intent intent = new Intent(LoginActivity.this, EmptyActivity.class);
                intent.putExtra("msg", "Update failed.");
                LoginActivity.this.startActivity(intent);
                finish();
            } else {
                startInstall(file);

            }
        }
    }

    /**
     * Handles code 400 replies: each element becomes a RadioModel from title and link, with
     * optional short keys dnm and pfx defaulting to "". The list is attached to the language at
     * index, which is always 0 here. An empty array does nothing, and a parse error, including a
     * missing title or link, moves to the next fallback host.
     */
    private void getradiosLang(String result, int index) {
        Log.e("getradiosLang", "(" + index);

        JSONArray langJsn;

        try {


            langJsn = new JSONArray(result);
            List<RadioModel> listradios = new ArrayList<>();

            if (langJsn.length() > 0) {

                for (int k = 0; k < langJsn.length(); k++) {
                    JSONObject item = (JSONObject) langJsn.get(k);
                    String title = item.getString("title");
                    String url = item.getString("link");

                    String domain = "";
                    String prefix = "";
                    if (item.has("dnm")) domain = item.getString("dnm");
                    if (item.has("pfx")) prefix = item.getString("pfx");
                    listradios.add(new RadioModel(title, url, domain, prefix));
                }
                if (!isdata) isdata = true;
                langsmodel.get(index).setRadios(listradios);

                // progressDialog may never have been created, so it is null-checked, and dismiss
                // errors are swallowed so navigation still happens.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoHome();
            }
        } catch (Exception e) {
            isError(7);
        }


    }

    /**
     * A null active network info counts as offline; the alert's only button closes the activity,
     * since nothing can load without a network.
     */
    private boolean isNetworkConnected() {
        final ConnectivityManager
                cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = cm.getActiveNetworkInfo() != null;

        if (!isConnected) {
            AlertDialog alert = new AlertDialog.Builder(context)
                    .setTitle("Internet Not Connected !")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .show();

        }
        return isConnected;
    }

    /**
     * The language list goes to HomeActivity through its static field rather than the intent;
     * finish() removes this screen from the back stack.
     */
    private void gotoHome() {

        if (isdata) {


            HomeActivity.langsmodel = langsmodel;


            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);


            finish();

        }
    }

    private void getdatalangRadio(String result) {
    }
}
