/*
 * Builds a two-row dialog for choosing a picture source. Callers set the text and click listener
 * for the select row and the take row on the Builder, then call create. create inflates the
 * image_dialog layout into a dialog styled mAlertDialog and copies the stored texts and listeners
 * onto it. The Builder keeps these values in fields only until create reads them, so setters
 * called after create do not change that dialog.
 */
package com.solnedex.countrysidexjds.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnedex.countrysidexjds.R;

public class SelectPictureDialog extends Dialog {
    public SelectPictureDialog(@NonNull Context context) {
        super(context);
    }

    public SelectPictureDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter returns the same Builder so calls can be chained. create can be called more than
     * once, and each call yields a new dialog with its own inflated layout.
     */
    public static class Builder {
        private View contentView;
        private Context context;
        private String selectPictureText;
        private String takePictureText;
        private DialogInterface.OnClickListener takePictureClickListener;
        private DialogInterface.OnClickListener selectPictureClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setSelectPictureMenu(int selectPictureRes, DialogInterface.OnClickListener listener) {
            // The resource id is resolved right away with the Builder's context, so the text is
            // fixed when this call is made.
            this.selectPictureText = (String) this.context.getText(selectPictureRes);
            this.selectPictureClickListener = listener;
            return this;
        }

        public Builder setTakePictureMenu(int takePictureRes, DialogInterface.OnClickListener listener) {
            this.takePictureText = (String) this.context.getText(takePictureRes);
            this.takePictureClickListener = listener;
            return this;
        }

        public SelectPictureDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is final so the anonymous click handlers below can capture it and pass it
            // to the listeners.
            final SelectPictureDialog dialog = new SelectPictureDialog(this.context, R.style.mAlertDialog);
            View layout = inflater.inflate(R.layout.image_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.tv_select_pictures)).setText(this.selectPictureText);
            ((TextView) layout.findViewById(R.id.tv_take_picture)).setText(this.takePictureText);
            // Menu clicks are reported as the positive and negative dialog buttons
            if (this.selectPictureClickListener != null) {
                // Without a listener the row gets no click handler from this builder.
                layout.findViewById(R.id.select_pictures).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing here dismisses the dialog; the listener receives it and must
                        // dismiss it itself if needed.
                        Builder.this.selectPictureClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (this.takePictureClickListener != null) {
                layout.findViewById(R.id.take_picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Builder.this.takePictureClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
