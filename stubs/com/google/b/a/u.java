// Stand-in for Firestore's TransactionOptions message (field 2 of ai), which is not served.
// com.google.b.a reads and writes it whole, so it declares no fields of its own: what it is parsed
// from is kept as unknown fields and written back unchanged.
package com.google.b.a;

public final class u extends
    com.google.protobuf.OpaqueMessageLite<
        u, u.a_2> implements
    com.google.firebase.firestore.e.b {
  private u() {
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
  protected final u defaultInstance() {
    return i_3;
  }

  @Override
  protected final u newInstance() {
    return new u();
  }

  @Override
  protected final a_2 newBuilder() {
    return new a_2();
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

}
