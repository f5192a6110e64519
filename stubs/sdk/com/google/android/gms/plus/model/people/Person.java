// Stand-in for Google+ sign-in (Person): the one stand-in account's profile.
package com.google.android.gms.plus.model.people;

public final class Person {
    public String getDisplayName() {
        return "示範用戶";
    }

    public String getUrl() {
        return "https://plus.google.com/100000000000001";
    }

    public Image getImage() {
        return new Image();
    }

    public static final class Image {
        public String getUrl() {
            return "https://lh3.googleusercontent.com/photo.jpg?sz=50";
        }
    }
}
