/*
 * Fetches the server's category list once per view, on a background task, and then fills a
 * one-column list. Each cell shows the category's name and picture. A tap hands its "cid" and
 * "cname" to OpningVctAct, which shows WallByCatFragment. The task writes the shared categories
 * array, and the adapter reads from it, so the adapter is attached only after the fetch ends.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * The server's wallpaper categories, each with its name and picture. A tap opens that category's
 * grid (WallByCatFragment, arguments "cid" and "cname").
 */
public class CategoryFragment extends Fragment {

    /**
     * Starts empty so that the count is 0 before any fetch; onPostExecute replaces it whole rather
     * than appending.
     */
    JSONArray categories = new JSONArray();
    ProgressBar progressBar;
    TextView emptyView;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vct_frag_wall_by_only_cat, container, false);
        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs the fetch every time the view is created, so coming back to this screen loads the
        // list again.
        new CategoryListTask().execute(ApiUrlHelper.getBaseUrl(getActivity()) + "api.php?cat_list");
        return view;
    }

    /** Fetches the categories; none on failure, which shows the empty text. */
    private class CategoryListTask extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(String... urls) {
            try {
                // The category list comes under the same "HD_WALLPAPER" key that the wallpaper
                // pages use.
                return new JSONObject(NavigationHelper.getJsonFromUrl(urls[0])).getJSONArray("HD_WALLPAPER");
            } catch (Exception e) {
                // A network error, malformed JSON or a missing key all give an empty array, which
                // onPostExecute then treats as no categories.
                return new JSONArray();
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            categories = result;
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
            if (categories.length() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }
            // An adapter is attached only when there is at least one category; otherwise the list
            // stays hidden with no adapter.
            recyclerView.setAdapter(new CategoryAdapter());
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vct_cat_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // optString gives "" for a missing field, so a cell with an incomplete entry shows an
            // empty name and loads from an empty address instead of throwing.
            final JSONObject category = categories.optJSONObject(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_cat_name)).setText(category.optString("category_name"));
            Picasso.get().load(category.optString("category_image")).placeholder(R.drawable.vct_placeholder_wall)
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_cat));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // These two arguments are the only input WallByCatFragment gets from this
                    // screen.
                    bundle.putString("cid", category.optString("cid"));
                    bundle.putString("cname", category.optString("category_name"));
                    ((OpningVctAct) getActivity()).showFragmentWithArgs(new WallByCatFragment(), AppUtils.wallByCategoryTag, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the array that onPostExecute set, so the count always matches what was
            // fetched.
            return categories.length();
        }
    }
}
