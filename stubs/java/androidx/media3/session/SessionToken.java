// Stand-in for androidx.media3.session.SessionToken (media3-session, not served here): names the
// MediaSessionService whose session a MediaController connects to.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;

public final class SessionToken {
    final Context context;
    final ComponentName serviceComponent;

    public SessionToken(Context context, ComponentName serviceComponent) {
        this.context = context;
        this.serviceComponent = serviceComponent;
    }
}
