/*
 * Subclass of d0_2 that hands its f0_2 instance to the superclass constructor.
 */
package proto;

import com.google.protobuf.d0_2;
import com.google.protobuf.f0_2;

public final class ProtoMessage extends d0_2 {
    public ProtoMessage(f0_2 instance) {
        super(instance);
    }
}
