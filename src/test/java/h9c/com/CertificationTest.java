/*
 * Logs in as the uncertified user, drains the intents that login and home start, and opens the
 * photo page from Mine. It checks that submitting without a photo is refused, that the camera
 * permission is asked for, and that a denial keeps the camera closed while a grant opens it. It
 * returns a blank picture and submits. It then passes the photo page's result back to home and
 * expects 认证中 on Mine and on the state page.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.PhotoActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.certifyPhoneSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The uncertified user uploads the ID-card photo from Mine; Mine and the state page say 认证中. */
public class CertificationTest extends HostTest {

    @Test
    public void uncertifiedUserUploadsPhotoFromMine() {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, UNCERTIFIED, PASSWORD);
        nextIntent(login);
        IndexActivity home = launch(IndexActivity.class);
        nextIntent(home); // the home's own certification gate
        await(() -> home.findViewById(R.id.textView220) != null && "0.00".equals(text(home, R.id.textView27)));
        click(home, R.id.imageView20);
        Intent toPhoto = nextIntent(home);
        // Built from the very intent home sent, so the later receiveResult on toPhoto matches
        // home's request.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        click(photo, R.id.btn_submit);
        assertEquals("请先拍摄身份证照片", toast());

        click(photo, R.id.btn_takePhoto); // no camera permission yet: asked for, no camera
        ShadowActivity.PermissionsRequest ask = shadowOf(photo).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Robolectric records the permission prompt as a started intent; taking it here leaves the
        // camera intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextIntent(photo).getAction());
        photo.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("CAMERA PERMISSION DENIED", toast());
        assertEquals(null, shadowOf(photo).getNextStartedActivity());
        // Granted in the shadow application too, so a recheck of the permission inside the
        // activity also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent capture = nextIntent(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        // Delivered under the "data" extra, where a camera app without EXTRA_OUTPUT puts its
        // thumbnail.
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        click(photo, R.id.btn_submit);
        await(photo::isFinishing);
        shadowOf(home).receiveResult(toPhoto, shadowOf(photo).getResultCode(), null);
        assertEquals("认证中", text(home, R.id.textView220));

        certifyPhoneSuccessActivity state = launch(certifyPhoneSuccessActivity.class);
        assertEquals("认证中", ((TextView) state.findViewById(R.id.tv_state)).getText().toString());
    }
}
