// Stand-in for the Facebook sharing plug-in: sign-in services are not rebuilt here, so this screen
// only says that sharing is not available, with a button back.
package com.socialnetwork.plugin.facebook;

import com.socialnetwork.plugin.SharingNotAvailableActivity;

public class FacebookSharingActivity extends SharingNotAvailableActivity {
}
