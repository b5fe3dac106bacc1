// Stand-in for common.ui.widget.dialog.builder.ConfirmDialogBuilder, a dialog builder from a UI
// library that no registry serves: an AlertDialog builder (Material styled).
package common.ui.widget.dialog.builder;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDialogBuilder extends MaterialAlertDialogBuilder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }
}
