package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.PhotoActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.certifyPhoneSuccessActivity;

import org.junit.Test;

/** Issue 7: the uncertified user uploads the ID-card photo; the state page says 认证中. */
public class CertificationTest extends HostTest {

    @Test
    public void uncertifiedUserUploadsPhoto() {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, UNCERTIFIED, PASSWORD);
        PhotoActivity photo = next(login);
        click(photo, R.id.btn_submit);
        assertEquals("请先拍摄身份证照片", toast());

        click(photo, R.id.btn_takePhoto);
        Intent capture = nextIntent(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        click(photo, R.id.btn_submit);
        await(photo::isFinishing);
        assertEquals(55, shadowOf(photo).getResultCode());

        certifyPhoneSuccessActivity state = launch(certifyPhoneSuccessActivity.class);
        assertEquals("认证中", ((TextView) state.findViewById(R.id.tv_state)).getText().toString());
    }
}
