/*
 * Memo fragment that adds hospital and doctor fields and an image grid to the symptom chips.
 * initBindingViews creates imageAdapter and initData then puts the add placeholder into it, so
 * that order is required. Tapping the placeholder goes through the photo-permission check to the
 * picker, whose result arrives in onActivityResult and is appended by handleSelectedImages. The
 * placeholder is dropped once MAX_IMAGE_COUNT is reached and put back when it is absent below
 * that. createModel joins the image URIs with ';' into the model.
 */
package com.brirotro.zalnolia.app.memo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat2Binding;
import com.brirotro.zalnolia.model.MemoHospitalModel;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import app.core.main.adapter.item.AddImageItem;
import app.core.main.adapter.item.ImageItem;
import app.core.main.util.PermissionConstants;
import app.core.main.util.PickerImageEngine;
import f.k.a.h.a.a_2;

import g.a.b.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

import r.a.a.b_2;

public class ContentMemo2 extends BaseContentMemo<ContentMemoCreat2Binding, MemoHospitalModel> implements c_2.z, b_2.a_2 {
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_PERMISSION_PHOTO = 1000;
    /**
     * This cap both sizes each picker request and decides when the placeholder is removed.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * A single instance, compared by identity in y() to tell the add tile apart from image items.
     */
    private AddImageItem addPlaceholder = new AddImageItem();
    private c_2<g.a.b.h.c_2> imageAdapter;

    public static ContentMemo2 newInstance() {
        Bundle args = new Bundle();
        ContentMemo2 fragment = new ContentMemo2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initBindingViews() {

        // Four columns per row.
        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(getContext(), 4);
        binding.rv.setLayoutManager(layoutManager);
        binding.rv.setHasFixedSize(true);
        binding.rv.addItemDecoration(new g.a.b.f.b_2(getContext()).o(R.drawable.divider));
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        imageAdapter = new c_2(new ArrayList(), this);
        binding.rv.setAdapter(imageAdapter);
        addSymptomViews(binding.fbl, R.array.symptoms2);
    }


    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat2;
    }

    @Override
    public void initData() {

        imageAdapter.a1(addPlaceholder);
        // Relies on imageAdapter created in initBindingViews; the count text starts at 0.
        binding.tvPhone.setText(getString(R.string.memo_creat_text20,0));
    }

    @Override
    public void initArguments(@NonNull Bundle arguments) {

    }

    @Override
    public MemoHospitalModel createModel() {
        String letters = binding.etContent.getText().toString().trim();

        // Only chips or text satisfy this check, so hospital, doctor and images alone do not.
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(letters)) {
            showToast(R.string.memo_creat_error_empty);
            return null;
        }
        String hospital = binding.etHospital.getText().toString().trim();
        String doctor = binding.etDoctor.getText().toString().trim();
        List<String> imgStrList = new ArrayList<>();
        // Every position from 0 up to imageAdapter.z2() is cast to ImageItem and its URI string
        // kept. Two URIs a and b become "a;b", and none gives "".
        for (int i = 0; i < imageAdapter.z2(); i++) {
            ImageItem imgItem = (ImageItem) imageAdapter.u2(i);
            imgStrList.add(imgItem.getUri().toString());
        }
        MemoHospitalModel model = new MemoHospitalModel();
        if (selectedSymptoms.size() > 0) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<View, String> entry : selectedSymptoms.entrySet()) {
                list.add(entry.getValue());
            }
            model.setSymptoms(list);
        }
        model.setOther(letters);
        model.setHospital(hospital);
        model.setDoctor(doctor);
        model.setImages(TextUtils.join(";", imgStrList));
        return model;
    }

    /**
     * EasyPermissions calls this method again once the request with this code is granted, so the
     * picker opens without another tap.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_PHOTO)
    private void requestPermission() {
        if (b_2.a(getContext(), PermissionConstants.PHOTO)) {
            openImagePicker();
        } else {
            // Do not have permissions, request them now
            b_2.h(this,
                    getString(R.string.permission_photo),
                    REQUEST_PERMISSION_PHOTO, PermissionConstants.PHOTO);

        }

    }

    private void openImagePicker() {


        // The number passed to j is the room left under the cap: with imageAdapter.z2() at 4 it is
        // 9 - 4 = 5. The result comes back to onActivityResult under REQUEST_PICK_IMAGE.
        f.k.a.b_2
                .d(this)
                .a(f.k.a.c_2.i())
                .p(true)
                .c(true)
                .d(new a_2(true, "com.brirotro.zalnolia.provider"))
                .e(true)
                .j(MAX_IMAGE_COUNT - imageAdapter.z2())
                .h(new PickerImageEngine())
                .f(REQUEST_PICK_IMAGE);
    }

    @Override
    public void V0(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void x(int requestCode, @NonNull List<String> perms) {
        // For this request code, x shows the app-settings dialog with the photo rationale text.
        if (requestCode == REQUEST_PERMISSION_PHOTO) {
            new AppSettingsDialog.Builder(this)
                    .g(R.string.permission_photo)
                    .build()
                    .d();
        }
    }

    @Override
    public boolean y(View view, int position) {
        g.a.b.h.c_2 iFlexible = imageAdapter.u2(position);
        if (iFlexible == addPlaceholder) {
            requestPermission();
            return false;
        }
        if (view.getId() == R.id.ivDelete) {
            imageAdapter.S3(position);
            if (!imageAdapter.w3(addPlaceholder)) {
                imageAdapter.a1(addPlaceholder);
            }
            binding.tvPhone.setText(getString(R.string.memo_creat_text20,imageAdapter.z2()));
            return false;
        }
        ImageItem item = (ImageItem) iFlexible;
        startActivity(PhotoViewActivity.newIntent(getContext(), item.getUri()));
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (REQUEST_PICK_IMAGE == requestCode && Activity.RESULT_OK == resultCode) {
            handleSelectedImages(f.k.a.b_2.i(data));
        }
    }

    private void handleSelectedImages(List<Uri> uriList) {
        for (Uri uri : uriList) {
            // Each URI is inserted at position imageAdapter.z2(), in the order the picker returned
            // them.
            imageAdapter.T0(imageAdapter.z2(), new ImageItem(uri));
        }
        // At or above 9 the placeholder is taken out through b4. Below 9 it is re-added only if w3
        // reports it missing, so a1 is not called while it is present.
        if (imageAdapter.z2() >= MAX_IMAGE_COUNT) {
            imageAdapter.b4(addPlaceholder);
        } else if (!imageAdapter.w3(addPlaceholder)) {
            imageAdapter.a1(addPlaceholder);
        }
        binding.tvPhone.setText(getString(R.string.memo_creat_text20,imageAdapter.z2()));
    }

}
