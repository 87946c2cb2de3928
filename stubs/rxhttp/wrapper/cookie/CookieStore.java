// Stand-in for RxHttp 2.x (not served here): CookieStore, an OkHttp CookieJar.
// Cookies are kept in memory; those with an expiry date are also kept in the folder given to
// the constructor (one line per cookie) and read back from it by a new store.
package rxhttp.wrapper.cookie;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File file;
    private List<Cookie> cookies;

    public CookieStore(File dir) {
        file = new File(dir, "cookies");
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> newCookies) {
        List<Cookie> all = cookies();
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = all.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // A cookie set to expire in the past only deletes the old one.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                all.add(cookie);
            }
        }
        write(all);
    }

    @NonNull
    @Override
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private List<Cookie> cookies() {
        if (cookies == null) {
            cookies = new ArrayList<>();
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is "host<TAB>Set-Cookie text".
                        int tab = line.indexOf('\t');
                        if (tab <= 0) {
                            continue;
                        }
                        HttpUrl url = HttpUrl.parse("http://" + line.substring(0, tab) + "/");
                        Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(tab + 1));
                        if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                            cookies.add(cookie);
                        }
                    }
                } catch (IOException e) {
                    Log.w("CookieStore", "cannot read " + file, e);
                }
            }
        }
        return cookies;
    }

    private void write(List<Cookie> all) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new FileWriter(file)) {
            for (Cookie cookie : all) {
                if (cookie.persistent()) {
                    writer.write(cookie.domain() + "\t" + cookie + "\n");
                }
            }
        } catch (IOException e) {
            Log.w("CookieStore", "cannot write " + file, e);
        }
    }
}
