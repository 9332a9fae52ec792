/*
 * Keeps one lazily created ProgressDialog per manager and shows it under a fixed tag with either a
 * caller's tip or the dialog's default tip. Dismiss drops the reference, so the next show builds a
 * new dialog, and Companion.getInstance() returns one shared manager.
 */
package com.galnetra.magic.live.manager;

import androidx.fragment.app.FragmentManager;

import com.galnetra.magic.live.dialogs.ProgressDialog;

import org.jetbrains.annotations.NotNull;

public final class ProgressDialogManager {

    @NotNull
    public static final Companion Companion = new Companion();

    /**
     * Null until the first show and again after dismiss or release; while it is set, every show
     * reuses it.
     */
    public ProgressDialog mProgresDialog;
    public final String DIALOG_TAG = "progressDialog";

    public ProgressDialogManager() {
    }

    public final void showProgressDialog(@NotNull FragmentManager fragmentManager, @NotNull String tip) {
        if (mProgresDialog == null) {
            mProgresDialog = new ProgressDialog();
        }
        mProgresDialog.setTip(tip);
        mProgresDialog.show(fragmentManager, DIALOG_TAG);
    }

    public final void showProgressDialog(@NotNull FragmentManager fragmentManager) {
        if (mProgresDialog == null) {
            mProgresDialog = new ProgressDialog();
        }
        mProgresDialog.showDefaultTip();
        mProgresDialog.show(fragmentManager, DIALOG_TAG);
    }

    public final void dismiss() {
        if (null != mProgresDialog) {
            mProgresDialog.dismiss();
        }
        release();
    }

    /**
     * Clears the reference without calling dismiss on the dialog.
     */
    public final void release() {
        mProgresDialog = null;
    }

    /**
     * The shared manager is created when this holder class is first initialized, which the JVM
     * does once and under its own lock.
     */
    public static final class ProgressDialogManagerHandler {
        @NotNull
        public static final ProgressDialogManagerHandler INSTANCE = new ProgressDialogManagerHandler();
        @NotNull
        public static final ProgressDialogManager sProgressDialogManager = new ProgressDialogManager();

        @NotNull
        public final ProgressDialogManager getSProgressDialogManager() {
            return sProgressDialogManager;
        }
    }

    public static final class Companion {

        @NotNull
        public final ProgressDialogManager getInstance() {
            return ProgressDialogManagerHandler.INSTANCE.getSProgressDialogManager();
        }
    }

}
