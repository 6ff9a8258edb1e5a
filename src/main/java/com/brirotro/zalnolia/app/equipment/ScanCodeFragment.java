/*
 * Pairs a device from a code read by a zxing capture screen, then adds it through DeviceManager
 * and lets the hosting ConnectActivity finish the connect flow. Decoded text is checked against
 * three forms: three characters, a slash and eight digits; the same prefix with a dotted id; or an
 * id followed by " KEY:" and a password for an encrypted device. An album icon lets the user pick
 * an image, which is scaled down and passed to the inherited decodeAlbum. The toolbar menu
 * switches the host back to its fragment index 0, and a usage guide is shown on first entry.
 */
package com.brirotro.zalnolia.app.equipment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureFragment;
import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.me.UseGuideActivity;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.vdireader.VDIType;

import lib.core.app.device.manager.DeviceManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanCodeFragment extends CaptureFragment {
    /**
     * Codes that contain a dot but are not plain dotted ids must carry this marker;
     * gatewayEncryptedDevicePattern spells out the same text.
     */
    private static final String KEY_MARKER = "KEY:";


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the guide, then writes false under firstEnterPareCode in default shared
        // preferences. onActivityResult acts only on REQUEST_CODE, so the guide's 1001 result is
        // not handled.
        if (UseGuideActivity.isFirstEnterPairCode(getContext())){
            startActivityForResult(UseGuideActivity.newIntent(getContext(),UseGuideActivity.TYPE_PAIR_CODE),1001);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("firstEnterPareCode", false).apply();
        }
    }

    @Override
    public void onScanResult(final Result result) {
        String code = result.getText();

        // Cheap rejection before any regex work. 12 characters is the shortest accepted form:
        // three characters, a slash and eight digits, as in ABC/12345678.
        if (TextUtils.isEmpty(code) || code.length() < 12 || !code.contains("/")) {
            Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The greedy leading .+ makes group 1 the text after the last slash before " KEY:", and
        // group 2 everything after the marker: A/B/X1.5 KEY:pw gives X1.5 and pw.
        Pattern gatewayEncryptedDevicePattern = Pattern.compile(".+/(.+) KEY:(.+)");

        // Three characters, a slash, then a letter, two digits, a dot and eight digits; group 1 is
        // the id after the slash, so ABC/X12.34567890 yields X12.34567890.
        Pattern normalDevicePattern = Pattern.compile("^.{3}/([A-Za-z]\\d{2}\\.\\d{8})$");


        Device device;
        String macStr = "";
        String deviceId = "";

        // Only text containing a dot can reach the dotted-id and KEY forms. Text without a dot
        // must match the plain eight-digit form, so a KEY code with no dot is rejected.
        if (code.contains(".")){
            Matcher matcher = normalDevicePattern.matcher(code);
            if (matcher.matches()){
                deviceId = matcher.group(1);
                deviceId = deviceId.replace("/",".");
                device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
                DeviceManager.getInstance(getContext()).addDevice(device, null);
                ((ConnectActivity) getActivity()).finishConnect();
                return;
            }
            if (!code.contains(KEY_MARKER)) {
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Matcher matcher2 = gatewayEncryptedDevicePattern.matcher(code);
            String mPstr = "";

            if (matcher2.matches()) {
                macStr = matcher2.group(1);
                mPstr = matcher2.group(2);
            } else {
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(macStr) || TextUtils.isEmpty(mPstr)) {
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
                return;
            }

            macStr = macStr.replace("/", ".");

            // Encrypted devices carry the password taken from after the marker.
            device = new Device();
            device.setDeviceId(macStr);
            device.setPassword(mPstr);
            device.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
            DeviceManager.getInstance(getContext()).addDevice(device, null);
            ((ConnectActivity) getActivity()).finishConnect();
        }else{
            // The whole match, prefix included, becomes the id with its slash turned into a dot:
            // ABC/12345678 becomes ABC.12345678.
            Pattern gatewayNormalDevicePattern = Pattern.compile("^.{3}/\\d{8}$");
            Matcher matcher = gatewayNormalDevicePattern.matcher(code);
            if (matcher.matches()){
                deviceId = matcher.group();
                deviceId = deviceId.replace("/",".");
                device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
                DeviceManager.getInstance(getContext()).addDevice(device, null);
                ((ConnectActivity) getActivity()).finishConnect();
            }else{
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_scan_code;
    }

    private static final int REQUEST_CODE = 1000;

    /**
     * Entry point used by the album icon's listener; the picked image returns to onActivityResult
     * under REQUEST_CODE.
     */
    public static void launchImagePicker(ScanCodeFragment fragment) {
        fragment.openImagePicker();
    }

    private void openImagePicker() {
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            final Uri uri = data.getData();
            decodeAlbumUri(uri);
        }
    }


    /**
     * Images over 1024 px on either side are scaled so the longer side is 1024, keeping the aspect
     * ratio: 4000x3000 becomes 1024x768. Only IOException from loading is caught; it is logged and
     * the user is shown the code error message.
     */
    private void decodeAlbumUri(final Uri uri) {
        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // 压缩图片
            int max = 1024;
            if (width > max || height > max) {
                // Float division keeps the ratio from truncating to 0.
                float scale = max / (float) Math.max(width, height);
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                Bitmap tmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);

                decodeAlbum(tmp);
            } else {
                decodeAlbum(bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomToolbar toolbar = view.findViewById(R.id.titleBar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        toolbar.inflateMenu(R.menu.memo_scan_code);
        // Any menu item switches the host to its fragment index 0.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((ConnectActivity) getActivity()).showFragment(0);
                return true;
            }
        });
        ImageView ivAlbum = view.findViewById(R.id.ivAlbum);
        ivAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCodeFragment.launchImagePicker(ScanCodeFragment.this);
            }
        });

    }


    public static ScanCodeFragment newInstance() {
        Bundle args = new Bundle();
        ScanCodeFragment fragment = new ScanCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
