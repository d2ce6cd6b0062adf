package com.tordato.countryradios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.SessionHost;
import com.tordato.countryradios.screens.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import com.garlano.mytuner.dataprovider.api.ApiClient;
import com.garlano.mytuner.standin.RadioApiServer;
import io.cloudx.backend.AdBackendServer;
import io.cloudx.sdk.internal.testing.DebugConfig;
import io.cloudx.sdk.internal.testing.ServiceEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: Robolectric, the host here, boots the manifest's Application, opens the launcher
 * activity and follows the activities it starts until the screen settles. It prints the activity in
 * front and its texts and saves target/start.png.
 *
 * Run: mvn -B -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SessionHost.Session.class, SessionHost.Controller.class, SessionHost.Transport.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity front = openLauncher();
        System.out.println("Front activity: " + front.getClass().getName());
        for (String text : texts(front.getWindow().getDecorView())) System.out.println("  text: " + text);
        System.out.println("Playing: " + MediaService2.Companion.getPlayingMediaId());
        File png = new File("target/start.png");
        savePng(front, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The host's stack of the activities opened since the launcher's, the front one last. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Opens the MAIN/LAUNCHER activity of the manifest and returns the activity in front once nothing more starts. */
    public static Activity openLauncher() throws Exception {
        hostComponents();
        stack.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
        return follow(launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    /**
     * Opens the intent's activity (none when null) and follows what comes next as the system does, until
     * the screen settles: an activity that the front one starts comes over it, which pauses, and stops
     * when the new one is opaque or it finished (then it is destroyed); when the front one finishes, the
     * one below comes back. Returns the activity in front.
     */
    public static Activity follow(Intent next) throws Exception {
        while (true) {
            ActivityController<? extends Activity> front = stack.peekLast();
            if (next != null) {
                if (front != null) front.pause();
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // From the main screen on, frames come one display frame apart, as on a device, so a view
                // animation that repeats forever (a tooltip's shake) does not keep the looper busy.
                if (type == MainActivity.class) ShadowChoreographer.setPaused(true);
                stack.addLast(Robolectric.buildActivity(type, next).setup());
                System.out.println("Opened " + type.getName());
                if (front != null && (front.get().isFinishing() || opaque(stack.peekLast().get()))) {
                    front.stop();
                    if (front.get().isFinishing()) stack.remove(front.destroy());
                }
            } else if (front != null && front.get().isFinishing() && stack.size() > 1) {
                stack.removeLast().pause();
                if (opaque(front.get())) stack.peekLast().restart();
                stack.peekLast().resume();
                front.stop().destroy();
                System.out.println("Back to " + stack.peekLast().get().getClass().getName());
            } else {
                return front == null ? null : front.get();
            }
            next = settle(stack.peekLast().get());
        }
    }

    /** Whether the activity's window hides the ones below it (its theme's window is not translucent). */
    private static boolean opaque(Activity activity) {
        TypedArray window = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return !window.getBoolean(0, false);
        } finally {
            window.recycle();
        }
    }

    /**
     * Runs the main looper until the activity starts another activity or finishes, or 5 s pass with
     * nothing started. A start of the activity's own class (a theme change recreating it) is not a new screen.
     */
    private static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
            Intent next = null;
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started);
                if (started.getComponent() != null && !started.getComponent().getClassName().equals(activity.getClass().getName())) {
                    next = started;
                }
            }
            if (next != null || activity.isFinishing()) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The host's part that Robolectric leaves out: the manifest's content providers are created at
     * start, the system binds the app's media browser service (MediaService2) when a screen asks,
     * and the device's player opens the streams that answer.
     */
    public static MediaService2 hostComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The radio API's stand-in on this machine; the app's base-URL setting points at it.
        ApiClient.setBaseUrl(new RadioApiServer().start().getBaseUrl());
        // The CloudX ad backend's stand-in; the SDK's config URL points at it (it runs once a CloudX app key is set).
        DebugConfig.config = new ServiceEndpoint.CustomEndpoint(AdBackendServer.shared().configUrl());
        // Robolectric's MediaPlayer, the device here, plays a source that answers on this machine (a live
        // stream, of no set length) and refuses one that can't be opened, as a device's player does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> opens(source) ? new ShadowMediaPlayer.MediaInfo(-1, 0) : null);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
        return SessionHost.bind(app).get();
    }

    /** True when the source is a file or a URL of this machine that answers. */
    private static boolean opens(DataSource source) {
        try {
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            URL url = new URL((String) path.get(source));
            if (!url.getHost().isEmpty() && !url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost")) return false;
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
