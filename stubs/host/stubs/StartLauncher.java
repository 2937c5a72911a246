package stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.launcher.ApplicationInfo;
import com.huawei.launcher.Controller;
import com.huawei.launcher.ItemInfo;
import com.huawei.launcher.Launcher;
import com.huawei.launcher.LauncherApplication;
import com.huawei.launcher.ResourceHandler;
import com.huawei.launcher.ViewController;
import com.huawei.launcher.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: what the Android host does. It installs a few apps, creates the application, starts
 * the Launcher activity with the HOME intent, draws its window at phone size into
 * target/launcher-home.png and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartLauncher {
    static final int WIDTH = 320;
    static final int HEIGHT = 480;

    @Test
    public void start() throws Exception {
        InstalledApps.install("com.example.mail", "Mail");
        InstalledApps.install("com.example.camera", "Camera");
        InstalledApps.install("com.example.music", "Music");

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        ResourceHandler apps = LauncherApplication.getInstance().getResourceHandler("ApplicationHandler");
        // Robolectric's main looper runs queued work only when idled, unlike a device's, so it is
        // idled until the application handler reports LOADED.
        while (apps.getState() != ResourceHandler.LOADED) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View window = launcher.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, WIDTH, HEIGHT);
        Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher-home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ViewController views = (ViewController) launcher.getController(Controller.VIEW_CONTROLLER);
        Workspace workspace = views.getWorkspace();
        System.out.println("Screens: " + workspace.getChildCount() + ", current screen: " + workspace.getCurrentScreen());
        System.out.println("Toolbar: " + (views.TOOLFROYO_CREATED ? "ToolFroyo" : views.TOOLBAR_CREATED ? "Toolbar" : "Toolstrip"));
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            StringBuilder items = new StringBuilder();
            for (int j = 0; j < screen.getChildCount(); j++) {
                items.append(' ').append(((ItemInfo) screen.getChildAt(j).getTag()).mTitle);
            }
            System.out.println("Screen " + i + ":" + items);
        }
        StringBuilder drawer = new StringBuilder();
        for (ApplicationInfo app : launcher.getApplicationFacade().getApplications()) {
            drawer.append(' ').append(app.mTitle);
        }
        System.out.println("Apps in the drawer:" + drawer);
        System.out.println("Picture: target/launcher-home.png");
    }
}
