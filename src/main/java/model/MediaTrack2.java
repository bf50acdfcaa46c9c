package model;

public final class MediaTrack2 {
}
