// Stand-in for Google Maps (Marker): a row in the stand-in map view showing the marker's icon and title (or position).
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private static int count;

    private final String id = "m" + count++;
    private final String title;
    private final TextView row;

    public Marker(MarkerOptions options, TextView row) {
        title = options.title;
        this.row = row;
        row.setText(title != null ? title : options.position.latitude + ", " + options.position.longitude);
        if (options.icon != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        if (row.getParent() != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
    }
}
