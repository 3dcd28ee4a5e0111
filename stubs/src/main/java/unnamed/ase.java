// Stand-in for the Google+ API entry points: the API and scope names, and the readers of the person and
// the account name of a connected client.
package unnamed;

public final class ase {
    /** The API. */
    public static final String aMR = "plus";
    /** The sign-in scope. */
    public static final String aVs = "https://www.googleapis.com/auth/plus.login";
    public static final PeopleApi aVu = new PeopleApi();
    public static final AccountApi aVv = new AccountApi();

    public static final class PeopleApi {
        /** The signed-in person. */
        public ata b(lo client) {
            return new ata(client.field(aMR, 1), client.field(aMR, 2), client.field(aMR, 3),
                    client.field(aMR, 4), client.field(aMR, 5));
        }
    }

    public static final class AccountApi {
        /** The signed-in account's e-mail. */
        public String a(lo client) {
            return client.field(aMR, 0);
        }
    }

    private ase() {
    }
}
