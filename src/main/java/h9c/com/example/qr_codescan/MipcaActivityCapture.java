/*
 * Starts the camera as soon as it is created and decodes a QR code from the returned picture. On
 * success it opens RegisterActivity with the text in the "result" extra; a cancel or a picture
 * with no readable code shows a toast instead. It finishes in every case, so it never stays on
 * screen.
 */
package h9c.com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import h9c.com.creditcard.RegisterActivity;

/**
 * 扫描二维码：由相机拍照，识别出激活码后进入注册页面
 */
public class MipcaActivityCapture extends Activity {
    private static final int TAKE_PHOTO_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap under the
        // "data" extra, which onActivityResult decodes.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = null;
        if (resultCode == RESULT_OK && data != null) {
            result = decode((Bitmap) data.getExtras().get("data"));
        }
        if (result == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
        }
        finish();
    }

    // 识别图片中的二维码
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found and bad checksum or format; all become null,
            // which the caller turns into the toast.
            return null;
        }
    }
}
