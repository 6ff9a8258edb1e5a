/*
 * Builds the hospital-visit page of memo creation: symptom chips, free text, hospital and doctor
 * fields, and a four-column grid of up to nine photos. The grid's adapter holds the photos as main
 * items and a single add tile as a scrollable footer, so getMainItemCount is the photo count.
 * Tapping the add tile runs a chain: a camera check, then a photo-access check, then the image
 * picker. Picker results come back through onActivityResult and are appended by addImages. get()
 * reads the fields and the photo URIs into a MemoHospitalModel, or returns null when nothing was
 * entered.
 */
package memo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.memo.BaseMemoCreatFragment;
import com.brirotro.zalnolia.app.memo.PhotoViewActivity;
import com.brirotro.zalnolia.databinding.ContentMemoCreat2Binding;
import com.brirotro.zalnolia.model.MemoHospitalModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import app.ui.ImageLoaderImpl;
import app.ui.Permissions;

import picker.ImagePicker;
import picker.PickerMode;
import provider.PickerProvider;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemoHospitalFragment extends BaseMemoCreatFragment<ContentMemoCreat2Binding, MemoHospitalModel> implements FlexibleAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Photos are the main items; addItem is shown as the footer only while fewer than nine photos
     * are shown.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * One shared add-tile instance; onItemClick recognises it by reference, not by type.
     */
    private PhotoAddItem addItem = new PhotoAddItem();

    public static MemoHospitalFragment newInstance() {
        Bundle args = new Bundle();
        MemoHospitalFragment fragment = new MemoHospitalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat2;
    }

    @Override
    public void handleArguments(Bundle args) {

    }

    @Override
    public void onInitViews() {
        binding.rv.setLayoutManager(new SmoothScrollGridLayoutManager(getContext(), 4));
        binding.rv.setHasFixedSize(true);
        FlexibleItemDecoration divider = new FlexibleItemDecoration(getContext()).withDivider(R.drawable.divider);
        binding.rv.addItemDecoration(divider);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list and passes this fragment as the item click listener.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
        addSymptomChips(binding.fbl, R.array.symptoms2);
    }

    @Override
    public void initData() {
        // The add tile and a count of 0 are shown before any photo is chosen.
        adapter.addScrollableFooter(addItem);
        binding.tvPhone.setText(getString(R.string.memo_creat_text20, 0));
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1000 is the request code that openPhotoPicker starts the picker with.
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    addImages(ImagePicker.getImages(data));
                }
                break;
        }
    }

    /**
     * Add new image thumbnails
     * @param selectImages new images
     */

    private void addImages(List<Uri> selectImages) {
        // Each new photo goes in at index getMainItemCount, which places it after the existing
        // photos and ahead of the footer.
        for (Uri image : selectImages) {
            adapter.addItem(adapter.getMainItemCount(), new PhotoItem(image));
        }
        // The limit 9 must match the 9 - adapter.getMainItemCount() passed to the picker in openPhotoPicker.
        if (adapter.getMainItemCount() >= 9) {
            adapter.removeScrollableFooter(addItem);
        } else {
            // The check keeps the footer from being added a second time.
            if (!adapter.isScrollableHeaderOrFooter(addItem)) {
                adapter.addScrollableFooter(addItem);
            }
        }
        binding.tvPhone.setText(getString(R.string.memo_creat_text20, adapter.getMainItemCount()));
    }

    private void openPhotoPicker() {
        // Only the remaining room is offered: with 3 photos shown, the picker allows 9 - 3 = 6.
        // Results return under request code 1000.
        ImagePicker.withFragment(this).setMode(PickerMode.imageOnly()).setShowCamera(true).setCrop(true).setProvider(new PickerProvider(true, "com.brirotro.zalnolia.provider")).setSingleChoice(true).setMaxCount(9 - adapter.getMainItemCount()).setImageLoader(new ImageLoaderImpl()).start(1000);
    }

    /**
     * Checks the camera permissions, using a different set on API 33 and up, then moves on to the
     * photo check. If they are missing, a dialog asks first, and the request is sent only when the
     * user taps allow. Once request 1000 is fully granted, EasyPermissions calls this method
     * again.
     */
    @AfterPermissionGranted(1000)
    private void showCameraPermissionDialog() {
        String[] perms = (Build.VERSION.SDK_INT >= 33) ? Permissions.cameraAccessPermissions : Permissions.legacyCameraPermissions;
        if (EasyPermissions.hasPermissions(requireContext(), perms)) {
            showPhotoPermissionDialog();
        } else {
            new AlertDialog.Builder(requireActivity()).setTitle(R.string.app_camera_permission_title).setMessage(R.string.app_camera_permission_msg).setPositiveButton(R.string.app_permission_allow, (dialog, which) -> EasyPermissions.requestPermissions(MemoHospitalFragment.this, getString(R.string.permission_camera), 1000, perms)).setNegativeButton(R.string.app_permission_not_allow, null).show();
        }
    }

    /**
     * Follows the same pattern for image access, using its own permission set on API 33 and up;
     * once the permissions are held, the picker opens.
     */
    @AfterPermissionGranted(1002)
    private void showPhotoPermissionDialog() {
        String[] perms = (Build.VERSION.SDK_INT >= 33) ? Permissions.mediaImagePermissions : Permissions.legacyStoragePermissions;
        if (EasyPermissions.hasPermissions(requireActivity(), perms)) {
            openPhotoPicker();
        } else {
            new AlertDialog.Builder(requireContext()).setTitle(R.string.app_photo_permission_title).setMessage(R.string.app_photo_permission_msg).setPositiveButton(R.string.app_permission_allow, (dialog, which) -> EasyPermissions.requestPermissions(MemoHospitalFragment.this, getString(R.string.permission_photo), 1000, perms)).setNegativeButton(R.string.app_permission_not_allow, null).show();
        }
    }

    @Override
    public MemoHospitalModel get() {
        String content = binding.etContent.getText().toString().trim();
        // Shows a toast and returns null only when no chip is selected and the text is blank;
        // hospital, doctor and photos alone are not enough.
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(content)) {
            showToastRes(R.string.memo_creat_error_empty);
            return null;
        }
        String hospital = binding.etHospital.getText().toString().trim();
        String doctor = binding.etDoctor.getText().toString().trim();
        List<String> uris = new ArrayList<>();
        // Indices 0 to getMainItemCount - 1 hold only photos, so the cast never meets the add
        // footer.
        for (int i = 0; i < adapter.getMainItemCount(); i++) {
            uris.add(((PhotoItem) adapter.getItem(i)).getUri().toString());
        }
        MemoHospitalModel model = new MemoHospitalModel();
        // Symptoms stay unset when no chip is chosen, rather than being set to an empty list.
        if (selectedSymptoms.size() > 0) {
            List<String> symptoms = new ArrayList<>();
            for (Map.Entry<View, String> entry : selectedSymptoms.entrySet()) {
                symptoms.add(entry.getValue());
            }
            model.setSymptoms(symptoms);
        }
        model.setOther(content);
        model.setHospital(hospital);
        model.setDoctor(doctor);
        // URIs are joined with ';', so two photos give "uriA;uriB".
        model.setImages(TextUtils.join(";", uris));
        return model;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial under either request code sends the user to the app settings, with the photo
        // rationale.
        if (requestCode == 1000 || requestCode == 1002) {
            new AppSettingsDialog.Builder(this).setRationale(R.string.permission_photo).build().show();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        // The add tile starts the permission chain instead of opening or deleting anything.
        if (item == addItem) {
            showCameraPermissionDialog();
            return false;
        }
        if (view.getId() == R.id.ivDelete) {
            adapter.removeItem(position);
            // After a delete the count is below nine, so the add tile is restored if it had been
            // removed.
            if (!adapter.isScrollableHeaderOrFooter(addItem)) {
                adapter.addScrollableFooter(addItem);
            }
            binding.tvPhone.setText(getString(R.string.memo_creat_text20, adapter.getMainItemCount()));
        } else {
            // Any other tap on a photo opens it full screen by its URI.
            PhotoItem photoItem = (PhotoItem) item;
            startActivity(PhotoViewActivity.createIntentFromUri(getContext(), photoItem.getUri()));
        }
        return false;
    }
}
