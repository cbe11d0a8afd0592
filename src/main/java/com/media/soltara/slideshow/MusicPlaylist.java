/*
 * Keeps the app-wide ordered list of music tracks behind a lazily created singleton. It turns that
 * list into audio segments that cover the slideshow's total duration, which it reads from
 * TransitionTimeline. Tracks receive increasing index values as addTrack appends them.
 * getDurationBefore and getTrimmedSegments both read each track's duration field in list order.
 */
package com.media.soltara.slideshow;

import com.mivitro.core.TransitionTimeline;

import java.util.ArrayList;
import java.util.List;

import app.media.AudioCapture;
import app.media.MusicTrack;

public class MusicPlaylist {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MusicPlaylist instance = null;
    private List<MusicTrack> tracks = new ArrayList<>();
    /**
     * Counter used by addTrack. It is never reset by removeTrack, clearTracks or setTracks, so
     * after removals the indexes no longer match list positions.
     */
    private int nextIndex = 0;

    private MusicPlaylist() {}

    public static MusicPlaylist getInstance() {
        if (instance == null) {
            synchronized (MusicPlaylist.class) {
                if (instance == null) {
                    instance = new MusicPlaylist();
                }
            }
        }
        return instance;
    }

    public List<AudioCapture.ClipSegment> getTrimmedSegments() {
        long totalDur = TransitionTimeline.getInstance().getTotalDuration();
        List<AudioCapture.ClipSegment> segments = new ArrayList<>();

        // A single track yields one segment whose duration is the whole timeline, whatever the
        // track's own length.
        if (tracks.size() == 1) {
            MusicTrack track = tracks.get(0);
            segments.add(new AudioCapture.ClipSegment(track.path, track.startPosition, track.endPosition, totalDur));
            return segments;
        }

        // Running total of track durations so far; an empty list skips the loop and returns an
        // empty result.
        long accumulated = 0;

        for (int i = 0; i < tracks.size(); i++) {
            MusicTrack t = tracks.get(i);

            accumulated += t.duration;

            // Once the running total passes the timeline, the current track is cut to the
            // remaining time and later tracks are dropped. For example, a timeline of 30000 with
            // tracks of 10000, 15000 and 20000 gives segments of 10000, 15000 and 5000.
            if (accumulated > totalDur) {
                long durationUsed = t.duration - (accumulated - totalDur);
                segments.add(new AudioCapture.ClipSegment(t.path, t.startPosition, t.endPosition, durationUsed));
                break;
            }

            // If the tracks run out before the timeline ends, the last one is given all the
            // remaining time. For example, a timeline of 30000 with tracks of 10000 and 12000
            // gives 10000 and 20000.
            if (i == tracks.size() - 1) {
                long durationUsed = totalDur - (accumulated - t.duration);
                segments.add(new AudioCapture.ClipSegment(t.path, t.startPosition, t.endPosition, durationUsed));
            } else {
                segments.add(new AudioCapture.ClipSegment(t.path, t.startPosition, t.endPosition, t.duration));
            }
        }
        return segments;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    public void addTrack(MusicTrack track) {
        track.index = nextIndex;
        tracks.add(track);
        nextIndex++;
    }

    public MusicTrack removeTrack(int position) {
        return tracks.remove(position);
    }

    public List<MusicTrack> getTracks() {
        // Returns the live list, so callers that change it change the playlist.
        return tracks;
    }

    public MusicTrack getTrack(int position) {
        return tracks.get(position);
    }

    public void clearTracks() {
        tracks.clear();
    }

    public void setTracks(List<MusicTrack> newTracks) {
        tracks.clear();
        // Copies the elements into the playlist's own list; tracks added this way get no new
        // index.
        tracks.addAll(newTracks);
    }

    public long getDurationBefore(int position) {
        long dur = 0;
        // Sums the durations of the tracks before the given position: durations 10000 and 15000
        // with position 2 give 25000, and position 0 gives 0.
        for (int i = 0; i < position; ++i) {
            dur += tracks.get(i).duration;
        }
        return dur;
    }
}
