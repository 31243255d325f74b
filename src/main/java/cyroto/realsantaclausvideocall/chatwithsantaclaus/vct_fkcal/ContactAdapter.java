/*
 * Binds contact entries to rows of a RecyclerView, each row showing a picture, name, number, age,
 * a delete icon and a video-call area. The list given to the constructor is kept by reference, so
 * DeleteConfirmListener can remove from it and then call notifyDataSetChanged on this adapter. A
 * tap on the video-call area casts the context to OpningVctAct and asks it to show a
 * CallTimerFragment, passing the row's position in a Bundle.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Package-visible so DeleteConfirmListener can delete the stored contact through it.
     */
    CallHistoryManager databaseHelper;
    /**
     * The same list object the caller passed in, so removals made here also change the caller's
     * list.
     */
    List<CallHistoryItem> items;
    /**
     * Used to inflate rows and build dialogs, and must be an OpningVctAct or the video-call click
     * throws ClassCastException.
     */
    Context context;

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        TextView nameText;
        TextView numberText;
        CircleImageView profileImage;
        TextView ageText;
        LinearLayout videoCallLayout;

        public ContactViewHolder(View view) {
            super(view);
            this.videoCallLayout = view.findViewById(R.id.ll_video_call);
            this.profileImage = view.findViewById(R.id.userPic);
            this.nameText = view.findViewById(R.id.tv_name);
            this.numberText = view.findViewById(R.id.tv_number);
            this.ageText = view.findViewById(R.id.tv_age);
            this.deleteButton = view.findViewById(R.id.iv_delete);
        }
    }

    public ContactAdapter(Context context, List<CallHistoryItem> items) {
        this.context = context;
        this.items = items;
        this.databaseHelper = new CallHistoryManager(context);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so a removal followed by notifyDataSetChanged shrinks the list
        // on screen.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        CallHistoryItem item = this.items.get(position);
        // type 1 holds a drawable resource id, otherwise a file path
        if (item.getType() == 1) {
            // Integer.parseInt throws NumberFormatException if a type-1 item's image is not a
            // decimal number.
            holder.profileImage.setImageResource(Integer.parseInt(item.getImage()));
        } else {
            holder.profileImage.setImageURI(Uri.fromFile(new File(item.getImage())));
        }
        holder.nameText.setText(item.getName());
        holder.numberText.setText(item.getNumber());
        holder.ageText.setText(item.getAge());
        // the first three entries are the built-in contacts and can't be deleted
        holder.deleteButton.setVisibility((position == 0 || position == 1 || position == 2) ? View.GONE : View.VISIBLE);
        holder.deleteButton.setId(position);
        // A new listener is made on every bind and keeps the item and position of this bind.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
        holder.videoCallLayout.setId(position);
        holder.videoCallLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The index is into this adapter's list, which VideoCallListFragment
                        // builds reversed, so 0 to 2 are the built-in contacts.
                        bundle.putInt("position", position);
                        ((OpningVctAct) ContactAdapter.this.context)
                                .showFragmentWithArgs(new CallTimerFragment(), AppUtils.setTimeFragmentTag, bundle);
                    }
                });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout params in the XML apply.
        return new ContactViewHolder(
                LayoutInflater.from(this.context).inflate(R.layout.vct_item_list, parent, false));
    }
}
