package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with an optional af as field 1 and a repeated list of x as field 2.
 */
public final class ae extends
    com.google.protobuf.n<
        ae, ae.a_2> implements
    com.google.firebase.firestore.e.b {
  private ae() {
    f = A();
  }
  private int d;
  private com.google.protobuf.af e;

  public final com.google.protobuf.af a() {
    // An unset field reads as af's default instance, never null. Serialization tests e itself, so
    // a default that was never set is not written.
    return e == null ? com.google.protobuf.af.e() : e;
  }

  private com.google.protobuf.r.c<
      x> f;

  public final x a(int index) {
    return f.get(index);
  }

  public final int c() {
    return f.size();
  }

  @Override
  public final void a(CodedOutputStream output)
                      throws IOException {
    if (e != null) {
      output.a(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      output.a(2, f.get(i));
    }
  }

  @Override
  public final int b() {
    // c_3 caches the serialized size, with -1 meaning not yet computed. b() must stay in step with
    // the write conditions in a(output).
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if (e != null) {
      size += CodedOutputStream
        .b(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      size += CodedOutputStream
        .b(2, f.get(i));
    }
    c_3 = size;
    return size;
  }

  public static com.google.protobuf.aa<ae> d() {
    // Hands out the parser of the shared default instance, which the parent message uses to read
    // its repeated field 3.
    return g.t();
  }

  public static final class a_2 extends
      com.google.protobuf.n.a_2<
        ae, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(g);
    }
  }
  @Override
  protected final Object a(
      com.google.protobuf.n.i method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ae();
      }
      case IS_INITIALIZED: {
        return g;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list once the message is built or parsed.
        f.b();
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.n.j visitor =
            (com.google.protobuf.n.j) arg0;
        ae other = (ae) arg1;
        e = visitor.a(e, other.e);
        f = visitor.a(f,
            other.f);
        if (visitor == com.google.protobuf.n.h.a) {
          d |= other.d;
        }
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
              // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. A repeated field 1
              // is merged into the value already held.
              case 10: {
                com.google.protobuf.af.a_2 subBuilder = null;
                if (e != null) {
                  subBuilder = e.y();
                }
                e = input.a(com.google.protobuf.af.f(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.b(e);
                  e = subBuilder.d();
                }
                break;
              }
              case 18: {
                // The initial list may be shared and immutable, so it is copied into a mutable one
                // before the first add.
                if (!f.a()) {
                  f = com.google.protobuf.n.a(f);
                }
                f.add(
                    input.a(x.o(),
                        extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors become unchecked exceptions carrying this partly parsed message.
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
        return g;
      }
      case GET_PARSER: {
        // Double-checked locking on a volatile field creates the parser only once.
        if (h_3 == null) {    synchronized (ae.class) {
            if (h_3 == null) {
              h_3 = new com.google.protobuf.n.b<ae>(g);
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
    // The default instance is frozen once and shared.
    ae defaultInstance = new ae();
    g = defaultInstance;
    defaultInstance.w();
  }

  private static volatile com.google.protobuf.aa<ae> h_3;

}
