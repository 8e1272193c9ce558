/*
 * Holds a string (field 1) and an optional u message (field 2). writeTo(output) and
 * getSerializedSize() both skip the string when it is empty and skip the u when its field is null,
 * so they agree on what is written. Other lifecycle steps run through dynamicMethod. The immutable
 * default instance f backs the builder, the parser g and a().
 */
package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class ai extends
    com.google.protobuf.GeneratedMessageLite<
        ai, ai.a_2> implements
    com.google.firebase.firestore.e.b {
  /**
   * The string starts empty. The u stays null to mark field 2 as unset.
   */
  private ai() {
    d = "";
  }
  private String d;

  private u e;

  /**
   * Falls back to u's default instance so writers never see null. Presence is tested on e itself,
   * as writeTo(output) does.
   */
  private u d() {
    return e == null ? u.a() : e;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // An empty string is the default and adds no bytes. For "ab" the field costs 4 bytes: one tag
    // byte (10), one length byte and two data bytes, which is what computeStringSize adds below.
    if (!d.isEmpty()) {
      output.writeString(1, d);
    }
    if (e != null) {
      output.writeMessage(2, d());
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the size, with -1 meaning not yet computed. getSerializedSize()
    // must use the same checks as writeTo(output).
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!d.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, d);
    }
    if (e != null) {
      size += CodedOutputStream
        .computeMessageSize(2, d());
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static ai a() {
    return f;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ai, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(f);
    }
  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ai();
      }
      case IS_INITIALIZED: {
        return f;
      }
      case MAKE_IMMUTABLE: {
        // Neither field is a list, so there is nothing to freeze.
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        ai other = (ai) arg1;
        // The string counts as present only when it is not empty. The visitor gets both values
        // with their presence flags and picks the result.
        d = visitor.visitString(
            !d.isEmpty(), d,
            !other.d.isEmpty(), other.d);
        e = visitor.visitMessage(e, other.e);
        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor unused = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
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
              case 10: {
                d = input.readStringRequireUtf8();
                break;
              }
              // Tag 18 is field 2 with wire type 2. A repeated field 2 is merged through a builder
              // into the u read before it, rather than replacing it.
              case 18: {
                u.a_2 subBuilder = null;
                if (e != null) {
                  subBuilder = e.toBuilder();
                }
                // u.c() supplies the parser used to read the nested u.
                e = input.readMessage(u.c(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(e);
                  e = subBuilder.buildPartial();
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly parsed message is attached before wrapping, so a caller that unwraps the
            // exception can see what was read.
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
        return f;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile g creates the parser at most once, even when
        // threads race.
        if (g == null) {    synchronized (ai.class) {
            if (g == null) {
              g = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ai>(f);
            }
          }
        }
        return g;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }
  private static final ai f;
  static {
    ai defaultInstance = new ai();
    f = defaultInstance;
    defaultInstance.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<ai> g;

}
