/*
 * The camera opens only once the preview surface exists and the fragment is resumed:
 * surfaceCreated and onResume each check for the other, and onPause and surfaceDestroyed release
 * it. Frames are requested one at a time through one-shot callbacks, so each decode finishes
 * before the next frame is asked for. After a code is read, found blocks further frames until
 * readNextFrame runs two seconds later or the fragment resumes again.
 */
package scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brirotro.zalnolia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the code-scanning screens. The camera preview fills the layout's flScan frame; preview
 * frames are decoded as QR codes one at a time until one is read, and again after a read code is
 * refused; a picked picture is decoded through decodeBitmap. Each read code goes to
 * handleScanResult; a picture without a code gives a result with empty text.
 */
public abstract class BaseScanFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves both preview and picture decoding; decode resets it after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set when a frame yields a code; cleared on resume and by readNextFrame.
     */
    private boolean found;

    public abstract int getLayoutId();

    public abstract void handleScanResult(Result result);

    public BaseScanFragment() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are looked for; TRY_HARDER spends more time per frame for better
        // recognition.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        View frame = view.findViewById(R.id.flScan);
        // Without a ViewGroup with id flScan, no surface is added, surfaceCreated never runs and
        // the camera never opens.
        if (frame instanceof ViewGroup) {
            SurfaceView preview = new SurfaceView(getContext());
            preview.getHolder().addCallback(this);
            ((ViewGroup) frame).addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A code read before a pause must not keep blocking frames after the return.
        found = false;
        if (holder != null) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // The surface may be created before or after resume; the camera opens at whichever of the
        // two comes second.
        if (isResumed()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing holder keeps onResume from opening the camera until a new surface exists.
        holder = null;
        releaseCamera();
    }

    /** The preview runs only with the camera permission, which the connect screen asks for. */
    private void openCamera() {
        // camera != null keeps an already open camera from being opened again; without the
        // permission it returns silently.
        if (camera != null || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open gives the first back-facing camera, or null on a device without one.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // Turns the displayed preview for portrait; the frame bytes handed to onPreviewFrame
            // stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The first one-shot request starts the decode loop that onPreviewFrame keeps going.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that opened but failed to start is released, so a later resume can try
            // again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // A frame that arrives after a hit or after release is dropped without asking for another,
        // so reading stops until readNextFrame or resume.
        if (found || camera == null || data == null) {
            return;
        }
        // The preview frame's first width × height bytes are luminance, which the source reads
        // over the whole frame without cropping.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        if (result != null) {
            found = true;
            handleScanResult(result);
            // A refused code leaves the screen open: reading goes on once the refusal has shown.
            if (getView() != null && !requireActivity().isFinishing()) {
                // Once the view is gone or the activity is finishing, no next frame is asked for.
                getView().postDelayed(this::readNextFrame, 2000);
            }
        } else if (camera != null) {
            // No code in this frame, so the next one is requested.
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void readNextFrame() {
        // If the camera was released in the meantime, only the flag is cleared; the next
        // openCamera asks for frames again.
        found = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Decodes a picture, e.g. one picked from the gallery. */
    protected void decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, e.g. a 1000 × 1000 picture needs 1,000,000 ints (4 MB).
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        // handleScanResult is always called once; a picture without a code gives a result with
        // empty text.
        handleScanResult(result != null ? result : new Result("", null, null, BarcodeFormat.QR_CODE));
    }

    private Result decode(LuminanceSource source) {
        try {
            // NotFoundException, ChecksumException and FormatException are all ReaderExceptions,
            // so any failed read returns null.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so the next decode starts from a fresh reader
            // state.
            reader.reset();
        }
    }
}
