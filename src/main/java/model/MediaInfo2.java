package model;

public final class MediaInfo2 {
}
