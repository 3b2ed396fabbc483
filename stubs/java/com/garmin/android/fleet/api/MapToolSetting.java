// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): icons, name and
// description of a map tool widget.
package com.garmin.android.fleet.api;

import android.graphics.Bitmap;

public class MapToolSetting {

    private final Bitmap[] icons;
    private final String name;
    private final String description;

    public MapToolSetting(Bitmap normal, Bitmap pressed, Bitmap highlighted, Bitmap nightNormal,
                          Bitmap nightPressed, String name, String description) {
        this.icons = new Bitmap[] {normal, pressed, highlighted, nightNormal, nightPressed};
        this.name = name;
        this.description = description;
    }

    public Bitmap[] getIcons() {
        return icons;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
