/*
 * Displays one activity's name, dates and address with a QR code for its welcome page, and lets
 * the user save that card as an image. The ActResult arrives serialized under the "ss_act" intent
 * extra and is kept in a field because the save handler reuses its name. ButterKnife binds the
 * views and handlers after setContentView. The long-press handler captures the content view's
 * drawing cache, writes it to the public Pictures folder and registers it with the media store.
 */
package com.zalbera.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.zxing.WriterException;
import com.zalbera.R;
import com.zalbera.model.http.result.ActResult;

import app.util.DensityUtil;
import app.util.ImageUtils;
import app.util.QrCodeUtils;

public class QRCodeActivity extends BaseActivity {
    ActResult act;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.tv_location)
    TextView tvLocation;

    @BindView(R.id.iv_qrcode)
    ImageView ivQrCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        // There is no null check, so the caller must put an ActResult under "ss_act"; otherwise
        // the setText calls below throw.
        act = (ActResult) getIntent().getSerializableExtra("ss_act");

        tvName.setText(act.actName);
        // Begin and end times are joined with a hyphen exactly as received, with no formatting.
        tvDate.setText(act.beginTime + "-" + act.endTime);
        tvLocation.setText(act.address);

        int size = 0;

        try {
            // The code is drawn at 114 dp converted to pixels for this screen's density, with the
            // launcher icon passed as the logo.
            size = DensityUtil.dpToPx(this, 114);
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Bitmap qrBitmap = QrCodeUtils.createQrCode("http://p.eventhost.example/?r=page/activity/activity_welcome&activity_id="+act.actId, size, logo);
            ivQrCode.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.iv_close)
    public void onClickClose(){
        finish();
    }

    @OnLongClick(R.id.view_content)
    public boolean onLongClickSave(View v){
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap != null) {
            StringBuilder nameBuilder = new StringBuilder();
            // The name ends with the current time in milliseconds, so each save gets its own file
            // unless two happen in the same millisecond.
            nameBuilder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).append("/X_").append(System.currentTimeMillis()).append(".jpg");
            try {
                ImageUtils.saveBitmap(bitmap, nameBuilder.toString());

                // After the file is written it is also inserted into the media store, with the
                // activity name as title and description, so gallery apps can list it.
                MediaStore.Images.Media.insertImage(getContentResolver(), nameBuilder.toString(), act.actName, act.actName);

                Toast.makeText(this, "图片已保存", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
            }

        }

        // Returning false reports the long press as not consumed.
        return false;
    }
}
