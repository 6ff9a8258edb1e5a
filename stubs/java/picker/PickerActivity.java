// Stand-in for a Matisse-style photo picker (not served): lists the device's images from
// MediaStore in a grid; a tap chooses or unchooses one (up to the maximum), "Camera" takes a new
// photo through the FileProvider authority given, "Done" returns the chosen Uris.
package picker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private final List<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> chosen = new ArrayList<>();
    private ImagePicker spec;
    private Button done;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = ImagePicker.current != null ? ImagePicker.current : ImagePicker.withContext(this);
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (spec.showCamera && spec.provider != null) {
            Button camera = new Button(this);
            camera.setText("Camera");
            camera.setOnClickListener(v -> takePhoto());
            bar.addView(camera);
        }
        done = new Button(this);
        done.setOnClickListener(v -> finishWith(chosen));
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new Thumbnails());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = images.get(position);
            if (spec.singleChoice) {
                ArrayList<Uri> one = new ArrayList<>();
                one.add(uri);
                finishWith(one);
                return;
            }
            if (chosen.contains(uri)) {
                chosen.remove(uri);
            } else if (chosen.size() < spec.maxCount) {
                chosen.add(uri);
            }
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            updateDone();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateDone();
    }

    private void loadImages() {
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(collection,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String mime = cursor.getString(1);
                if (mime == null || mime.startsWith(spec.mode.mimePrefix)) {
                    images.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                }
            }
        }
    }

    private void updateDone() {
        done.setText("Done (" + chosen.size() + "/" + spec.maxCount + ")");
        done.setEnabled(!chosen.isEmpty());
    }

    private void takePhoto() {
        File dir = new File(spec.provider.isPublic ? getExternalFilesDir(null) : getFilesDir(), "Pictures");
        dir.mkdirs();
        cameraUri = FileProvider.getUriForFile(this, spec.provider.authority,
                new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraUri != null) {
            ArrayList<Uri> photo = new ArrayList<>();
            photo.add(cameraUri);
            finishWith(photo);
        }
    }

    private void finishWith(ArrayList<Uri> result) {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, result));
        ImagePicker.current = null;
        finish();
    }

    private class Thumbnails extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PickerActivity.this);
            int size = parent.getWidth() / 3;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(size, 1)));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Uri uri = images.get(position);
            view.setPadding(6, 6, 6, 6);
            view.setBackgroundColor(chosen.contains(uri) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
            if (spec.imageLoader != null) {
                spec.imageLoader.loadImage(PickerActivity.this, Math.max(size, 1), Math.max(size, 1), view, uri);
            } else {
                view.setImageURI(uri);
            }
            return view;
        }
    }
}
