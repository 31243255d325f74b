package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import androidx.fragment.app.Fragment;

// SKELETON (issue 2): compiles only; the wallpaper-drawer issue writes it.
public class FavoritesFragment extends Fragment {
}
