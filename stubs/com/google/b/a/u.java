// Stand-in for Firestore's TransactionOptions message (field 2 of ai), which is not served.
// com.google.b.a reads and writes it whole, so it declares no fields of its own: what it is parsed
// from is kept as unknown fields and written back unchanged.
package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class u extends
    com.google.protobuf.GeneratedMessageLite<
        u, u.a_2> implements
    com.google.firebase.firestore.e.b {
  private u() {
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        u, a_2> implements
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
        return new u();
      }
      case IS_INITIALIZED: {
        return i_3;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        // No fields: the runtime visits the unknown fields itself.
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            if (tag == 0 || !parseUnknownField(tag, input)) {
              done = true;
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return i_3;
      }
      case GET_PARSER: {
        if (j == null) {    synchronized (u.class) {
            if (j == null) {
              j = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<u>(i_3);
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
  private static final u i_3;
  static {
    u defaultInstance = new u();
    i_3 = defaultInstance;
    defaultInstance.makeImmutable();
  }

  public static u a() {
    return i_3;
  }

  public static com.google.protobuf.Parser<u> c() {
    return i_3.getParserForType();
  }

  private static volatile com.google.protobuf.Parser<u> j;

}
