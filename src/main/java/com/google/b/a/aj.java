/*
 * Holds one bytes value as field 1 and converts it to and from the protobuf wire format.
 * writeTo(output) writes it only when it is not empty, and getSerializedSize() counts it under the
 * same test and caches the result. Other lifecycle steps run through dynamicMethod with the
 * immutable default instance e, which a() also returns.
 */
package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class aj extends
    com.google.protobuf.GeneratedMessageLite<
        aj, aj.a_2> implements
    com.google.firebase.firestore.e.b {
  /**
   * d starts as empty bytes, the default value, which is never written.
   */
  private aj() {
    d = com.google.protobuf.ByteString.EMPTY;
  }
  private com.google.protobuf.ByteString d;

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // Three bytes take 5 bytes on the wire: tag 10, length 3, then the data. This matches what
    // computeBytesSize(1, d) adds below.
    if (!d.isEmpty()) {
      output.writeBytes(1, d);
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the size, with -1 meaning not yet computed. It is safe to reuse
    // only after the message stops changing.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!d.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, d);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static aj a() {
    return e;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        aj, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(aj.e);
    }
  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new aj();
      }
      case IS_INITIALIZED: {
        return aj.e;
      }
      // The only field is an immutable ByteString, so nothing has to be frozen.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        aj other = (aj) arg1;
        // Presence is tested by reference against ByteString.EMPTY rather than by isEmpty().
        d = visitor.visitByteString(d != com.google.protobuf.ByteString.EMPTY, d,
            other.d != com.google.protobuf.ByteString.EMPTY, other.d);
        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor unused = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        // No message fields are read, so the extension registry passed in arg1 is not taken.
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
              // Tag 10 is field 1 with wire type 2. A later occurrence replaces the earlier bytes
              // instead of merging with them.
              case 10: {
                d = input.readBytes();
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
        return aj.e;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile f creates the parser at most once, even when
        // threads race.
        if (f == null) {    synchronized (aj.class) {
            if (f == null) {
              f = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<aj>(aj.e);
            }
          }
        }
        return f;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }
  private static final aj e;
  static {
    aj defaultInstance = new aj();
    e = defaultInstance;
    defaultInstance.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<aj> f;

}
