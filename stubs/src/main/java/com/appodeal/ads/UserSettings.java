// Stand-in for the Appodeal SDK's user targeting settings: logs what it is given (this stand-in makes no ad requests to target).
package com.appodeal.ads;

import android.util.Log;

public class UserSettings {

    public enum Gender {
        OTHER, FEMALE, MALE
    }

    public void setAge(int age) {
        Log.d("Appodeal", "setAge(" + age + ")");
    }

    public void setGender(Gender gender) {
        Log.d("Appodeal", "setGender(" + gender + ")");
    }
}
