package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The app's Application on the phone stand-in (src/test/resources/robolectric.properties). The
 * phone has no Google Play services, so it refuses the advertising-id service that the Facebook
 * SDK binds, where Robolectric would bind it to null and the SDK would throw. The SDK binds through
 * the application, so an ad load still running from an earlier test is refused by that test's
 * application, even while the next test's application is still being made.
 */
public class PhoneApplication extends Application {
    private static final String ADVERTISING_ID = "com.google.android.gms.ads.identifier.service.START";

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareActionUnbindable(ADVERTISING_ID);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return !ADVERTISING_ID.equals(service.getAction()) && super.bindService(service, conn, flags);
    }
}
