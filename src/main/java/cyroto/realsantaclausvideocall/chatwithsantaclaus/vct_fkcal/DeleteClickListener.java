/*
 * Handles a tap on a row's delete icon by showing a yes/no confirmation dialog. It keeps the
 * adapter, item and position captured when the row was bound; "Yes" hands this listener to
 * DeleteConfirmListener, which reads those fields, and "No" only cancels the dialog.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final ContactAdapter adapter;
    final CallHistoryItem item;
    final int position;

    DeleteClickListener(ContactAdapter adapter, CallHistoryItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
        builder.setMessage("Are you sure delete this recode.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
