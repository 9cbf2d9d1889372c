// Stand-in for app.common.account.entity.AuthRequest of the maker's overseas account SDK (not served):
// one sign-in request: the provider (5 Facebook, 6 Google) and the request code of its screen.
package app.common.account.entity;

public class AuthRequest {
    private int type;
    private int requestCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
