/*
 * Shows a full-screen loading dialog whose message comes from the message string or from
 * messageResId, read once when onCreateDialog builds the window. Set the message and any task
 * before the dialog is created. onDestroyView dismisses the dialog and then, unless the activity
 * is being recreated for a configuration change, cancels the attached task.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.network.FileDownloadTask;
import app.network.MultipartRequestTask;
import my.com.ralrevan.survey.R;

/**
 * Full-screen loading dialog with a transparent background that ignores touches outside it.
 * Tearing down its view also cancels any attached network task, except on a configuration change.
 */
public class LoadingDialogFragment extends DialogFragment {
    public Dialog dialog;
    public TextView messageView;
    /**
     * A resource id of 0 counts as unset. When both message and messageResId are set, message
     * takes precedence.
     */
    public int messageResId;
    public String message;
    /**
     * Kept as Object so any task can be attached. Teardown only cancels it when it is a
     * MultipartRequestTask or a FileDownloadTask.
     */
    public Object task;

    public <T> void setTask(T task) {
        this.task = task;
    }

    public LoadingDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps message and task alive when the activity is recreated, so
        // the rebuilt dialog shows the same text and the task is not lost.
        setRetainInstance(true);
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_loading_dialog_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        // The message view is looked up only when a message source is set. With neither source
        // set, the layout's own text stays.
        if (this.messageResId != 0 || this.message != null) {
            messageView = (TextView) dialog.findViewById(R.id.txtLoadingDialogMessage);
            if (this.message != null) {
                messageView.setText(message);
            } else {
                messageView.setText(messageResId);
            }
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
        try {
            // With a retained instance, the dismiss message is cleared so that dismissing the
            // dialog no longer calls back into this fragment's onDismiss during teardown.
            if (getDialog() != null && getRetainInstance())
                getDialog().setDismissMessage(null);
            super.onDestroyView();
        } catch (Exception e) {

        }
        try {
            // During a rotation the retained fragment keeps its task. This check lets that work
            // continue instead of cancelling it.
            if (this.task != null && !getActivity().isChangingConfigurations()) {
                if (this.task instanceof MultipartRequestTask) {
                    ((MultipartRequestTask) this.task).cancel(true);
                }
                if (this.task instanceof FileDownloadTask) {
                    ((FileDownloadTask) this.task).cancel(true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismissing removes the fragment, whose teardown then cancels the task.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
