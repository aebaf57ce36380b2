/*
 * Wraps a non-cancelable AlertDialog that shows a spinning indicator and an optional message from
 * the dialog_loading layout. The message view hides itself whenever its text becomes empty,
 * through a text watcher. A dialog built without a message therefore shows only the indicator.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import org.norridor.common.R;

/**
 * Loading 弹框
 */
public class LoadingDialog {

    private AlertDialog mAlertDialog;

    private TextView mTextView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        View view = View.inflate(context, R.layout.dialog_loading, null);

        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.AVLoadingIndicatorView);
        avLoadingIndicatorView.show();

        mTextView = (TextView) view.findViewById(R.id.tv_loading_message);
        // The watcher is attached before setMessage below, so the initial text already sets the
        // visibility.
        mTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setMessage(message);

        // Because the dialog is not cancelable, back presses and outside taps do not close it, and
        // callers must call dismiss.
        mAlertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .create();
    }

    /**
     * Null and empty messages both become empty text, which the watcher turns into GONE.
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            mTextView.setText(message);
        } else {
            mTextView.setText("");
        }
    }

    public void show() {
        mAlertDialog.show();

        Window window = mAlertDialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the inflated layout visible, without
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void dismiss() {
        if (mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}
