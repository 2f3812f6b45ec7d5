package com.base.track.constants;

/** The kinds of tracked events; the type string is stored and uploaded as the log type. */
public enum TrackType {
    CLICK("click"),
    PV("pv"),
    EXPOSURE("exposure"),
    SYSTEM("system"),
    H5CLICK("h5_click"),
    H5PV("h5_pv"),
    CUSTOM("custom"),
    H5EXPOSURE("h5_exposure"),
    FLUTTER_CLICK("flutter_click"),
    FLUTTER_PV("flutter_pv"),
    FLUTTER_EXPOSURE("flutter_exposure"),
    FLUTTER_CUSTOM("flutter_custom"),
    FLUTTER_SYSTEM("flutter_system");

    private final String type;

    TrackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
