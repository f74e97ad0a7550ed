package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.face.antispoofing.demo.App;
import com.huawei.face.antispoofing.demo.activity.FaceAntispoofingActivity;
import com.privatia.freight.R;
import com.privatia.freight.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The apps' host: Robolectric starts each app as Android would and prints what its screen shows.
 * Left out of the test run; the README's start commands name it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void freightApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) MainActivity.webView.getView();
        System.out.println("freight app: " + activity.getClass().getName());
        System.out.println("  web view loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("  title bar: " + (activity.findViewById(R.id.title_bar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("  service started: " + shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @Config(application = App.class)
    public void faceDemo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity demo = Robolectric.buildActivity(com.huawei.face.antispoofing.demo.activity.MainActivity.class).setup().get();
        Intent next = shadowOf(demo).getNextStartedActivity();
        System.out.println("face demo: " + demo.getClass().getName() + " started " + next.getComponent().getClassName());
        Activity detect = Robolectric.buildActivity(FaceAntispoofingActivity.class, next).setup().get();
        TextView type = detect.findViewById(com.huawei.face.demo.R.id.detection_type);
        System.out.println("  detection screen shows camera preview: " + (detect.findViewById(com.huawei.face.demo.R.id.face_view) != null)
                + ", hint: '" + type.getText() + "'");
    }
}
