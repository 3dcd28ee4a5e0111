// Stand-in for the Google+ API entry points: the API and scope names, and the readers of the person and
// the account name of a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    /** The API. */
    public static final String API = "plus";
    /** The sign-in scope. */
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class People {
        /** The signed-in person. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person(client.field(API, 1), client.field(API, 2), client.field(API, 3),
                    client.field(API, 4), client.field(API, 5));
        }
    }

    public static final class Account {
        /** The signed-in account's e-mail. */
        public String getAccountName(GoogleApiClient client) {
            return client.field(API, 0);
        }
    }

    private Plus() {
    }
}
