/*
 * QR scanning step of the device connect flow, built on BaseScanFragment. handleScanResult
 * receives a ZXing result and parses its text into a Device. It saves the device through
 * DeviceManager and ends the flow on ConnectActivity, and text it cannot parse gives an error
 * toast. Gallery images go through openGalleryPicker, onActivityResult and loadImageFromUri, which
 * shrinks the image and passes it to the inherited decodeBitmap. On first entry a use guide is
 * launched over the scanner.
 */
package app.equipment;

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

import androidx.appcompat.widget.Toolbar;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.me.UseGuideActivity;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.vdireader.VDIType;

import app.device3.DeviceManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanner.BaseScanFragment;

import com.google.zxing.Result;

public class ScanCodeFragment extends BaseScanFragment {
    public static ScanCodeFragment newInstance() {
        Bundle args = new Bundle();
        ScanCodeFragment fragment = new ScanCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Launches the guide with request 1001 and at once stores firstEnterPareCode as false.
        // onActivityResult acts only on request 1000, so the guide's result is not used here.
        if (UseGuideActivity.isFirstEnter(getContext())) {
            startActivityForResult(UseGuideActivity.createIntent(getContext(), UseGuideActivity.guideImages), 1001);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("firstEnterPareCode", false).apply();
        }
    }

    private void loadImageFromUri(Uri uri) {
        try {
            Bitmap loadedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
            Bitmap resizedBitmap = null;
            int width = loadedBitmap.getWidth();
            int height = loadedBitmap.getHeight();
            // Caps the longer side at 1024 px and keeps the aspect ratio: 4000×3000 → scale 0.256
            // → 1024×768. Smaller images are decoded as loaded. A failed load is logged and the
            // user is shown the code error message.
            if (width > 1024 || height > 1024) {
                float scale;
                if (width < height) {
                    scale = 1024f / height;
                } else {
                    scale = 1024f / width;
                }
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                resizedBitmap = Bitmap.createScaledBitmap(loadedBitmap, newWidth, newHeight, true);
            } else {
                resizedBitmap = loadedBitmap;
            }
            // The possibly shrunk bitmap goes to the inherited decodeBitmap.
            decodeBitmap(resizedBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGalleryPicker() {
        // Request code 1000 ties the picked image back to onActivityResult.
        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled; a cancelled pick or any other request code
        // does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Uri uri = data.getData();
            loadImageFromUri(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Navigation finishes the whole host activity, any menu item switches ConnectActivity to
        // fragment 0, and the album icon opens the gallery picker.
        Toolbar titleBar = (CustomToolbar) view.findViewById(R.id.titleBar);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleBar.inflateMenu(R.menu.memo_scan_code);
        titleBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((ConnectActivity) getActivity()).showFragment(0);
                return true;
            }
        });
        ImageView ivAlbum = view.findViewById(R.id.ivAlbum);
        ivAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryPicker();
            }
        });
    }


    @Override
    public void handleScanResult(Result result) {
        String value = result.getText();
        Matcher deviceIDMatcher;
        // Quick rejection first. Text that is empty, shorter than 12 characters or without a slash
        // cannot fit any accepted form; the shortest form is 3 characters, a slash and 8 digits.
        if (TextUtils.isEmpty(value) || value.length() < 12 || !value.contains("/")) {
            Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Device bleDevice = new Device();
        // No encrypt
        if (!value.contains(".")) {
            // Plain form: exactly 3 characters, a slash and 8 digits. The whole text becomes the
            // id with the slash turned into a dot, e.g. ABC/12345678 → ABC.12345678, saved as
            // NORMAL.
            Pattern noneEncryptDeviceIdPattern = Pattern.compile("^.{3}/\\d{8}$");
            deviceIDMatcher = noneEncryptDeviceIdPattern.matcher(value);
            if (deviceIDMatcher.matches()) {
                String deviceId = deviceIDMatcher.group().replace("/", ".");
                bleDevice.setDeviceId(deviceId);
                bleDevice.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
                DeviceManager.getInstance(getContext()).saveDevice(bleDevice, null);
                ((ConnectActivity) getActivity()).finishConnect();
            } else {
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Dotted id: encrypted when a key follows, plain otherwise.
        if (value.contains("KEY:")) {
            // Example: ABC/A01.12345678 KEY:abc gives id A01.12345678 and password abc, saved as
            // ENCRYPTED. The id is only the part between the slash and the key marker.
            Pattern devicePasswordIdPattern = Pattern.compile(".+/(.+) KEY:(.+)");
            Matcher matcher = devicePasswordIdPattern.matcher(value);
            String deviceId;
            String password;
            if (matcher.matches() && matcher.groupCount() >= 2) {
                deviceId = matcher.group(1);
                password = matcher.group(2);
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(password)) {
                    Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                deviceId = deviceId.replace("/", ".");
                bleDevice.setDeviceId(deviceId);
                bleDevice.setPassword(password);
                bleDevice.setDeviceType(VDIType.DEVICE_TYPE.ENCRYPTED);
                DeviceManager.getInstance(getContext()).saveDevice(bleDevice, null);
                ((ConnectActivity) getActivity()).finishConnect();
                return;
            }
            // Reached when the text contains KEY: but does not fit the pattern.
            Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
        } else {
            // Dotted form without a key: 3 characters, a slash, a letter, 2 digits, a dot and 8
            // digits. Only the part after the slash is kept, e.g. ABC/A01.12345678 → A01.12345678,
            // saved as NORMAL.
            Pattern encryptDeviceIdPattern = Pattern.compile("^.{3}/([A-Za-z]\\d{2}\\.\\d{8})$");
            deviceIDMatcher = encryptDeviceIdPattern.matcher(value);
            if (deviceIDMatcher.matches()) {
                String deviceId = deviceIDMatcher.group(1).replace("/", ".");
                bleDevice.setDeviceId(deviceId);
                bleDevice.setDeviceType(VDIType.DEVICE_TYPE.NORMAL);
                DeviceManager.getInstance(getContext()).saveDevice(bleDevice, null);
                ((ConnectActivity) getActivity()).finishConnect();
            } else {
                Toast.makeText(getContext(), R.string.connect_text_code_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_scan_code;
    }
}
