// Stand-in helper, not part of protobuf-lite: the shared body of the stand-in messages that declare
// no fields of their own (Timestamp here; ap, u and x in com.google.b.a). What such a message is
// parsed from is kept as unknown fields and written back unchanged.
package com.google.protobuf;

import java.io.IOException;

public abstract class OpaqueMessageLite<M extends OpaqueMessageLite<M, B>, B extends GeneratedMessageLite.Builder<M, B>>
        extends GeneratedMessageLite<M, B> {
    // Set on the default instance only, at its first GET_PARSER.
    private volatile Parser<M> parser;

    /** The subclass's shared, immutable default instance. */
    protected abstract M defaultInstance();

    protected abstract M newInstance();

    protected abstract B newBuilder();

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        return unknownFields.getSerializedSize();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return newInstance();
            case NEW_BUILDER:
                return newBuilder();
            case MAKE_IMMUTABLE:
                return null;
            case VISIT:
                // No fields: the runtime visits the unknown fields itself.
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                try {
                    int tag;
                    do {
                        tag = input.readTag();
                    } while (tag != 0 && parseUnknownField(tag, input));
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return defaultInstance();
            case GET_PARSER:
                OpaqueMessageLite<M, B> shared = defaultInstance();
                if (shared.parser == null) {
                    shared.parser = new DefaultInstanceBasedParser<M>(defaultInstance());
                }
                return shared.parser;
            default:
                // IS_INITIALIZED and GET_DEFAULT_INSTANCE.
                return defaultInstance();
        }
    }
}
