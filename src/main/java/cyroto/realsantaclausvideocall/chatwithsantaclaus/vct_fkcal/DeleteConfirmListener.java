/*
 * Carries out a confirmed delete: it removes the contact from storage by the item's id, then
 * removes the entry at the captured position from the adapter's list and redraws every row.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;

    DeleteConfirmListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        listener.adapter.databaseHelper.open();
        this.listener.adapter.databaseHelper.deleteContact(this.listener.item.getId());
        listener.adapter.items.remove(this.listener.position);
        listener.adapter.notifyDataSetChanged();
    }
}
