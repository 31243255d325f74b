package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.PositionCallback;

// SKELETON (issue 2): compiles only; the wallpapers issue writes it.
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public WallpaperAdapter(Context context, ArrayList<CallEntry> wallpapers, PositionCallback callback) {
    }

    public void hideFooter() {
    }

    public boolean isFooter(int position) {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
