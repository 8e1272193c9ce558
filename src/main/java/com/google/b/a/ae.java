/*
 * Holds an optional Timestamp (field 1) and a repeated list of x messages (field 2), and converts
 * them to and from the protobuf wire format. writeTo(output) and getSerializedSize() walk the same
 * fields under the same conditions. All other lifecycle steps run through dynamicMethod: creating
 * instances and builders, merging, parsing, freezing and parser lookup. One shared immutable
 * default instance g backs the builder, the parser h_3 and d(), and d() is how ad parses each
 * element of its field 3.
 */
package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with an optional Timestamp as field 1 and a repeated list of x as field 2.
 */
public final class ae extends
    com.google.protobuf.GeneratedMessageLite<
        ae, ae.a_2> implements
    com.google.firebase.firestore.e.b {
  /**
   * Only the list needs a start value. e stays null, which is how an unset Timestamp is told apart
   * from a set one.
   */
  private ae() {
    f = emptyProtobufList();
  }
  private int d;
  private com.google.protobuf.Timestamp e;

  public final com.google.protobuf.Timestamp a() {
    // An unset field reads as Timestamp's default instance, never null. Serialization tests e
    // itself, so a default that was never set is not written.
    return e == null ? com.google.protobuf.Timestamp.getDefaultInstance() : e;
  }

  private com.google.protobuf.Internal.ProtobufList<
      x> f;

  /**
   * The index goes straight to the list, so any index outside 0 to c() - 1 throws from get.
   */
  public final x a(int index) {
    return f.get(index);
  }

  public final int c() {
    return f.size();
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    if (e != null) {
      output.writeMessage(1, a());
    }
    // Each element is written as its own field-2 entry, in list order. An empty list writes
    // nothing.
    for (int i = 0; i < f.size(); i++) {
      output.writeMessage(2, f.get(i));
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the serialized size, with -1 meaning not yet computed.
    // getSerializedSize() must stay in step with the write conditions in writeTo(output).
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (e != null) {
      size += CodedOutputStream
        .computeMessageSize(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, f.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * The parser comes from the default instance, so it is the same lazily created parser that
   * GET_PARSER hands out.
   */
  public static com.google.protobuf.Parser<ae> d() {
    return g.getParserForType();
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ae, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(g);
    }
  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ae();
      }
      case IS_INITIALIZED: {
        return g;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so the default instance and built messages cannot be changed through
        // it. The Timestamp e needs no step here.
        f.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        ae other = (ae) arg1;
        // visitMessage gets both Timestamps, null when unset, and the visitor decides how they
        // combine.
        e = visitor.visitMessage(e, other.e);
        f = visitor.visitList(f,
            other.f);
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          d |= other.d;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 ends the input; unknown tags are skipped until skipping fails.
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). A second occurrence is merged
              // into the Timestamp read before it rather than replacing it.
              case 10: {
                com.google.protobuf.Timestamp.Builder subBuilder = null;
                if (e != null) {
                  subBuilder = e.toBuilder();
                }
                e = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(e);
                  e = subBuilder.buildPartial();
                }
                break;
              }
              case 18: {
                // The list may be unmodifiable, for example one frozen by MAKE_IMMUTABLE, so it is
                // copied before an add. Later elements go into the copy.
                if (!f.isModifiable()) {
                  f = com.google.protobuf.GeneratedMessageLite.mutableCopy(f);
                }
                f.add(
                    input.readMessage(x.o(),
                        extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly parsed message is attached to the exception before it is wrapped, so a
            // caller that unwraps it can see what was read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Parsing is done; falls through to return the default instance.
      }
      case GET_DEFAULT_INSTANCE: {
        return g;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field creates the parser at most once, even when
        // threads race.
        if (h_3 == null) {    synchronized (ae.class) {
            if (h_3 == null) {
              h_3 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ae>(g);
            }
          }
        }
        return h_3;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }
  private static final ae g;
  static {
    ae defaultInstance = new ae();
    g = defaultInstance;
    // Frozen right after the assignment, so the list of the shared default instance can never be
    // changed.
    defaultInstance.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<ae> h_3;

}
