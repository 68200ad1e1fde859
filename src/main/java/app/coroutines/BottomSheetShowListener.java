/*
 * Clears the background of a Material bottom sheet's container each time the dialog it listens to
 * is shown; it takes effect only once registered as that dialog's show listener.
 */
package app.coroutines;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**

 * Makes the bottom-sheet container's background transparent when the dialog is shown.

 */

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public BottomSheetShowListener(BottomSheetDialog d) { this.dialog = d; }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The container is looked up by id at show time, when the dialog's view hierarchy exists,
        // and a null lookup is skipped instead of failing.
        FrameLayout bs = dialog.findViewById(com.evremex.xsi.R.id.design_bottom_sheet);
        if (bs != null) bs.setBackgroundColor(Color.TRANSPARENT);
    }
}
