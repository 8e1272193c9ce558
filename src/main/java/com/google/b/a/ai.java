package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a string as field 1 and an optional u as field 2.
 */
public final class ai extends
    com.google.protobuf.n<
        ai, ai.a_2> implements
    com.google.firebase.firestore.e.b {
  private ai() {
    d = "";
  }
  private String d;

  private u e;

  /**
   * Private accessor that returns u's default instance rather than null when field 2 is unset.
   */
  private u d() {
    return e == null ? u.a() : e;
  }

  @Override
  public final void a(CodedOutputStream output)
                      throws IOException {
    // An empty string is not written. Field 2 is written whenever e is set, even if it equals the
    // default.
    if (!d.isEmpty()) {
      output.a(1, d);
    }
    if (e != null) {
      output.a(2, d());
    }
  }

  @Override
  public final int b() {
    // c_3 caches the size, with -1 meaning not yet computed. b() must use the same checks as
    // a(output).
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if (!d.isEmpty()) {
      size += CodedOutputStream
        .b(1, d);
    }
    if (e != null) {
      size += CodedOutputStream
        .b(2, d());
    }
    c_3 = size;
    return size;
  }

  public static ai a() {
    return f;
  }

  public static final class a_2 extends
      com.google.protobuf.n.a_2<
        ai, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(f);
    }
  }
  @Override
  protected final Object a(
      com.google.protobuf.n.i method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ai();
      }
      case IS_INITIALIZED: {
        return f;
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
        ai other = (ai) arg1;
        d = visitor.a(
            !d.isEmpty(), d,
            !other.d.isEmpty(), other.d);
        e = visitor.a(e, other.e);
        // This message has no bit flags, so the merge-visitor step does nothing.
        com.google.protobuf.n.h unused = com.google.protobuf.n.h.a;
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.h input =
            (com.google.protobuf.h) arg0;
        com.google.protobuf.l extensionRegistry =
            (com.google.protobuf.l) arg1;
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
              case 10: {
                d = input.l();
                break;
              }
              // Tag 18 is field 2, length-delimited (2<<3|2). A second occurrence is merged into
              // the existing u.
              case 18: {
                u.a_2 subBuilder = null;
                if (e != null) {
                  subBuilder = e.y();
                }
                e = input.a(u.c(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.b(e);
                  e = subBuilder.d();
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors are rethrown unchecked with the partly parsed message attached.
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
        return f;
      }
      case GET_PARSER: {
        // Double-checked locking; g is volatile so the parser is published whole.
        if (g == null) {    synchronized (ai.class) {
            if (g == null) {
              g = new com.google.protobuf.n.b<ai>(f);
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
    // Shared default instance, frozen once.
    ai defaultInstance = new ai();
    f = defaultInstance;
    defaultInstance.w();
  }

  private static volatile com.google.protobuf.aa<ai> g;

}
