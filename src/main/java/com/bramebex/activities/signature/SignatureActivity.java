/*
 * onCreate wires the toolbar's Save action to saveSignature, which checks the pad, writes its
 * bitmap to a new file and finishes. The pad and the remark field come from the view binding. No
 * result is set when the pad is empty or the write fails, and the screen stays open so the user
 * can retry.
 */
package com.bramebex.activities.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.databinding.ActivitySignatureBinding;
import com.bramebex.utils.AppToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a signature and an optional remark for
 * the "student" extra. On save it returns RESULT_OK with "student" (passed back unchanged), "path"
 * (the signature as a JPEG file in the cache directory) and "remark".
 */
public class SignatureActivity extends BaseActivity {

    /**
     * Set in onCreate, before any click can reach saveSignature.
     */
    private ActivitySignatureBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySignatureBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.header.toolbar.setTitle(R.string.signature);
        setSupportActionBar(binding.header.toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.header.toolbar.setNavigationOnClickListener(view -> onBackPressed());
        binding.header.tvDone.setVisibility(View.VISIBLE);
        binding.header.tvDone.setText(R.string.save);
        binding.header.tvDone.setOnClickListener(view -> saveSignature());
    }

    private void saveSignature() {
        // An empty pad writes no file and sets no result.
        if (binding.signaturePad.isEmpty()) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.please_add_signature);
            return;
        }
        // The timestamp gives each save a new file name. Nothing here deletes earlier files.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".jpg");
        // Try-with-resources closes the stream whether or not compression succeeds. The quality
        // setting is 90 on a 0 to 100 scale.
        try (FileOutputStream out = new FileOutputStream(file)) {
            binding.signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            AppToast.showToastStringResOnUiThread(mContext, R.string.data_saving_failed);
            return;
        }
        // A missing student extra puts null back into the result.
        Parcelable student = getIntent().getParcelableExtra("student");
        Intent data = new Intent()
                .putExtra("student", student)
                .putExtra("path", file.getAbsolutePath())
                .putExtra("remark", binding.remarkInput.getText() == null ? "" : binding.remarkInput.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
