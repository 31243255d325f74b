package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON (issue 2): compiles only; the video-call issue writes it.
public class CmrVctAct extends AppCompatActivity {
}
