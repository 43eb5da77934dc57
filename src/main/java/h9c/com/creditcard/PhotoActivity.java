/*
 * Lets the user photograph an identity card and upload it. The take-photo button first makes sure
 * the camera permission is granted, asking for it if needed, and then launches the system camera.
 * onActivityResult writes the returned bitmap to a JPEG in the cache directory and keeps it in
 * photoFile. Submit refuses to run until photoFile is set, then sends a multipart post. A
 * successful reply stores "1" as the certification state in the cache and the shared user info,
 * and returns result code 55.
 */
package h9c.com.creditcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.ResultJson;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 实名认证：拍摄身份证照片并上传
 */
public class PhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PhotoActivity.class.getSimpleName();
    /**
     * Used both as the permission request code and as the camera request code; the two replies
     * arrive in different callbacks, so they do not clash.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    private ImageView iv_back;
    private ImageView iv_photo;
    private Button btn_takePhoto;
    private Button btn_submit;
    // 身份证照片文件
    private File photoFile;
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        btn_takePhoto = (Button) findViewById(R.id.btn_takePhoto);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_back.setOnClickListener(this);
        btn_takePhoto.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three views and dispatches on the view id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_takePhoto:
                // 先申请相机权限, 再调用系统相机拍照
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // Without the permission, a request is made here, and
                    // onRequestPermissionsResult takes the photo if it is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_CODE);
                }
                break;
            case R.id.btn_submit:
                doUpload();
                break;
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output file is passed to the camera, so the result carries only a small bitmap in its
        // extras under "data".
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_CODE) {
            // An empty grant array, as when the permission dialog is interrupted, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing data leaves photoFile unchanged, so an earlier photo
        // stays selected.
        if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // The file name is fixed, so each new photo overwrites the previous one.
            File file = new File(getCacheDir(), "idCardPhoto.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // photoFile and the preview change only after the write and close succeed; on
                // IOException the earlier photo is kept.
                photoFile = file;
                iv_photo.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "保存照片失败" + e.getMessage());
                Toast.makeText(this, "保存照片失败，请重新拍照！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 上传身份证照片
    private void doUpload() {
        if (photoFile == null) {
            Toast.makeText(this, "请先拍摄身份证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/uploadIdCardPhoto";
        RequestParams reqParams = new RequestParams(uri);
        // Multipart is enabled so the File parameter is sent as a file part alongside the token
        // and mobile name fields.
        reqParams.setMultipart(true);
        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParams.addBodyParameter("idCardPhoto", photoFile);
        x.http().post(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtn(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PhotoActivity.this, "上传照片失败，稍后重试！", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void processRtn(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        dismissProgressDialog();
        // Any code other than "0" shows the server's message and leaves the screen open.
        if ("0".equals(resultJson.getErrCode())) {
            Toast.makeText(this, "上传成功，请等待审核", Toast.LENGTH_SHORT).show();
            // certifyPhoneSuccessActivity falls back to this cached isCertified value and shows
            // "1" as in progress; the in-memory user info gets the same value.
            CacheUtils.putString(getApplicationContext(), "isCertified", "1");
            Constants.UserInfo.setIsValid("1");
            // Result code 55 is returned to the caller before the screen closes.
            setResult(55);
            finish();
        } else {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused; its settings are reapplied on each show.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在上传 ... ");
        progDialog.show();
    }

    private void dismissProgressDialog() {
        if (progDialog != null)
            progDialog.dismiss();
    }
}
