package app.player2;

// Cross-platform bridge and the BuildConfig class that identifies it
public enum BridgeType {
    /**
     * Class names are plain strings, so nothing here requires those classes to be present.
     */
    REACT_NATIVE("react-native", "com.ralronia.rnbridge.BuildConfig"), FLUTTER("flutter", "com.ralronia.flutter.calvarix.BuildConfig");

    public final String code;
    public final String buildConfigClass;

    private BridgeType(final String code, final String buildConfigClass) {
        this.code = code;
        this.buildConfigClass = buildConfigClass;
    }
}
