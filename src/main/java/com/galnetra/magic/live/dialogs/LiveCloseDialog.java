/*
 * Builds the close prompt from fields that the setters only store. onCreateView reads them when
 * the view is made, so they must be set before the dialog is shown; later calls leave the visible
 * dialog unchanged. Each button dismisses the dialog first and then tells the listener, if one is
 * set.
 */
package com.galnetra.magic.live.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galnetra.magic.live.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether to end the live. Without a title or message it asks in its own words; isOnOkShow
 * leaves only the ok button (a forced close).
 */
public final class LiveCloseDialog extends DialogFragment {

    @Nullable
    private String mTitle;
    @Nullable
    private String mMessage;
    private boolean isOnOkShow;
    /**
     * The listener lives only in this field, not in the fragment's arguments, so a dialog that the
     * system recreates after a configuration change has no listener.
     */
    @Nullable
    private OnLiveCloseClickListener mListener;

    public final void setTitle(@Nullable String title) {
        mTitle = title;
    }

    public final void setMessage(@Nullable String message) {
        mMessage = message;
    }

    public final boolean isOnOkShow() {
        return isOnOkShow;
    }

    public final void setOnOkShow(boolean onOkShow) {
        isOnOkShow = onOkShow;
    }

    public final void setOnLiveCloseClickListener(@Nullable OnLiveCloseClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mTitle != null ? mTitle : getString(R.string.live_module_close_title));
        ((TextView) view.findViewById(R.id.tv_message)).setText(mMessage != null ? mMessage : getString(R.string.live_module_close_msg));
        View cancel = view.findViewById(R.id.tv_cancel);
        // GONE rather than INVISIBLE, so the hidden cancel button takes no space in the layout.
        cancel.setVisibility(isOnOkShow ? View.GONE : View.VISIBLE);
        // The listener runs after dismiss has been called. With a null listener, a click only
        // closes the dialog.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onLiveCloseCancel();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onLiveCloseClick();
            }
        });
        return view;
    }

    public interface OnLiveCloseClickListener {
        void onLiveCloseClick();

        void onLiveCloseCancel();
    }
}
