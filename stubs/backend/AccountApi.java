// Stand-in for the app's backend: parent account requests and the receipt upload.
package backend;

import org.json.JSONObject;

class AccountApi {
    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    private static String email(Req r, String... names) {
        String e = Store.norm(r.need(names));
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new BackendServer.Fail("104", "bad e-mail address");
        }
        return e;
    }

    /** GET /validate/user?userName=: "status" "true" while the e-mail is free. */
    JSONObject validateUser(Req r) {
        String e = email(r, "userName", "email");
        return Store.put(BackendServer.ok(), "status", String.valueOf(!store.accounts.containsKey(e)));
    }

    /** POST /secure/user/signup: a new account with one licence (EXPIRED); answers like sign-in. */
    JSONObject signUp(Req r) {
        String e = email(r, "userName", "email");
        String password = r.need("password");
        if (store.accounts.containsKey(e)) {
            throw new BackendServer.Fail("102", "account exists");
        }
        Store.Account a = new Store.Account();
        a.email = e;
        a.password = password;
        store.accounts.put(e, a);
        store.createLicence(a);
        return store.licencesReply(a);
    }

    private Store.Account checked(Req r) {
        Store.Account a = store.account(r.need("userName", "email"));
        if (!a.password.equals(r.need("password"))) {
            throw new BackendServer.Fail("101", "wrong password");
        }
        return a;
    }

    /** POST /secure/user/signin: 100 with every licence (all EXPIRED; never 402). */
    JSONObject signIn(Req r) {
        return store.licencesReply(checked(r));
    }

    /** GET /secure/usr/sendPassword.do?email=: mails the account's password (outbox). */
    JSONObject sendPassword(Req r) {
        Store.Account a = store.account(r.need("email", "userName"));
        store.outbox.add(Store.obj("to", a.email, "subject", "Your password", "body",
                "The password of " + a.email + " is " + a.password, "password", a.password));
        return BackendServer.ok();
    }

    /** POST /secure/user/change/password (userName, password, oldPassword): status ok|failed. */
    JSONObject changePassword(Req r) {
        Store.Account a = store.account(r.need("userName", "email"));
        String password = r.need("password");
        if (!a.password.equals(r.need("oldPassword"))) {
            return Store.obj("code", "100", "ErrorCode", "100", "status", "failed", "message", "Old password is incorrect");
        }
        a.password = password;
        return Store.obj("code", "100", "ErrorCode", "100", "status", "ok", "message", "Password changed");
    }

    /** POST /secure/validate/usr/pwd (userName, password): 100 or 101 (also for an unknown account). */
    JSONObject checkPassword(Req r) {
        Store.Account a = store.accounts.get(Store.norm(r.need("userName", "email")));
        String password = r.need("password");
        return BackendServer.reply(a != null && a.password.equals(password) ? "100" : "101");
    }

    /** GET /info/get/new?userName=: the dashboard, every licence with its users and devices. */
    JSONObject info(Req r) {
        return store.licencesReply(store.account(r.need("userName", "email")));
    }

    /** /device/remap.do?userName=: carries no device, so it only checks the account. */
    JSONObject remap(Req r) {
        store.account(r.need("userName", "email"));
        return BackendServer.ok();
    }

    /**
     * POST /app/ord/receipt/update.do (userName, licenseKey, productId, orderId, remoteTransactionId,
     * upgradeStatus, ...): records the receipt once per transaction (again: 420). The licence is not
     * changed: it stays BASIC and EXPIRED.
     */
    JSONObject receipt(Req r) {
        Store.Account a = store.account(r.need("userName", "email"));
        store.licence(r.need("licenseKey", "licenseId"), a);
        String tx = r.need("remoteTransactionId", "orderId");
        for (JSONObject old : store.receipts) {
            if (old.optString("remoteTransactionId").equals(tx)) {
                return BackendServer.reply("420");
            }
        }
        JSONObject rec = new JSONObject();
        for (String k : r.params.keySet()) {
            Store.put(rec, k, r.params.get(k));
        }
        String product = r.get("productId", "code");
        int months = product.equals("359") ? 12 : product.equals("348") ? 1 : 0; // the app's built-in product list
        Store.put(rec, "remoteTransactionId", tx);
        Store.put(rec, "months", months);
        Store.put(rec, "planType", months > 0 ? "PREMIUM" : "");
        store.receipts.add(rec);
        return BackendServer.ok();
    }
}
