package model;

public final class SubtitleTrack {
}
