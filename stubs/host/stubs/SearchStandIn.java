package stubs;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.List;

/**
 * Stand-in for the system search service: the global search activity is the installed activity
 * answering ACTION_GLOBAL_SEARCH, if there is one.
 */
@Implements(SearchManager.class)
public class SearchStandIn extends ShadowSearchManager {

    @Implementation
    protected ComponentName getGlobalSearchActivity() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH), 0);
        return found.isEmpty() ? null
            : new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }
}
