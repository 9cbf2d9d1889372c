// Stand-in for app.lib.account.entity.Response of the maker's overseas account SDK (not served): the
// raw answer of the account server, which AccountLoginResult.setResponse accepts and drops.
package app.lib.account.entity;

public class Response {
}
