/*
 * Drives one flow from the scan button on the logged-in home screen. The first tap's permission
 * request is answered with the camera denied. With both permissions granted, the scanner is opened
 * and handed a generated QR bitmap, and the register screen it leads to is filled in and
 * submitted. A separate scanner instance then gets a cancelled result. The steps share the home
 * activity, the recorded permission request and the text last sent to the phone, so they must run
 * in the order written.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.RegisterActivity;
import h9c.com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** A scanned activation code fills the register screen; the server refuses it. */
public class ScanTest extends HostTest {

    @Test
    public void scannedCodeOpensRegister() throws Exception {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.imageView3); // storage granted, the camera refused: no scanner
        // Without granted permissions, the tap must lead to the platform's permission request
        // intent rather than to the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextIntent(home).getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        // The two results follow the order of ask.requestedPermissions, which the test expects to
        // be storage first and camera second.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("CAMERA PERMISSION DENIED", toast());
        // A denied camera must leave no started activity, so the scanner stays closed.
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Granting through the application shadow lets the second tap pass the permission check
        // and open the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.imageView3);
        MipcaActivityCapture scan = next(home);
        // The scanner's own outgoing intent is needed so the result below is delivered as the
        // answer to that request.
        Intent capture = nextIntent(scan);
        // This is a 160×160 QR matrix for the text the register screen must show later; each set
        // module becomes an opaque black pixel and every other module opaque white.
        BitMatrix matrix = new QRCodeWriter().encode("ACT-0001", BarcodeFormat.QR_CODE, 160, 160);
        Bitmap qr = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The QR bitmap comes back under the "data" extra with RESULT_OK; decoding it must finish
        // the scanner and start the register screen.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", qr));
        assertTrue(scan.isFinishing());
        RegisterActivity register = next(scan);
        EditText code = register.findViewById(R.id.editText16);
        // The decoded text must fill the activation code field, and that field is then locked
        // against editing.
        assertEquals("ACT-0001", code.getText().toString());
        assertFalse(code.isEnabled());

        String phone = "13900000009";
        type(register, R.id.editText13, phone);
        click(register, R.id.button8);
        // The test waits until the register screen logs 发送验证码成功 ("code sent successfully") before
        // it looks up the message for this phone.
        await(() -> ShadowLog.getLogsForTag("RegisterActivity").stream()
                .anyMatch(log -> log.msg.startsWith("发送验证码成功")));
        String sms = server.lastSms(phone);
        // Only the last six characters are typed, because the code is taken to be the tail of the
        // message.
        type(register, R.id.editText14, sms.substring(sms.length() - 6));
        type(register, R.id.editText15, PASSWORD);
        // The password goes in twice, once in the password field and once in the confirmation
        // field.
        type(register, R.id.editText155, PASSWORD);
        click(register, R.id.button7);
        // Even after the SMS step succeeds, the submit must end in the 激活码无效 ("activation code
        // invalid") toast, so ACT-0001 is refused.
        awaitToast("激活码无效");

        // This scanner is built on its own and gets a cancelled result with no data; it must toast
        // 未识别到二维码 ("no QR code recognised") and finish.
        MipcaActivityCapture cancelled = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        shadowOf(cancelled).receiveResult(nextIntent(cancelled), Activity.RESULT_CANCELED, null);
        assertEquals("未识别到二维码", toast());
        assertTrue(cancelled.isFinishing());
    }
}
