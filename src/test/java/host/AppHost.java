/*
 * Starts each app under Robolectric as a user would and prints what its screen shows. freightApp
 * prints the main activity's first web view load, its title bar state and the service it started.
 * faceDemo starts a local token server and publishes its address through the stub.host property,
 * grants the camera and registers a front camera. It then resolves the demo's launcher entry from
 * the manifest and launches it with the extras its detection screen reads. It follows the started
 * intent into the detection screen and feeds frames until that screen finishes, then hands the
 * result back and prints the launcher screen's text.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import stubhost.SdkTokenServer;
import testsupport.DeviceCamera;
import testsupport.Wait;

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
        // Throws if the activity started no service during setup, because getNextStartedService
        // then returns null.
        System.out.println("  service started: " + shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The user taps the demo's launcher entry, with the settings that its detection screen reads;
     * the sdk token comes from the cloud's stand-in on this machine and the camera feeds preview
     * frames until the session ends. Prints the token request and what the demo shows at the end.
     */
    @Test
    @Config(application = App.class)
    public void faceDemo() throws Exception {
        SdkTokenServer cloud = new SdkTokenServer();
        // Set before any activity starts, so code that reads stub.host finds the server's address.
        System.setProperty("stub.host", cloud.address());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 as front-facing before the detection screen looks for a camera.
        DeviceCamera.front();
        String demoMain = com.huawei.face.antispoofing.demo.activity.MainActivity.class.getName();
        Intent launch = null;
        // Resolving through the package manager confirms that the manifest declares the demo's
        // main activity as a launcher entry, instead of building the intent by hand.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (entry.activityInfo.name.equals(demoMain)) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, entry.activityInfo.name);
            }
        }
        if (launch == null) {
            throw new AssertionError("the manifest has no launcher entry for " + demoMain);
        }
        // These are the extras the detection screen reads: process type, licence, project, key
        // pair and the identity to verify.
        launch.putExtra("processType", "live_detect_only")
                .putExtra("sdkLicence", "demo-licence").putExtra("projectId", "demo-project")
                .putExtra("appKey", "demo-ak").putExtra("appSecret", "demo-sk")
                .putExtra("verificationName", "张三").putExtra("verificationId", "35010219900101123X");
        Activity demo = Robolectric.buildActivity(com.huawei.face.antispoofing.demo.activity.MainActivity.class, launch).setup().get();
        // The launcher activity starts the detection screen during setup. next is that intent,
        // reused to build the screen.
        Intent next = shadowOf(demo).getNextStartedActivity();
        System.out.println("face demo: launcher entry " + demo.getClass().getName() + " started " + next.getComponent().getClassName());
        Activity detect = Robolectric.buildActivity(FaceAntispoofingActivity.class, next).setup().get();
        // Waits until the screen has either finished early or inflated its camera view, since the
        // surface can only be driven after that.
        Wait.until(() -> detect.isFinishing() || detect.findViewById(com.huawei.face.demo.R.id.face_view) != null);
        if (!detect.isFinishing()) {
            Camera camera = DeviceCamera.on(detect);
            // Feeds at most 100 frames, one per pass, and idles the main looper after each so that
            // posted results run and finishing is noticed.
            for (int i = 0; i < 100 && !detect.isFinishing(); i++) {
                DeviceCamera.frames(camera, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Stops the server before either exit path.
        cloud.stop();
        if (!detect.isFinishing()) {
            System.out.println("  detection screen still open");
            return;
        }
        // Delivers the detection screen's result code and intent to the launcher activity as a
        // returned result. Its first content child is then read as a TextView.
        shadowOf(demo).receiveResult(next, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
        ViewGroup content = demo.findViewById(android.R.id.content);
        System.out.println("  demo shows: " + ((TextView) content.getChildAt(0)).getText());
    }
}
