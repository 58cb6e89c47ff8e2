// Stand-in for androidx.appcompat, which no registry reachable here serves. BoomActivity calls
// nothing of it beyond android.app.Activity, so it is that and no more.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
