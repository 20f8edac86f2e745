package com.evdarel.update;

import android.content.Context;
import android.os.AsyncTask;

import com.evdarel.callback.UpdateCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current version from the app's store listing page and tells the callback whether it
 * is newer than the installed versionName. An unreachable or unreadable page counts as no update.
 * The listing URL is the store's, or the "campus.store.url" system property, followed by the
 * package name.
 */
public class NewsLoader extends AsyncTask<Void, Void, Boolean> {
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)\\s*<");

    private final Context context;
    private final UpdateCallback callback;

    public NewsLoader(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            URL listing = new URL(System.getProperty("campus.store.url", "https://play.google.com/store/apps/details?id=")
                    + context.getPackageName());
            HttpURLConnection connection = (HttpURLConnection) listing.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) page.write(buffer, 0, n);
            }
            Matcher matcher = STORE_VERSION.matcher(new String(page.toByteArray(), StandardCharsets.UTF_8));
            return matcher.find() && isNewer(matcher.group(1), installed);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isUpdateAvailable) {
        callback.onUpdateChecked(isUpdateAvailable);
    }

    /** Compares dotted numbers part by part, so "1.10" is newer than "1.9" and "1.0" equals "1". */
    static boolean isNewer(String store, String installed) {
        String[] a = store.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
