package app.misc;

import app.bridge2.MetaResponseListener;

/** The meta listener of the download-option sheet (MultiTypeHolder kind 29): it turns the meta into the options. */
public interface MetaCallback extends MetaResponseListener {
}
