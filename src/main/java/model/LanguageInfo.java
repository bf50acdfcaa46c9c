/*
 * Immutable language record, set once in one of two constructors.
 */
package model;

/**
 * The player language the meta names: its id, name, language code, direction (1 right-to-left,
 * 0 left-to-right) and the hash of its dictionary. LanguageInfo(0) is the default: no language.
 */
public final class LanguageInfo {

    public final String id;

    public final String name;

    public final String language;

    public final int direction;

    public final String hash;

    public LanguageInfo(int direction) {
        // Delegates with every string empty, so none of id, name, language or hash is null; only
        // the direction varies.
        this("", "", "", direction, "");
    }

    public LanguageInfo(String id, String name, String language, int direction, String hash) {
        this.id = id;
        this.name = name;
        this.language = language;
        this.direction = direction;
        this.hash = hash;
    }
}
