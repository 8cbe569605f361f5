/*
 * Tests the framework layers under Robolectric: the data-binding activity and fragment presenters,
 * the Retrofit service with header and cache handling, the crash handler and the keyed Rx bus. The
 * nested Profile types form the smallest full set. Each presenter builds a ProfileDelegate from
 * getDelegateClass, and its ProfileBinder records load requests and writes a model's name into a
 * text view. Tests drive these through lifecycle controllers and then read the view tree, dialogs
 * and toasts. The network test runs its own loopback HttpServer that echoes a request header, so
 * the header the interceptor adds shows up in the response.
 */
package com.ralsadex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.mvp.databind.DataBindActivity;
import com.ralsadex.mvp.databind.DataBindFragment;
import com.ralsadex.mvp.databind.DataBinder;
import com.ralsadex.mvp.model.IModel;
import com.ralsadex.mvp.utils.RxBusHelper;
import com.ralsadex.net.AuthenticationInterceptor;
import com.ralsadex.net.NetConfig;
import com.ralsadex.net.NetUtil;
import com.ralsadex.net.RetrofitUtil;
import com.ralsadex.widget.data.bizz.api.BaseResponse;
import com.ralsadex.widget.delegate.AboutActivityDelegate;
import com.ralsadex.widget.utils.CrashHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.http.GET;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FrameTest extends TestSupport {

    /**
     * Model with a single name, which ProfileBinder writes into the version text view.
     */
    public static class Profile implements IModel {
        final String name;

        Profile(String name) {
            this.name = name;
        }
    }

    /**
     * Records the id of each selected menu item and whether onDestroy ran, so tests can see which
     * callbacks the presenter passed on to its delegate.
     */
    public static class ProfileDelegate extends AboutActivityDelegate {
        final List<Integer> selected = new ArrayList<>();
        boolean destroyed;

        @Override
        public int getOptionsMenuId() {
            // Gives the screen an options menu, so the action_about item exists for clickMenuItem.
            return R.menu.menu_main;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // ArrayList.add always returns true, so every selection is reported as handled, and
            // clickMenuItem in the activity test returns true.
            return selected.add(item.getItemId());
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    public static class ProfileBinder implements DataBinder<ProfileDelegate, Profile> {
        /**
         * Each Bundle passed to startLoad, in call order; startBinder must hand over the caller's
         * own instance.
         */
        final List<Bundle> loads = new ArrayList<>();

        @Override
        public void startLoad(Bundle extra) {
            loads.add(extra);
        }

        @Override
        public void viewBindModel(ProfileDelegate delegate, Profile profile) {
            // The type argument on get sets the type of the found view, so setText can be called
            // on it without a cast.
            delegate.<TextView>get(R.id.tv_about_version).setText(profile.name);
        }
    }

    public static class ProfileActivity extends DataBindActivity<ProfileDelegate> {
        /**
         * One binder is kept for the activity's life, so the test can read its loads after calling
         * startBinder.
         */
        final ProfileBinder binder = new ProfileBinder();

        @Override
        protected Class<ProfileDelegate> getDelegateClass() {
            return ProfileDelegate.class;
        }

        @Override
        public DataBinder getDataBinder() {
            return binder;
        }
    }

    public static class ProfileFragment extends DataBindFragment<ProfileDelegate> {
        @Override
        protected Class<ProfileDelegate> getDelegateClass() {
            return ProfileDelegate.class;
        }

        @Override
        public DataBinder getDataBinder() {
            // A new binder is made on each call; the fragment test only checks the text it writes,
            // never its loads.
            return new ProfileBinder();
        }
    }

    /**
     * Relative path, resolved against the base URL given to NetConfig, which must end in a slash.
     */
    interface HeaderApi {
        @GET("headers")
        Observable<BaseResponse<String>> token();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string, through every
     * ViewGroup child. It finds the snackbar text wherever it sits under the decor view, and
     * returns false if no view matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        // The default handler is process-wide, so it is saved here and restored in finally to keep
        // this test from leaking a handler into later ones.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is the default when init runs, and the test expects CrashHandler
        // to pass the exception on to it after logging.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            CrashHandler.init(new CrashHandler(app()));
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            });
            worker.start();
            // The uncaught handler runs on the worker thread before that thread ends, so after
            // join both the log file and handedOn are filled in.
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String log = new String(Files.readAllBytes(new File(app().getCacheDir(), "files/crash/log.txt").toPath()));
        assertTrue(log.contains("IllegalStateException: boom in worker"));
        assertEquals("boom in worker", handedOn.get(0).getMessage());
    }

    @Test
    public void serviceCarriesStoredHeadersAndAnswersFromTheCacheOffline() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the loopback address keeps the server
        // local; the real port is read back for the base URL.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/headers", exchange -> {
            hits.incrementAndGet();
            // The response's data field echoes the X-Token request header. If the header were
            // missing, getFirst would return null and the body would hold the text null.
            byte[] body = ("{\"data\":\"" + exchange.getRequestHeaders().getFirst("X-Token") + "\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        AuthenticationInterceptor authentication = new AuthenticationInterceptor();
        // The interceptor holds a header map, filled here with one entry that it should add to
        // each request.
        authentication.addAll(Collections.singletonMap("X-Token", "secret-1"));
        HeaderApi api = RetrofitUtil.getService(HeaderApi.class, new NetConfig("http://localhost:" + echo.getAddress().getPort() + "/",
                app().getCacheDir().getPath(), Collections.singletonList(authentication)));

        // The first call must reach the server and get back the header value the interceptor
        // added.
        assertEquals("secret-1", api.token().toBlocking().first().getData());
        echo.stop(0);
        // The server is stopped and the shadowed ConnectivityManager is given no active network,
        // so NetUtil reports offline for the second call.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetUtil.isConnected(app()));
        assertEquals("secret-1", api.token().toBlocking().first().getData());
        // The second call returned the same data while the server was down, and the server counted
        // only one request, so the answer did not come from the network.
        assertEquals(1, hits.get());
    }

    @Test
    public void activityPresenterBuildsTheScreenAndHandsModelsToItsBinder() throws Exception {
        // setup drives create, start, resume and visible, so the delegate, toolbar and menu all
        // exist before the checks.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity activity = controller.get();
        ProfileDelegate delegate = activity.getViewDelegate();
        // The delegate's toolbar must be the very view in the activity layout, and it must have
        // been set as the support action bar.
        assertSame(activity.findViewById(R.id.tool_bar), delegate.getToolbar());
        assertNotNull(activity.getSupportActionBar());

        // notifyModelChanged passes the model to the binder's viewBindModel, which sets the
        // version text.
        activity.notifyModelChanged(new Profile("Ada"));
        assertEquals("Ada", text(activity, R.id.tv_about_version));
        Bundle extra = new Bundle();
        // startBinder must pass the same Bundle instance through to startLoad, as assertSame
        // checks.
        activity.startBinder(extra);
        assertSame(extra, activity.binder.loads.get(0));
        // Returns true only because the delegate's onOptionsItemSelected reports the item as
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        assertEquals(R.id.action_about, (int) delegate.selected.get(0));

        delegate.showProgress();
        // The progress dialog is the latest dialog shown, and its loading text view holds the
        // loading string resource.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.loading), text(progress.getWindow().getDecorView(), R.id.tv_loading_text));
        delegate.hideProgress();
        assertFalse(progress.isShowing());
        delegate.showToast("toast");
        assertEquals("toast", ShadowToast.getTextOfLatestToast());
        delegate.showSnackbar("snack");
        // The snackbar appears through queued main-thread work, so waitFor idles the looper until
        // shows finds its text.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "snack"));

        // After destroy, the presenter must have called the delegate's onDestroy and dropped its
        // delegate reference.
        controller.pause().stop().destroy();
        assertTrue(delegate.destroyed);
        assertNull(activity.getViewDelegate());
    }

    @Test
    public void fragmentPresenterBuildsItsViewAndHandsModelsToItsBinder() {
        // A plain FragmentActivity hosts the fragment, and commitNow runs the transaction at once,
        // so the fragment's view exists right after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileFragment fragment = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The delegate's root view is the view the fragment returned to the framework.
        assertSame(fragment.getViewDelegate().getRootView(), fragment.getView());
        fragment.notifyModelChanged(new Profile("Bo"));
        assertEquals("Bo", text(fragment.getView(), R.id.tv_about_version));
    }

    @Test
    public void busDeliversByKeyUntilUnregistered() {
        List<String> received = new ArrayList<>();
        // register returns the Observable that unregister needs. Only posts under the same key
        // reach received::add.
        Observable<String> registration = RxBusHelper.get().register("greeting", String.class, received::add);
        RxBusHelper.get().post("greeting", "one");
        RxBusHelper.get().post("farewell", "elsewhere");
        RxBusHelper.get().unregister("greeting", registration);
        RxBusHelper.get().post("greeting", "two");
        // Only one string arrives: elsewhere used another key, and two was posted after
        // unregister. No looper idling happens, so delivery is expected during post itself.
        assertEquals(Collections.singletonList("one"), received);
    }
}
