/*
 * Feedback form. onSubmit runs validateFeedback and only asks the presenter to submit when it
 * passes; the presenter then reads the text, contact and type back through the three getters.
 * onFeedbackSent closes the screen when the presenter calls it.
 */
package com.brirotro.zalnolia.app.me;

import android.text.TextUtils;
import android.view.View;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityFeedbackBinding;
import com.brirotro.zalnolia.presenter.FeedbackPresenter;

import app.mvp.FeedbackView;
import app.mvp.FeedbackPresenting;

public class FeedbackActivity extends PresenterActivity<ActivityFeedbackBinding, FeedbackPresenting>
        implements FeedbackView {

    @Override
    public String getContact() {
        return binding.etContract.getText().toString();
    }

    @Override
    public String getFeedback() {
        return binding.etFeedback.getText().toString();
    }

    // Feedback type: 1 = problem, 2 = suggestion, 3 = other.
    @Override
    public int getFeedbackType() {
        // With no button checked, the type falls through to 3.
        if (binding.rbProblem.isChecked()) {
            return 1;
        } else if (binding.rbSuggest.isChecked()) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Checks the feedback text before the contact and toasts only the first missing one: with both
     * empty, only the no-feedback message shows. Zero marks "no error" because Android resource
     * ids are never 0. TextUtils.isEmpty tests length only, so text made of spaces counts as
     * filled in.
     */
    private boolean validateFeedback() {
        int messageId = 0;
        if (TextUtils.isEmpty(getFeedback())) {
            messageId = R.string.me_text_no_feedback;
        } else if (TextUtils.isEmpty(getContact())) {
            messageId = R.string.me_text_no_contract;
        }

        if (messageId != 0) {
            showToastRes(messageId);
            return false;
        }

        return true;
    }

    @Override
    public void onFeedbackSent() {
        close();
    }

    public void onSubmit(View view) {
        if (validateFeedback()) {
            presenter.submitFeedback();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        setTitle(R.string.me_text_feedback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public FeedbackPresenting createPresenter() {
        return new FeedbackPresenter(this);
    }
}
