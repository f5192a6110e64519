// Stand-in for Google+ sign-in (People): the stand-in person once signed in and connected, else null.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class People {
    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() && GoogleApiClient.signedInAccount != null ? new Person() : null;
    }
}
