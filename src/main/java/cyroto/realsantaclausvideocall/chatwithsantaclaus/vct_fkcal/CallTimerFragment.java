/*
 * Lets the user pick a Santa contact from a horizontal slider, choose a delay on a round seek bar
 * and schedule a broadcast that starts a call. loadSantaList reads saved contacts from
 * CallHistoryManager, appends three built-in entries and reverses the list, so the built-ins come
 * first. Selecting an entry, starting with the "position" argument, copies its name, number,
 * picture, video URI and index into static CallInfo fields. The video-call button sets an
 * AlarmManager broadcast to BroadcastReceiverVctClass after the number of seconds shown, then
 * opens the home screen.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class CallTimerFragment extends Fragment implements View.OnClickListener {

    private HorizontalVctListView sliderList;
    private SantaSliderAdapter sliderAdapter;
    private CircleImageView userPic;
    private RoundVctSeekBar seekBar;
    private TextView secondsText;
    private ImageView backButton;
    private ImageView videoCallButton;
    CallHistoryManager santaDb;
    List<CallHistoryItem> santaList;
    /**
     * Index in santaList that is shown first. It stays 0 when no arguments are given.
     */
    int selectedIndex;


    class SantaItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The adapter marks the tapped position and redraws before CallInfo is updated for
            // that entry.
            sliderAdapter.setSelectedPosition(position);
            sliderAdapter.notifyDataSetChanged();

            showSelectedSanta(position);

        }
    }

    /**
     * Decodes Base64 input into a Bitmap. Any failure, including input that is not
     * Base64, returns null.
     */
    public static Bitmap decodeBase64Bitmap(String input) {
        try {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory
                    .decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

    }


    /**
     * Fills the picture and CallInfo from santaList entry i. i must be within the list, or get
     * throws.
     */
    private void showSelectedSanta(int i) {

        // Built-in entries store a drawable and a raw resource id, others file paths
        if (santaList.get(i).getType() == 1) {
            userPic.setImageResource(Integer.parseInt(santaList.get(i).getImage()));
            CallInfo.videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/"
                    + santaList.get(i).getVideoPath());

        } else {
            // Other types hold file paths, which are turned into file URIs for both the picture
            // and the video.
            File imgFile = new File(santaList.get(i).getImage());
            Uri myUri = Uri.fromFile(imgFile);
            userPic.setImageURI(myUri);
            CallInfo.videoUri = Uri.fromFile(new File(santaList.get(i).getVideoPath()));
        }
        CallInfo.name = santaList.get(i).getName();
        CallInfo.number = santaList.get(i).getNumber();

        // userBitmap is set to whatever decodeBase64Bitmap makes of the image string, and is null
        // when decoding fails.
        CallInfo.userBitmap = decodeBase64Bitmap(santaList.get(i).getImage());
        CallInfo.selectedPosition = i;
    }

    private void bindViews(View view) {
        // The list must be loaded before the adapter is built and before showSelectedSanta reads
        // from it.
        loadSantaList();
        Bundle b = getArguments();
        if (b != null) {
            selectedIndex = b.getInt("position", 0);
        }

        userPic = view.findViewById(R.id.userPic);
        seekBar = view.findViewById(R.id.seekBar1);
        secondsText = view.findViewById(R.id.sec);
        backButton = view.findViewById(R.id.iv_back);
        videoCallButton = view.findViewById(R.id.videoCall);
        videoCallButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
        videoCallButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        sliderList = view.findViewById(R.id.Hl_Santa);
        sliderAdapter = new SantaSliderAdapter(santaList, getActivity());
        sliderList.setAdapter(sliderAdapter);
        sliderList.setOnItemClickListener(new SantaItemClickListener());

        // Applying the initial selection fills CallInfo even if the user never taps the slider.
        showSelectedSanta(selectedIndex);
        sliderAdapter.setSelectedPosition(selectedIndex);

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

    }

    class SeekBarListener implements RoundVctSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(RoundVctSeekBar roundSeekBar, int progress, boolean fromUser) {
            // Shows progress plus 2, so progress 0 shows 2 and progress 28 shows 30. onClick
            // parses this text as the delay in seconds.
            secondsText.setText(String.valueOf(progress + 2));
        }

        @Override
        public void onStartTrackingTouch(RoundVctSeekBar roundSeekBar) {

        }

        @Override
        public void onStopTrackingTouch(RoundVctSeekBar roundSeekBar) {

        }
    }


    private void loadSantaList() {
        // Any earlier list is emptied, and then a fresh query result replaces it.
        if (santaList != null) {
            santaList.clear();
        }

        // The store is opened only for this query and closed right after it.
        santaDb = new CallHistoryManager(getActivity());
        santaDb.open();
        santaList = santaDb.getAllContacts();
        santaDb.close();

        // Adds three built-in Santas. Age is the string "2" joined with i, giving "21", "22" and
        // "23".
        for (int i = 1; i <= 3; i++) {
            String ph;
            int drawable;
            if (i == 1) {
                drawable = R.drawable.vct_s1;
                ph = "879658";
            } else if (i == 2) {
                drawable = R.drawable.vct_s2;
                ph = "1245678";
            } else {
                drawable = R.drawable.vct_s3;
                ph = "89456723";
            }

            CallHistoryItem contact = new CallHistoryItem();
            contact.setName("Santa");
            contact.setNumber(ph);
            contact.setAge("2" + i);
            // Resource ids are stored as strings, and type 1 tells showSelectedSanta to read them
            // as ids, not paths.
            contact.setImage(String.valueOf(drawable));
            contact.setVideoPath(String.valueOf(R.raw.vct_sntvdo));
            contact.setType(1);
            santaList.add(contact);

        }

        // With saved contacts A and B, the list [A, B, S1, S2, S3] becomes [S3, S2, S1, B, A].
        Collections.reverse(santaList);

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.videoCall:
                // Schedule the incoming call, then send the user to the home screen
                int seconds = Integer.parseInt(secondsText.getText().toString());
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Intent alarmIntent = new Intent(getActivity(), BroadcastReceiverVctClass.class);

                // The fixed request code means each schedule matches the same PendingIntent, so
                // set replaces any earlier alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234324243, alarmIntent, 0);

                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (seconds*1000), pendingIntent);
                Toast.makeText(getActivity(),"Call set in "+seconds+" seconds", Toast.LENGTH_LONG).show();



                // Starts the launcher's home screen as a new task, which sends the app to the
                // background while the alarm waits.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_set_tim, container, false);
        bindViews(view);
        return view;
    }
}
