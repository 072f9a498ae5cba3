/*
 * Drives LoginActivity's start-up against the shared server. It covers permission requests, the
 * no-network dialog, failing hosts, device registration, the update offer and the hand-off to
 * HomeActivity. Each test builds the activity with startLogin and waits until it starts another
 * activity. It then checks that intent by building HomeActivity from it or by reading
 * EmptyActivity's message. Results are judged by screen texts, dialog titles and the server's
 * request log.
 */
package com.quabenia.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.quabenia.radio.activities.EmptyActivity;
import com.quabenia.radio.activities.HomeActivity;
import com.quabenia.radio.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class LoginActivityTest extends RadioTest {

    /**
     * Fails unless the intent targets EmptyActivity, then builds that activity from the intent and
     * returns its message text.
     */
    private static String emptyMessage(Intent next) {
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, next).setup().get();
        return ((TextView) empty.findViewById(R.id.empty_msg)).getText().toString();
    }

    @Test
    public void startUpShowsLanguagesAndFirstStations() throws Exception {
        grantStorage();
        LoginActivity login = startLogin();
        HomeActivity home = home(waitForStarted(login));
        assertTrue(login.isFinishing());
        assertEquals(Arrays.asList("English", "French", "Arabic"), texts(home.findViewById(R.id.lang_list), R.id.lang_item_txt));
        assertEquals(Arrays.asList("City News", "Jazz Nights", "Classic Rock"), texts(home.findViewById(R.id.radio_list), R.id.radio_item_txt));
        // A first start asks the update host. A second start makes only the language and
        // first-language station requests, so it does not go back to the host.
        assertTrue(server.requests.contains("GET /Nuc7RtVp/"));

        // Clearing the log lets the next assertion see exactly the second start's requests, in
        // order.
        server.requests.clear();
        home(waitForStarted(startLogin()));
        assertEquals(Arrays.asList("GET /languages/", "GET /stations/English"), server.requests);
    }

    @Test
    public void permissionsAreRequestedAndStartUpGoesOnWhenGranted() throws Exception {
        LoginActivity login = startLogin();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(request.requestedPermissions));
        // Nothing is fetched while the permissions are still pending.
        assertTrue(server.requests.isEmpty());
        // Takes the system's permission screen off the queue, so waitForStarted below finds the
        // next activity instead.
        shadowOf(login).getNextStartedActivity(); // the system's permission request

        grantStorage();
        // Grants both in the shadow, then reports 0 for each, which is PERMISSION_GRANTED.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        home(waitForStarted(login));
    }

    @Test
    public void noNetworkShowsDialogAndCloseFinishes() {
        grantStorage();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the device looks offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = startLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Not Connected !", title(dialog));
        // The click's work runs on the main looper, so it is idled before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // An offline start makes no request at all.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void everyUpdateHostFailingShowsCannotLoad() throws Exception {
        grantStorage();
        // With the shared server down every host fails. The message must match exactly, spelling
        // and spacing included, and end with this device's MAC.
        server.stop();
        assertEquals("Canot Load Any Data   " + Utils.getPhoneMac(), emptyMessage(waitForStarted(startLogin())));
    }

    @Test
    public void unregisteredDeviceShowsServerMessage() throws Exception {
        grantStorage();
        // Listing only a different MAC leaves this device unregistered.
        server.settings.setProperty("devices", "00:11:22:33:44:55");
        assertEquals("This device is not registered " + Utils.getPhoneMac(), emptyMessage(waitForStarted(startLogin())));
    }

    private static String title(AlertDialog dialog) {
        // Gives null when no dialog has been shown yet, so updateDialog can poll before one
        // exists.
        return dialog == null ? null : String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
    }

    private static AlertDialog updateDialog() throws Exception {
        // Polls until the latest dialog is the update offer, and fails after about 10 seconds.
        waitFor(() -> "Update Radio".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private LoginActivity startWithNewerVersion() {
        grantStorage();
        // on a device, DCIM lies under external storage, where the FileProvider's paths point
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creates DCIM so the download has a folder to write into.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // The server reports 1.1 as the latest version, which start-up must treat as newer and
        // offer as an update.
        server.settings.setProperty("version", "1.1");
        return startLogin();
    }

    @Test
    public void updateDownloadsApkAndStartsItsInstall() throws Exception {
        LoginActivity login = startWithNewerVersion();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitForStarted(login);
        // The install intent must point at the apk through the app's content provider, not a file
        // path. It must also grant read access, so the installer can open the file.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.quabenia.radio.provider/dcim/onlineTV.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "onlineTV.apk");
        // The apk saved in DCIM must match the server's data file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/radio.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedUpdateDownloadShowsUpdateFailed() throws Exception {
        // Pointing the server at an apk it does not hold makes the download fail.
        server.settings.setProperty("apk", "missing.apk");
        LoginActivity login = startWithNewerVersion();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed download leads to EmptyActivity, with the failure text followed by the MAC.
        assertEquals("Update failed. " + Utils.getPhoneMac(), emptyMessage(waitForStarted(login)));
    }

    @Test
    public void closingUpdateDialogFinishes() throws Exception {
        LoginActivity login = startWithNewerVersion();
        // Declining the update with the negative button finishes the activity.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
