// Stand-in for base.session.SessionManager of the maker's third-party sign-in SDK (not served by any
// registry; sign-in is not rebuilt): holds the signed-in third-party account's session, which clear()
// forgets.
package base.session;

public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private volatile String session;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void clear() {
        session = null;
    }
}
