package com.zalmerio.android.activity;

/** Google+ app-activity types the sign-in screens ask to write. */
final class PlusConstants
{
    /**
     * A single type, AddActivity, is requested.
     */
    static final String[] ACTIVITY_TYPES = { "http://schemas.google.com/AddActivity" };
}
