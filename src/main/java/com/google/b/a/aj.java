package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a single bytes field, field 1.
 */
public final class aj extends
    com.google.protobuf.n<
        aj, aj.a_2> implements
    com.google.firebase.firestore.e.b {
  private aj() {
    d = com.google.protobuf.g.a;
  }
  private com.google.protobuf.g d;

  @Override
  public final void a(CodedOutputStream output)
                      throws IOException {
    // Empty bytes are not written, so a default instance serializes to zero bytes.
    if (!d.c()) {
      output.a(1, d);
    }
  }

  @Override
  public final int b() {
    // c_3 caches the size, with -1 meaning not yet computed. It is safe to reuse only after the
    // message stops changing.
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if (!d.c()) {
      size += CodedOutputStream
        .b(1, d);
    }
    c_3 = size;
    return size;
  }

  public static aj a() {
    return e;
  }

  public static final class a_2 extends
      com.google.protobuf.n.a_2<
        aj, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(aj.e);
    }
  }
  @Override
  protected final Object a(
      com.google.protobuf.n.i method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new aj();
      }
      case IS_INITIALIZED: {
        return aj.e;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.n.j visitor =
            (com.google.protobuf.n.j) arg0;
        aj other = (aj) arg1;
        // The presence test compares identity with the shared empty constant, whereas
        // serialization tests emptiness.
        d = visitor.a(d != com.google.protobuf.g.a, d,
            other.d != com.google.protobuf.g.a, other.d);
        com.google.protobuf.n.h unused = com.google.protobuf.n.h.a;
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.h input =
            (com.google.protobuf.h) arg0;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            switch (tag) {
              // Tag 0 ends the input; unknown tags are skipped until skipping fails.
              case 0:
                done = true;
                break;
              default: {
                if (!input.b(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1, length-delimited (1<<3|2). A later occurrence replaces the
              // earlier bytes.
              case 10: {
                d = input.m();
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors are rethrown unchecked with the partial message attached.
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).a(this));
          }
        }
        // Parsing is done; falls through to return the default instance.
      }
      case GET_DEFAULT_INSTANCE: {
        return aj.e;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile f.
        if (f == null) {    synchronized (aj.class) {
            if (f == null) {
              f = new com.google.protobuf.n.b<aj>(aj.e);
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
    // Shared default instance, frozen once.
    aj defaultInstance = new aj();
    e = defaultInstance;
    defaultInstance.w();
  }

  private static volatile com.google.protobuf.aa<aj> f;

}
