package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// SKELETON (issue 2): compiles only; the scheduled-call issue fills it.
public class SantaSliderAdapter extends BaseAdapter {
    private final List<CallHistoryItem> santas;
    private final Context context;

    public SantaSliderAdapter(List<CallHistoryItem> santas, Context context) {
        this.santas = santas;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
    }

    @Override
    public int getCount() {
        return santas.size();
    }

    @Override
    public Object getItem(int position) {
        return santas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(context);
    }
}
