/*
 * Shows a loading tip that can change while the dialog is open. setTip stores the text and, once
 * onCreateView has kept the TextView, also writes it to the screen.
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
 * A loading dialog showing a tip; the tip may be set before the dialog is shown.
 */
public final class ProgressDialog extends DialogFragment {

    @Nullable
    private String mTip;
    @Nullable
    private TextView mTipView;

    public final void setTip(@Nullable String tip) {
        mTip = tip;
        if (mTipView != null) {
            mTipView.setText(tip);
        }
    }

    public final void showDefaultTip() {
        // On an open dialog this sets the view's text to null, which TextView shows as empty. The
        // default string is filled in only by the next onCreateView.
        setTip(null);
    }

    @Nullable
    public final String getTip() {
        return mTip;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        mTipView = view.findViewById(R.id.tv_tip);
        if (mTip == null) {
            mTip = getString(R.string.live_module_loading_tip);
        }
        mTipView.setText(mTip);
        return view;
    }
}
