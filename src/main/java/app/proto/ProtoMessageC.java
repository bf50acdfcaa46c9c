/*
 * Message type that only passes its f0_2 builder to the d0_2 constructor.
 */
package app.proto;

import com.google.protobuf.d0_2;
import com.google.protobuf.f0_2;

public final class ProtoMessageC extends d0_2 {

    public ProtoMessageC(f0_2 builder) {
        super(builder);
    }
}
