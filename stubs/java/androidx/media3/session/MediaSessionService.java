// Stand-in for androidx.media3.session.MediaSessionService (media3-session, not served here). A
// MediaController connects in-process: when the service is not running it is created as Android
// would (instance, base context, onCreate) and stays running until onDestroy.
package androidx.media3.session;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaSessionService extends Service {
    /** The running services, by class name. */
    private static final Map<String, MediaSessionService> running = new HashMap<>();

    public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

    @Override
    public void onCreate() {
        super.onCreate();
        running.put(getClass().getName(), this);
    }

    @Override
    public void onDestroy() {
        running.remove(getClass().getName());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Controllers reach the session through connect() here, so no binder is returned; the
        // library returns one.
        return null;
    }

    /** The session of the service that {@code component} names, creating the service first if it is not running. */
    static MediaSession connect(Context context, ComponentName component) {
        Context application = context.getApplicationContext();
        MediaSessionService service = running.get(component.getClassName());
        // A service left from another Application (an earlier test's) is ended first.
        if (service != null && service.getBaseContext() != application) service.onDestroy();
        service = running.get(component.getClassName());
        if (service == null) {
            try {
                service = (MediaSessionService) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + component.getClassName(), e);
            }
            service.attachBaseContext(application);
            service.onCreate();
        }
        return service.onGetSession(new MediaSession.ControllerInfo());
    }
}
