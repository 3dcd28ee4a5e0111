// Stand-in for a Google+ person: the profile of the signed-in account.
package com.google.android.gms.plus.model.people;

import java.util.Arrays;

/**
 * A class built from strings here; the real Person is an interface.
 */
public class Person {

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String displayName;
    private final String birthday;
    private final int gender;
    private final String id;
    private final Image image;

    /** Gender text male, female or other gives 0, 1 or 2; anything else means no gender. */
    public Person(String displayName, String birthday, String gender, String id, String imageUrl) {
        this.displayName = displayName;
        this.birthday = birthday;
        this.gender = Arrays.asList("male", "female", "other").indexOf(gender);
        this.id = id;
        this.image = imageUrl == null ? null : new Image(imageUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    /** Whether a gender is known. */
    public boolean hasGender() {
        return gender >= 0;
    }

    /** The image. */
    public Image getImage() {
        return image;
    }

    /** Whether an image is known. */
    public boolean hasImage() {
        return image != null;
    }
}
