// Stand-in for app.lib.account.entity.UserInfo of the maker's overseas account SDK (not served): the
// signed-in account's extra data; identifier is the account's picture address (Facebook).
package app.lib.account.entity;

public class UserInfo {
    public String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
