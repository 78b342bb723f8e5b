/*
 * Shows a bitmap full screen in a dialog that uses the Dialog_Fullscreen style, and passes taps on
 * the image to an optional listener. The bitmap comes in through the constructor but is only
 * placed into the TouchImageView once onCreate has built the layout. The listener is read at tap
 * time, so it may be set before or after the dialog is shown.
 */
package com.norvonix.partner.activity.optemplate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.norvonix.partner.R;

public class TouchImageDialog extends Dialog {
    private TouchImageView imageView;
    private LinearLayout dismissLayout;
    private Bitmap bitmap;

    /**
     * Stays null until setImageClickListener is called, and taps do nothing while it is null.
     */
    private ImageClickListener clickListener;

    public void setConfirmListener(DialogInterface.OnClickListener clickListener){
    }

    /**
     * Leaves bitmap and context unset, so onCreate hands the image view a null bitmap.
     */
    public TouchImageDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
    }

    private Context context;

    public TouchImageDialog(@NonNull Context context, Bitmap bitmap) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_touchimage);
        imageView = findViewById(R.id.image_touch_iamge);
        dismissLayout = findViewById(R.id.layout_diss);
        // The bitmap reference given to the constructor is applied here, not earlier.
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onImageClick();
                }
            }
        });
    }

    public void setImageClickListener(ImageClickListener clickListener){
        this.clickListener = clickListener;
    }



    public interface ImageClickListener{
        void onImageClick();
    }
}
