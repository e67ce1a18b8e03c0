package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/**
 * The app's Application on the phone stand-in (src/test/resources/robolectric.properties). The
 * phone has no Google Play services, so it refuses the advertising-id service that the Facebook
 * SDK binds, where Robolectric would bind it to null and the SDK would throw. This is declared as
 * the application starts, before an ad load still running from an earlier test can bind.
 */
public class PhoneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
