package com.renmerel.appso.module.appwall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.service.VoteService;

import backend.BackendServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the app-wall tests share: the main screen, list rows, the vote service, the server's view. */
final class AppWallRun {

    private AppWallRun() {
    }

    /** The activities started since the last call, oldest first, by class name (or action). */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(0, intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Lets the app run until the condition holds (real replies may take a while), at most about 15 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
    }

    /** The main screen, once its collections tab has shown the server's first page. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tab = fragment(main, com.renmerel.appso.module.appwall.ui.fragment.AppWallListFragment.class)
                .getView().findViewById(com.renmerel.appso.R.id.recycler_view);
        waitFor(() -> tab.getAdapter().getItemCount() > 0);
        TestApp.settle(500);
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The fragment added last, if it is a dialog. */
    static DialogFragment lastDialog(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment last = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        return last instanceof DialogFragment ? (DialogFragment) last : null;
    }

    /** Lays the list out on a phone-sized screen and gives the shown rows, each row's texts joined by "|". */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) view).getText().toString().trim());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** Runs the vote requests the app handed to VoteService; returns their extras "type/action/id". */
    static List<String> runVoteService() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> votes = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(VoteService.class.getName())) {
                votes.add(intent.getStringExtra("vote_type") + "/" + intent.getIntExtra("vote_action", -1)
                        + "/" + intent.getLongExtra("vote_id", -1));
                Robolectric.buildIntentService(VoteService.class, intent).create().handleIntent();
            }
        }
        TestApp.settle(1000);
        return votes;
    }

    /** GET of a path on the backend replacement, as an anonymous reader. */
    static JsonObject get(String path) {
        try (InputStreamReader in = new InputStreamReader(
                new URL(System.getProperty("appso.server") + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The contents of the public walls of a collection, as the server lists them. */
    static List<String> wallContents(long collectionId) {
        List<String> contents = new ArrayList<>();
        for (com.google.gson.JsonElement wall : get("/api/v5/appso/collection/" + collectionId + "/appwall/")
                .getAsJsonArray("objects")) {
            contents.add(wall.getAsJsonObject().get("content").getAsString());
        }
        return contents;
    }

    /**
     * Starts a backend replacement whose data file is the sample plus eleven more published
     * collections and eleven more published walls in collection 1, so both lists have a second page.
     */
    static BackendServer startLargerServer() {
        JsonObject data = TestApp.sampleData();
        JsonArray collections = data.getAsJsonArray("collections");
        JsonArray walls = data.getAsJsonArray("appwalls");
        for (int i = 0; i < 11; i++) {
            JsonObject c = collections.get(1).getAsJsonObject().deepCopy();
            c.addProperty("id", 100 + i);
            c.getAsJsonObject("app").addProperty("name", "App" + i);
            c.addProperty("published_at", 1600000000 - i);
            collections.add(c);
            JsonObject w = walls.get(1).getAsJsonObject().deepCopy();
            w.addProperty("id", 100 + i);
            w.addProperty("collection_id", 100 + i);
            w.addProperty("created_at", 1600000000 - i);
            walls.add(w);
            w = w.deepCopy();
            w.addProperty("id", 200 + i);
            w.addProperty("collection_id", 1);
            w.addProperty("content", "wall" + i);
            walls.add(w);
        }
        return TestApp.startServer(data);
    }
}
