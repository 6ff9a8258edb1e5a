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

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import app.ui.ImageLoaderImpl;
import app.ui.Permissions;

import picker.ImagePicker;
import picker.PickerMode;
import provider.PickerProvider;

import pub.devrel.easypermissions.AppSettingsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemoHospitalFragment extends BaseMemoCreatFragment<ContentMemoCreat2Binding, MemoHospitalModel> implements id.b_2.m_2, uj.b_2.a_2 {

    private id.b_2<ld.a_2> adapter;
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
        jd.a_2 divider = new jd.a_2(getContext()).t(R.drawable.divider);
        binding.rv.j(divider);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        adapter = new id.b_2<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
        addSymptomChips(binding.fbl, R.array.symptoms2);
    }

    @Override
    public void initData() {
        adapter.E0(addItem);
        // The counter starts at 0 and is refreshed after each add or delete.
        binding.tvPhone.setText(getString(R.string.memo_creat_text20, 0));
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // A cancelled picker leaves the photo list unchanged.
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
        for (Uri image : selectImages) {
            adapter.A0(adapter.l1(), new PhotoItem(image));
        }
        // The limit 9 must match the 9 - adapter.l1() passed to the picker in openPhotoPicker.
        if (adapter.l1() >= 9) {
            adapter.g2(addItem);
        } else {
            // The check keeps addItem from being added twice.
            if (!adapter.L1(addItem)) {
                adapter.E0(addItem);
            }
        }
        binding.tvPhone.setText(getString(R.string.memo_creat_text20, adapter.l1()));
    }

    private void openPhotoPicker() {
        // Request code 1000 ties the picker result to onActivityResult.
        ImagePicker.withFragment(this).setMode(PickerMode.imageOnly()).setShowCamera(true).setCrop(true).setProvider(new PickerProvider(true, "com.brirotro.zalnolia.provider")).setSingleChoice(true).setMaxCount(9 - adapter.l1()).setImageLoader(new ImageLoaderImpl()).start(1000);
    }

    @uj.a_2(1000)
    private void showCameraPermissionDialog() {
        // The camera set is checked first; only once it is held does the flow go on to the photo
        // set and then the picker.
        String[] perms = (Build.VERSION.SDK_INT >= 33) ? Permissions.cameraAccessPermissions : Permissions.legacyCameraPermissions;
        if (uj.b_2.a(requireContext(), perms)) {
            showPhotoPermissionDialog();
        } else {
            new AlertDialog.Builder(requireActivity()).p(R.string.app_camera_permission_title).h(R.string.app_camera_permission_msg).m(R.string.app_permission_allow, (dialog, which) -> uj.b_2.f(MemoHospitalFragment.this, getString(R.string.permission_camera), 1000, perms)).j(R.string.app_permission_not_allow, null).s();
        }
    }

    @uj.a_2(1002)
    private void showPhotoPermissionDialog() {
        // From API 33 the media image set is used; older levels use the legacy storage set.
        String[] perms = (Build.VERSION.SDK_INT >= 33) ? Permissions.mediaImagePermissions : Permissions.legacyStoragePermissions;
        if (uj.b_2.a(requireActivity(), perms)) {
            openPhotoPicker();
        } else {
            new AlertDialog.Builder(requireContext()).p(R.string.app_photo_permission_title).h(R.string.app_photo_permission_msg).m(R.string.app_permission_allow, (dialog, which) -> uj.b_2.f(MemoHospitalFragment.this, getString(R.string.permission_photo), 1000, perms)).j(R.string.app_permission_not_allow, null).s();
        }
    }

    @Override
    public MemoHospitalModel createModel() {
        String content = binding.etContent.getText().toString().trim();
        // Photos alone do not pass this check: a memo needs a symptom or text.
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(content)) {
            showToast(R.string.memo_creat_error_empty);
            return null;
        }
        String hospital = binding.etHospital.getText().toString().trim();
        String doctor = binding.etDoctor.getText().toString().trim();
        List<String> uris = new ArrayList<>();
        // Each entry in this range is cast to PhotoItem, so any other type here throws
        // ClassCastException.
        for (int i = 0; i < adapter.l1(); i++) {
            uris.add(((PhotoItem) adapter.j1(i)).getUri().toString());
        }
        MemoHospitalModel model = new MemoHospitalModel();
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
        // URIs are joined with ";", so two photos give "uriA;uriB", and no photos give an empty
        // string.
        model.setImages(TextUtils.join(";", uris));
        return model;
    }

    @Override
    public void L0(int requestCode, List<String> perms) {
    }

    @Override
    public void u(int requestCode, List<String> perms) {
        // Both permission request codes end in the same settings dialog.
        if (requestCode == 1000 || requestCode == 1002) {
            new AppSettingsDialog.Builder(this).b(R.string.permission_photo).a().i();
        }
    }

    @Override
    public boolean v(View view, int position) {
        ld.a_2 item = adapter.j1(position);
        // A tap on addItem starts the permission flow instead of opening a photo.
        if (item == addItem) {
            showCameraPermissionDialog();
            return false;
        }
        if (view.getId() == R.id.ivDelete) {
            adapter.c2(position);
            // After a delete, addItem is put back if it was removed at the limit.
            if (!adapter.L1(addItem)) {
                adapter.E0(addItem);
            }
            binding.tvPhone.setText(getString(R.string.memo_creat_text20, adapter.l1()));
        } else {
            // Any item other than addItem must be a PhotoItem.
            PhotoItem photoItem = (PhotoItem) item;
            startActivity(PhotoViewActivity.createIntentFromUri(getContext(), photoItem.getUri()));
        }
        // Every branch returns false.
        return false;
    }
}
