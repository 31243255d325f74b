/*
 * Renders a chat list from ChatMessage objects, using one row layout for the user's messages and
 * another for the other side's. getItemViewType turns a message's type into a view type, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder then casts by the same rule
 * and sets the text. The list is held by reference, so the caller adds to it and then notifies the
 * adapter.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.g;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the caller owns, so changes made there show up here after a notify call.
     */
    ArrayList<ChatMessage> messages;
    Context context;

    int viewTypeMe = 1;
    int viewTypeYou = 2;

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 gives viewTypeMe, and every other value, including 2, gives viewTypeYou, so each
        // message lands in one of the two holders.
        int type = messages.get(position).getType();
        if (type == 1){
            return viewTypeMe;
        }else {
            return viewTypeYou;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatMessage message = messages.get(position);
        TextView textView;
        // The cast is valid because getItemViewType returns the same value that chose the holder
        // class in onCreateViewHolder.
        if (getItemViewType(position) == viewTypeMe){
            textView = ((MeHolder)viewHolder).messageText;
        }else {
            textView = ((YouHolder)viewHolder).messageText;
        }
        textView.setText(message.getText());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeMe){
            return new MeHolder(LayoutInflater.from(context).inflate(R.layout.vct_crd_chat_msg_me, parent, false));
        }else if(viewType == viewTypeYou){
            return new YouHolder(LayoutInflater.from(context).inflate(R.layout.vct_crd_chat_msg_you, parent, false));
        }
        return null;
    }



    public class MeHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        public MeHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_chat_me);
        }

    }

    public class YouHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        public YouHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_chat_you);
        }

    }

}
