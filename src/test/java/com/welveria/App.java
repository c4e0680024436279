package com.welveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.QuizServer;

/**
 * Starts the server replacement once for all tests (or uses the one already listening there), runs the
 * main looper until the app has what it waited for, and walks the app from its start.
 */
final class App {
    static final long DAY = TimeUnit.DAYS.toMillis(1);

    static {
        try {
            QuizServer.start(QuizServer.PORT, QuizServer.SEED);
        } catch (BindException alreadyListening) {
            // the README's server is running: the tests use it
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer from the server", done.getAsBoolean());
    }

    /** A call to the server as the app makes it, from a body of name and value pairs; the answer's result is parsed. */
    static JsonObject post(String page, String... body) {
        JsonObject request = new JsonObject();
        for (int i = 0; i < body.length; i += 2) {
            request.addProperty(body[i], body[i + 1]);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + QuizServer.PORT + "/" + page).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject answer = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return answer.has("result") ? JsonParser.parseString(answer.get("result").getAsString()).getAsJsonObject() : answer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a new user who registered daysAgo days ago; returns the email (the password is "secret"). */
    static String register(int daysAgo) {
        String email = "user" + System.nanoTime() + "@example.com";
        post("register.jsp", "email", email, "password", "secret", "firstName", "Test",
                "date", String.valueOf(System.currentTimeMillis() - daysAgo * DAY));
        return email;
    }

    /** Starts a user's app at LoginActivity, storage granted, and returns the MainActivity it opens, data loaded. */
    static MainActivity open(String email) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main(login(email, "secret"));
    }

    /** Logs in at LoginActivity on a fresh install; returns the intent it opens MainActivity with. */
    static Intent login(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.shared_preference), Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fragment_registration_already_registered_text_view).performClick();
        type(login, R.id.login_email_edit_text, email);
        type(login, R.id.login_password_edit_text, password);
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    static MainActivity main(Intent intent) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        await(() -> main.data != null && "subjectTypeFragment".equals(shown(main)) && main.mProgressBar.getVisibility() == View.GONE
                || main.isFinishing());
        return main;
    }

    static String shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
        return fragment == null ? null : fragment.getTag();
    }

    static void click(android.app.Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows, laid out so that they are bound. */
    static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
