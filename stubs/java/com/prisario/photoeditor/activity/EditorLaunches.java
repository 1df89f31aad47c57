package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the photo-editor module (outside this code): every editor screen the
 * program opens is written down here with what it was handed (the params and the chosen photos),
 * then the stand-in screen is started for a result like the real one.
 */
public final class EditorLaunches {

    public static final class Launch {
        public final Class<? extends Activity> screen;
        public final int requestCode;
        public final Object params;
        public final List photos;
        public final Object callback;

        Launch(Class<? extends Activity> screen, int requestCode, Object params, List photos, Object callback) {
            this.screen = screen;
            this.requestCode = requestCode;
            this.params = params;
            this.photos = photos == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(photos));
            this.callback = callback;
        }
    }

    private static final List<Launch> launches = new ArrayList<>();

    private EditorLaunches() {
    }

    static synchronized void launch(Activity from, Class<? extends Activity> screen, int requestCode, Object params, List photos, Object callback) {
        launches.add(new Launch(screen, requestCode, params, photos, callback));
        from.startActivityForResult(new Intent(from, screen), requestCode);
    }

    public static synchronized List<Launch> getLaunches() {
        return new ArrayList<>(launches);
    }

    public static synchronized Launch getLast() {
        return launches.isEmpty() ? null : launches.get(launches.size() - 1);
    }

    public static synchronized void clear() {
        launches.clear();
    }
}
