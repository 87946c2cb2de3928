/*
 * Keeps the signed-in User in memory and mirrors it to the "user" preferences file as Gson JSON.
 * init() loads it, login() replaces and saves it, and isLogin and isVip read the in-memory copy.
 */
package quan.ming.du.manager;

import com.google.gson.Gson;

import quan.ming.du.App;
import quan.ming.du.loginAndVip.model.User;
import quan.ming.du.util.PrefsHelper;

/**
 * The signed-in user, stored as JSON in SharedPreferences so it survives restarts. Written in Java
 * so that Kotlin callers can use both isVip() and isVip.
 */
public class UserManager {

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private final App app;
    private User user;

    private UserManager(App app) {
        this.app = app;
        init();
    }

    /**
     * One manager per application instance, so a new application never sees the last one's user.
     */
    public static synchronized UserManager getInstance() {
        App app = App.getInstance();
        if (instance == null || instance.app != app) {
            instance = new UserManager(app);
        }
        return instance;
    }

    /**
     * Reads the stored user; none stored means signed out.
     */
    public void init() {
        String json = new PrefsHelper(app, PREFS_NAME).getString(KEY_USER, null);
        // A missing key gives null, which means signed out. The stored JSON is read back into the
        // same User class that Gson wrote.
        user = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void reloadUser() {
        // Rereads the preferences, so any in-memory change to the User that login() did not save
        // is dropped.
        init();
    }

    /**
     * Signs the user in and stores it.
     */
    public void login(User user) {
        this.user = user;
        // Each login overwrites the one stored user, and the stored user stays until the next
        // login replaces it.
        new PrefsHelper(app, PREFS_NAME).putString(KEY_USER, new Gson().toJson(user));
    }

    public boolean isLogin() {
        return user != null;
    }

    public boolean isVip() {
        // False whenever no user is stored.
        return user != null && user.getVip();
    }

    public User getUser() {
        return user;
    }
}
