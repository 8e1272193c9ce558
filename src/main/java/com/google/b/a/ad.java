package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a string as field 1, bytes as field 2, a repeated list of ae as field 3 and an
 * optional Timestamp as field 4. All lifecycle steps go through the method switch in
 * dynamicMethod(method, ...).
 */
public final class ad extends
    com.google.protobuf.GeneratedMessageLite<
        ad, ad.a_2> implements
    com.google.firebase.firestore.e.b {
  /**
   * New instances start at proto3 defaults: an empty string, empty bytes, and the empty list
   * returned by emptyProtobufList().
   */
  private ad() {
    e = "";
    f = com.google.protobuf.ByteString.EMPTY;
    g_3 = emptyProtobufList();
  }
  private int d;
  private String e;
  private com.google.protobuf.ByteString f;

  public final com.google.protobuf.ByteString a() {
    return f;
  }

  private com.google.protobuf.Internal.ProtobufList<
      ae> g_3;

  public final ae a(int index) {
    return g_3.get(index);
  }

  public final int c() {
    return g_3.size();
  }

  private com.google.protobuf.Timestamp h_3;

  public final com.google.protobuf.Timestamp d() {
    // An unset field reads as Timestamp's default instance, so callers never get null. Presence has
    // to be tested on h_3 itself.
    return h_3 == null ? com.google.protobuf.Timestamp.getDefaultInstance() : h_3;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields holding their default value are not written, so an empty string or empty bytes add no
    // output. getSerializedSize() must test the same conditions, or its computed size will not
    // match the bytes written here.
    if (!e.isEmpty()) {
      output.writeString(1, e);
    }
    if (!f.isEmpty()) {
      output.writeBytes(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      output.writeMessage(3, g_3.get(i));
    }
    if (h_3 != null) {
      output.writeMessage(4, d());
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the serialized size, with -1 meaning not yet computed. The
    // cached value stays correct only once the message can no longer change.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!e.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, e);
    }
    if (!f.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(3, g_3.get(i));
    }
    if (h_3 != null) {
      size += CodedOutputStream
        .computeMessageSize(4, d());
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ad, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(i_3);
    }
  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ad();
      }
      case IS_INITIALIZED: {
        return i_3;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so a built or parsed instance cannot be changed through it.
        g_3.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        ad other = (ad) arg1;
        e = visitor.visitString(
            !e.isEmpty(), e,
            !other.e.isEmpty(), other.e);
        f = visitor.visitByteString(f != com.google.protobuf.ByteString.EMPTY, f,
            other.f != com.google.protobuf.ByteString.EMPTY, other.f);
        g_3 = visitor.visitList(g_3,
            other.g_3);
        h_3 = visitor.visitMessage(h_3, other.h_3);
        // Only the merge visitor carries the other message's bit flags over.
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
              // A tag is the field number shifted left by 3, ORed with wire type 2
              // (length-delimited). For example, field 1 gives 1<<3|2 = 10, and fields 2, 3 and 4
              // give 18, 26 and 34.
              case 10: {
                e = input.readStringRequireUtf8();
                break;
              }
              case 18: {
                f = input.readBytes();
                break;
              }
              case 26: {
                // The list may be a shared immutable one, so it is swapped for a mutable copy
                // before the first add.
                if (!g_3.isModifiable()) {
                  g_3 = com.google.protobuf.GeneratedMessageLite.mutableCopy(g_3);
                }
                g_3.add(
                    input.readMessage(ae.d(),
                        extensionRegistry));
                break;
              }
              case 34: {
                // When field 4 appears again, the new value is merged into the existing one
                // instead of replacing it.
                com.google.protobuf.Timestamp.Builder subBuilder = null;
                if (h_3 != null) {
                  subBuilder = h_3.toBuilder();
                }
                h_3 = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(h_3);
                  h_3 = subBuilder.buildPartial();
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors are rethrown unchecked, with this partly filled message attached.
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
        return i_3;
      }
      case GET_PARSER: {
        // Double-checked locking; because j is volatile, the parser is only seen once it is fully
        // built.
        if (j == null) {    synchronized (ad.class) {
            if (j == null) {
              j = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ad>(i_3);
            }
          }
        }
        return j;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }
  private static final ad i_3;
  static {
    // The single default instance is made immutable here and shared by every caller.
    ad defaultInstance = new ad();
    i_3 = defaultInstance;
    defaultInstance.makeImmutable();
  }

  public static ad e() {
    return i_3;
  }

  private static volatile com.google.protobuf.Parser<ad> j;

}
