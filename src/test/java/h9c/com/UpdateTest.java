/*
 * Raises the server's APK version to 2 before launch, so the version check finds an update and
 * shows the update dialog. The test then taps the dialog's update button and checks the install
 * intent and the downloaded file, with storage permission granted beforehand.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import h9c.com.creditcard.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A newer server version shows the forced update; 立即更新 downloads and installs. */
public class UpdateTest extends HostTest {

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        server.setApkVersion(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button must be gone, so the user cannot dismiss the update.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent install = nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the APK through a content URI, so the intent must carry the read
        // grant flag.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://h9c.com.creditcard.fileprovider/apk/creditcard.apk", install.getData().toString());
        // The download must have left a non-empty creditcard.apk in the app's external files
        // directory.
        assertTrue(new File(main.getExternalFilesDir(null), "creditcard.apk").length() > 0);
    }
}
