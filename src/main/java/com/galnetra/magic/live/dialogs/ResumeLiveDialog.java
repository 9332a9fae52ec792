/*
 * A plain Dialog that inflates the shared dialog_live layout in its constructor and looks up its
 * four text views once. Because of that, the setters can change the title, message and button
 * labels at any time, whether the dialog is shown or not. Both buttons go through onClick, which
 * dismisses the dialog and then reports which button was pressed.
 */
package com.galnetra.magic.live.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.galnetra.magic.live.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers to resume the last live: onDialogClick(true) for ok, (false) for cancel.
 */
public final class ResumeLiveDialog extends Dialog {

    @NotNull
    private final TextView mTitleView;
    @NotNull
    private final TextView mMessageView;
    @NotNull
    private final TextView mCancelView;
    @NotNull
    private final TextView mOkView;
    @Nullable
    private OnDialogClickListener onDialogClickListener;

    public ResumeLiveDialog(@NotNull Activity activity) {
        super(activity);
        // The window feature must be requested before setContentView, or Dialog throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_live);
        mTitleView = findViewById(R.id.tv_title);
        mMessageView = findViewById(R.id.tv_message);
        mCancelView = findViewById(R.id.tv_cancel);
        mOkView = findViewById(R.id.tv_ok);
        mCancelView.setOnClickListener(v -> onClick(false));
        mOkView.setOnClickListener(v -> onClick(true));
    }

    private void onClick(boolean ok) {
        dismiss();
        // With a null listener, the buttons only close the dialog.
        if (onDialogClickListener != null) {
            onDialogClickListener.onDialogClick(ok);
        }
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Overrides Dialog.setTitle so the text goes to the layout's title view, not to the window
        // title that FEATURE_NO_TITLE hides.
        mTitleView.setText(title);
    }

    public final void setMessage(@Nullable String message) {
        mMessageView.setText(message);
    }

    public final void setCancel(@Nullable String cancel) {
        mCancelView.setText(cancel);
    }

    public final void setOk(@Nullable String ok) {
        mOkView.setText(ok);
    }

    @Nullable
    public final OnDialogClickListener getOnDialogClickListener() {
        return onDialogClickListener;
    }

    public final void setOnDialogClickListener(@Nullable OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(boolean ok);
    }
}
