package media;

/** Builds the parameters of the next item for the player controls; the controls keep none. */
public interface VdoParamsGenerator {
}
