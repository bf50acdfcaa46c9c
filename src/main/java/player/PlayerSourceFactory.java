package player;

import android.content.Context;
import android.net.Uri;

import androidx.media3.exoplayer.rtsp.RtspMediaSource$Factory;

import app.dispatch.PlayerUiFragment;
import app.dispatch.SourceFactory;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lists.ArrayBackedList;
import lists.IndexedList;
import lists.ListFactory;

import media.ByteStream;
import media.DataSourceFactory;
import media.DataSourceStub;
import media.DrmConfiguration;
import media.LoadErrorPolicy;
import media.LoadErrorPolicyBuilder;
import media.MediaItemBuilder;
import media.MediaItemInfo;
import media.MediaSourceProvider;
import media.RequestInfo;

import playback.PlaybackUtils;

import source.PlayerSource;

public final class PlayerSourceFactory extends PlayerSource {

    public final int variant;

    public PlayerSourceFactory(String str, int variant) {
        super(str);
        this.variant = variant;
    }

    @Override
    public final MediaItemInfo createMediaSource() {
        String str = this.dataSource;
        DrmConfiguration noDrm = null;
        switch (this.variant) {
            case 0:
                {
                    DataSourceStub clipping = new DataSourceStub();
                    ByteStream drmBuilder = new ByteStream(0);
                    List list = Collections.emptyList();
                    IndexedList defaultList = ListFactory.DEFAULT;
                    ArrayBackedList emptyList = ArrayBackedList.EMPTY;
                    LoadErrorPolicyBuilder policyBuilder = new LoadErrorPolicyBuilder();
                    RequestInfo requestInfo = RequestInfo.DEFAULT;
                    Uri uri;
                    if (str == null) {
                        uri = null;
                    } else {
                        uri = Uri.parse(str);
                    }
                    PlaybackUtils.checkState((Uri) drmBuilder.uri != null && (UUID) drmBuilder.uuid == null ? false : true);
                    MediaItemBuilder itemBuilder;
                    if (uri != null) {
                        itemBuilder = new MediaItemBuilder(uri, null, (UUID) drmBuilder.uuid != null ? new DrmConfiguration(drmBuilder) : noDrm, null, list, null, emptyList, null, -9223372036854775807L);
                    } else {
                        itemBuilder = null;
                    }
                    return new MediaItemInfo("", new DataSourceFactory(clipping), itemBuilder, new LoadErrorPolicy(policyBuilder), MediaSourceProvider.DEFAULT, requestInfo);
                }
            default:
                {
                    DataSourceStub clipping = new DataSourceStub();
                    ByteStream drmBuilder = new ByteStream(0);
                    List list = Collections.emptyList();
                    IndexedList defaultList = ListFactory.DEFAULT;
                    ArrayBackedList emptyList = ArrayBackedList.EMPTY;
                    LoadErrorPolicyBuilder policyBuilder = new LoadErrorPolicyBuilder();
                    RequestInfo requestInfo = RequestInfo.DEFAULT;
                    Uri uri;
                    if (str == null) {
                        uri = null;
                    } else {
                        uri = Uri.parse(str);
                    }
                    PlaybackUtils.checkState((Uri) drmBuilder.uri != null && (UUID) drmBuilder.uuid == null ? false : true);
                    MediaItemBuilder itemBuilder;
                    if (uri != null) {
                        itemBuilder = new MediaItemBuilder(uri, null, (UUID) drmBuilder.uuid != null ? new DrmConfiguration(drmBuilder) : noDrm, null, list, null, emptyList, null, -9223372036854775807L);
                    } else {
                        itemBuilder = null;
                    }
                    return new MediaItemInfo("", new DataSourceFactory(clipping), itemBuilder, new LoadErrorPolicy(policyBuilder), MediaSourceProvider.DEFAULT, requestInfo);
                }
        }
    }

    @Override
    public final SourceFactory createSourceFactory(Context context) {
        switch (this.variant) {
            case 0:
                return new PlayerUiFragment(context);
            default:
                return new RtspMediaSource$Factory();
        }
    }
}
