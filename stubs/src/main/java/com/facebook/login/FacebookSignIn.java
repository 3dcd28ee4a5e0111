// Stand-in for the Facebook sign-in SDK: signs in the account that the system property
// "facebook.account" names as "user id,first name,last name,gender,birthday", or cancels when it is unset.
package com.facebook.login;

import java.util.UUID;

public final class FacebookSignIn {
    public static final String ACCOUNT_PROPERTY = "facebook.account";

    public interface Callback {
        void onSuccess(Profile profile);

        void onCancel();
    }

    public static final class Profile {
        public final String accessToken;
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String gender;
        public final String birthday;

        Profile(String accessToken, String[] f) {
            this.accessToken = accessToken;
            id = field(f, 0);
            firstName = field(f, 1);
            lastName = field(f, 2);
            gender = field(f, 3);
            birthday = field(f, 4);
        }

        private static String field(String[] f, int i) {
            return i < f.length && f[i].trim().length() > 0 ? f[i].trim() : null;
        }
    }

    /** Answers at once: the named account's profile with a fresh access token, or a cancel. */
    public static void logIn(Callback callback) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null || account.trim().length() == 0) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Profile(UUID.randomUUID().toString(), account.split(",")));
        }
    }

    private FacebookSignIn() {
    }
}
