/*
 * Shows the contact list screen. On view creation it asks for audio and then storage permission,
 * builds the list from the database plus three built-in contacts, and listens for a local
 * broadcast that rebuilds the list. Each loadContacts call creates a new CallHistoryManager and a
 * new ContactAdapter, so a refresh replaces the adapter instead of updating it. The receiver
 * registered in onCreateView is unregistered in onDestroyView. The add and back icons send their
 * taps to onClick, and adding a contact opens AddContactFragment through the host OpningVctAct.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class VideoCallListFragment extends Fragment implements View.OnClickListener {
    ImageView addUserButton;
    ImageView backButton;
    CallHistoryManager databaseHelper;
    RecyclerView recyclerView;
    TextView noDataText;
    ContactAdapter adapter;
    List<CallHistoryItem> contactList;
    /**
     * Any broadcast with the AppUtils.addUserKey action reloads the whole list.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoCallListFragment.this.loadContacts();
        }
    };

    // returns true if already granted, otherwise asks for it; the answer comes to this fragment
    private boolean requestPermission(String name, int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), name) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{name}, requestCode);
            return false;
        }
        return true;
    }

    private void loadContacts() {
        // The previous adapter still holds this list, so clearing it empties that adapter's data
        // before the new adapter replaces it below.
        if (this.contactList != null) {
            this.contactList.clear();
        }
        this.databaseHelper = new CallHistoryManager(getActivity());
        this.databaseHelper.open();
        this.contactList = this.databaseHelper.getAllContacts();
        // append the three built-in contacts
        for (int i = 1; i <= 3; i++) {
            // These defaults serve i = 2, which only overrides the number.
            String name = "Eaton's Santa Claus";
            String image = String.valueOf(R.drawable.vct_s3);
            String number = "000000000";
            switch (i) {
                case 1:
                    name = "Giant Santa Claus";
                    image = String.valueOf(R.drawable.vct_s1);
                    number = "778899888899";
                    break;
                case 2:
                    number = "156988888888";
                    break;
                case 3:
                    name = "Santa Claus";
                    image = String.valueOf(R.drawable.vct_s2);
                    number = "952222222223855";
                    break;
                default:
                    break;
            }
            CallHistoryItem item = new CallHistoryItem();
            item.setName(name);
            item.setNumber(number);
            // String concatenation, not addition, so i = 1 gives "21" and i = 3 gives "23".
            item.setAge("2" + i);
            item.setImage(image);
            // Every built-in contact gets the same raw video resource id, stored as a string.
            item.setVideoPath(String.valueOf(R.raw.vct_sntvdo));
            // Type 1 tells ContactAdapter to treat the image as a drawable id instead of a file
            // path.
            item.setType(1);
            this.contactList.add(item);
        }
        // After reversing, the three built-in contacts come first as Santa Claus, Eaton's Santa
        // Claus, Giant Santa Claus, followed by the stored contacts in the reverse of the order
        // getAllContacts returned; ContactAdapter relies on positions 0 to 2 being the built-in
        // contacts.
        Collections.reverse(this.contactList);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new ContactAdapter(getActivity(), this.contactList);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty result is a request the system cancelled.
            case 22:
                // Storage is requested only after audio is granted, so the two prompts come one
                // after the other.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23);
                    return;
                }
                return;
            case 23:
                // Both a grant and a denial return without further action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                return;
            default:
                return;
        }
    }

    void registerReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.refreshReceiver, new IntentFilter(AppUtils.addUserKey));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_user:
                ((OpningVctAct) getActivity())
                        .openFragment(new AddContactFragment(), AppUtils.userContactFragmentTag);
                return;
            case R.id.iv_back:
                getActivity().onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_act_lst, container, false);
        this.recyclerView = view.findViewById(R.id.rv_lsit);
        this.addUserButton = view.findViewById(R.id.iv_add_user);
        this.backButton = view.findViewById(R.id.iv_back);
        this.noDataText = view.findViewById(R.id.tv_no_data);
        this.backButton.setOnClickListener(this);
        this.addUserButton.setOnClickListener(this);
        // Storage is requested here only if audio is already granted; otherwise it is requested
        // from onRequestPermissionsResult once audio is granted.
        if (requestPermission(Manifest.permission.RECORD_AUDIO, 22)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23);
        }
        // loadContacts uses recyclerView, so it has to run after the findViewById calls above.
        loadContacts();
        registerReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same receiver instance that onCreateView registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.refreshReceiver);
    }
}
