// Stand-in for the well-known protobuf Timestamp message (protobuf-lite 3.0.1 has no
// well-known types): com.google.b.a only reads and writes it whole, so it keeps
// the fields it is read with as they came and writes them back unchanged.
package com.google.protobuf;

/**
 * Unlike protobuf's Timestamp, has no seconds or nanos accessors.
 */
public final class Timestamp extends OpaqueMessageLite<Timestamp, Timestamp.Builder> {
    private static final Timestamp DEFAULT_INSTANCE = new Timestamp();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Timestamp() {
    }

    public static Timestamp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Timestamp> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Timestamp, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    protected Timestamp defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected Timestamp newInstance() {
        return new Timestamp();
    }

    @Override
    protected Builder newBuilder() {
        return new Builder();
    }
}
