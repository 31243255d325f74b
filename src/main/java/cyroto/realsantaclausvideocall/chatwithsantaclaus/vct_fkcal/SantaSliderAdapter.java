/*
 * Feeds the Santa slider one fixed-size round image per CallHistoryItem, reusing a CircleImageView
 * when the gallery passes one back. The picture comes from a drawable id or from a file, chosen by
 * the item's type. The border follows selectedPosition; setSelectedPosition only stores the index,
 * and the cells show it once the gallery asks for views again, such as after notifyDataSetChanged.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

/**
 * The cells of the Santa slider: each Santa's picture in a round frame, the selected one with a
 * thick dark border.
 */
@SuppressWarnings("deprecation")
public class SantaSliderAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so changes to it show at the next getCount.
     */
    private final List<CallHistoryItem> santas;
    private final Context context;
    /**
     * -1 matches no position, so no cell is highlighted until one is set.
     */
    private int selectedPosition = -1;

    public SantaSliderAdapter(List<CallHistoryItem> santas, Context context) {
        this.santas = santas;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
        // The position serves as the id, so an item's id changes if the list reorders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float dp = context.getResources().getDisplayMetrics().density;
        // A reused view of any other type is ignored and a new cell is built.
        CircleImageView cell = convertView instanceof CircleImageView
                ? (CircleImageView) convertView : new CircleImageView(context);
        // An 84 dp square: at density 3 that is 252 px.
        cell.setLayoutParams(new Gallery.LayoutParams((int) (84 * dp), (int) (84 * dp)));
        CallHistoryItem santa = santas.get(position);
        // type 1 holds a drawable resource id, otherwise a file path
        if (santa.getType() == 1) {
            // parseInt throws NumberFormatException if a type-1 image is not a number.
            cell.setImageResource(Integer.parseInt(santa.getImage()));
        } else {
            // The stored value is a path, wrapped as a file URI for the view to decode.
            cell.setImageURI(Uri.fromFile(new File(santa.getImage())));
        }
        boolean selected = position == selectedPosition;
        cell.setBorderColor(ContextCompat.getColor(context, selected ? R.color.dark : R.color.grey));
        // The border is 5 dp when selected and 1 dp otherwise: at density 2, 10 px against 2 px.
        cell.setBorderWidth((int) ((selected ? 5 : 1) * dp));
        return cell;
    }
}
