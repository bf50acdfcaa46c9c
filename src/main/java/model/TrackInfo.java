package model;

public final class TrackInfo {
}
