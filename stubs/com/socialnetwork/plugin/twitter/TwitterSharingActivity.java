// Stand-in for the Twitter sharing plug-in: sign-in services are not rebuilt here, so this screen
// only says that sharing is not available, with a button back.
package com.socialnetwork.plugin.twitter;

import com.socialnetwork.plugin.SharingNotAvailableActivity;

public class TwitterSharingActivity extends SharingNotAvailableActivity {
}
