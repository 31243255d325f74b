/*
 * Runs a scripted chat in which the other side opens with the first script line. Each message the
 * user sends advances questionIndex, and half a second later the script line at that index is
 * added as a reply with a sound. bindViews sets up the list, adapter, player and click handling,
 * and sendMessage drives the script. showReplayPrompt resets it, and onDestroyView cancels pending
 * replies and frees the player. The messages list is shared with ChatAdapter, so each change is
 * followed by notifyDataSetChanged and a scroll to the last item.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.g;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CmrVctAct;

public class ChatFragment extends Fragment implements View.OnClickListener {

    ImageView backButton, sendButton, refreshButton, callButton;
    ArrayList<ChatMessage> messages;
    ChatAdapter adapter;
    EditText messageInput;
    RecyclerView recyclerView;
    MediaPlayer messagePlayer;
    Handler replyHandler = new Handler();

    /**
     * Index 2 is swapped at reply time for a greeting built from the user's text, so its %s
     * placeholders are never shown.
     */
    String scriptLines[] = {"Hello, i am Santa Claus  ",
            "What's your name ?",
            "Nice to meet you %s, I am %s , do you know me ? ",
            "How old are you  ?",
            "Have you been naughty or nice this year ? ☺",
            "Oh ho ho ho ho fantastic",
            "Where do you live  ?",
            "Now tell me what do you want for Christmas ? ",
            "Say it again ?  ",
            "Oh Okay, Got it ? 💖 ",
            "I will see you soon ☺ ",
            "Do you Like this Application ?💖 ",
            "Rate your experience and leave a comment. \" ☺ \uD83D\uDE0D \uD83D\uDE0D"
        };

    /**
     * The send that brings questionIndex up to this count, the 13th with 13 lines, ends the chat
     * with the rate prompt instead of a reply.
     */
    int scriptCount = scriptLines.length;
    /**
     * Index of the script line most recently used, set to 0 by setup and by a replay.
     */
    int questionIndex = 0;
    /**
     * Set when the script runs out. While it is true, each further send opens the replay prompt.
     */
    boolean conversationEnded = false;

    private void bindViews(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        messageInput = rootView.findViewById(R.id.txt_view_msg_txt);
        sendButton = rootView.findViewById(R.id.send_msg_txt);
        backButton = rootView.findViewById(R.id.iv_back);
        refreshButton = rootView.findViewById(R.id.img_chat_refresh);
        callButton = rootView.findViewById(R.id.img_call);

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        callButton.setOnClickListener(this);



        // One short sound reused for every reply and released in onDestroyView.
        messagePlayer = MediaPlayer.create(getActivity(), R.raw.vct_msg);
        messages = new ArrayList<>();
        messages.add(new ChatMessage(2, scriptLines[questionIndex]));
        adapter = new ChatAdapter(getActivity(), messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    private void showRatePrompt(){
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage("Rate your experience and leave a comment.");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+getActivity().getPackageName()));
                startActivity(intent);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showReplayPrompt(){
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage("Do you want to Replay Chat ?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                questionIndex = 0;
                messages.clear();
                messages.add(new ChatMessage(2, scriptLines[questionIndex]));
                adapter.notifyDataSetChanged();
                conversationEnded = false;
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void sendMessage(){
        String messageText = messageInput.getText().toString();
        // Empty text is rejected before questionIndex moves, so a blank send does not use up a
        // script line. Text made only of spaces is not empty and goes through.
        if (messageText.isEmpty()){
            Toast.makeText(getActivity(), "Empty Message",Toast.LENGTH_SHORT).show();
            return;
        }

        // Trace: after setup the index is 0. The first send makes it 1 and the reply is "What's
        // your name ?". The second makes it 2 and the reply greets the user by that text.
        questionIndex++;
        // At this step the user's text is neither added nor answered. Later sends push the index
        // past the count, so this test fails and the branch below runs.
        if (questionIndex == scriptCount){
            conversationEnded = true;
            showRatePrompt();
            return;
        }
        if (conversationEnded){
            // Going through the refresh button opens the replay prompt by the same onClick path as
            // tapping that icon.
            refreshButton.performClick();
            return;
        }
        messages.add(new ChatMessage(1,messageText));
        messageInput.setText("");
        adapter.notifyDataSetChanged();
        // Posted so the scroll runs after the list has laid out the newly added item.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
            }
        });

        // The reply's line is fixed when it is posted, so a second send within the delay neither
        // moves it nor reads past the script. Handler() binds to the looper of the thread that
        // creates the fragment, which is the UI thread here.
        final int replyIndex = questionIndex;
        // The reply is delayed by 500 ms, and removeCallbacksAndMessages in onDestroyView cancels
        // it if the view goes away first.
        replyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the previous reply was the user's name
                if (replyIndex == 2){
                    messages.add(new ChatMessage(2, "Nice to meet you "+messageText+", I am Santa Claus , do you know me  ? 😊"));
                }else{
                    messages.add(new ChatMessage(2, scriptLines[replyIndex]));
                }
                adapter.notifyDataSetChanged();
                // The same player is started for every reply, one sound per reply.
                messagePlayer.start();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
                    }
                });
            }
        }, 500);


    }

    public void goBack(){
        // Hands the back action to the host activity, whose back handling decides whether this
        // fragment or the activity closes.
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vct_chat_call_layout,container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still due would play the released player.
        replyHandler.removeCallbacksAndMessages(null);
        if (messagePlayer != null)
            messagePlayer.release();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Any other clicked id matches no case and does nothing.
        switch (view.getId()){
            case R.id.iv_back:
                goBack();
                break;
            case R.id.img_chat_refresh:
                showReplayPrompt();
                break;
            case R.id.send_msg_txt:
                sendMessage();
                break;
            case R.id.img_call:
                // Starts CmrVctAct with the boolean extra "position" set to true and
                // FLAG_ACTIVITY_CLEAR_TOP, then calls onBackPressed to leave this chat.
                Intent intent = new Intent(getActivity(), CmrVctAct.class);
                intent.putExtra("position", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().onBackPressed();
                break;

        }
    }
}
