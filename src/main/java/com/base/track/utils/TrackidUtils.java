package com.base.track.utils;

import com.base.track.Track;

import java.util.UUID;

/** Makes the track id that groups the events of one session. */
public class TrackidUtils {
    public static void buildTrackId() {
        Track.track_id = UUID.randomUUID().toString().replace("-", "");
    }
}
