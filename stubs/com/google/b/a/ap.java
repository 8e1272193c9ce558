// Stand-in for Firestore's Document message (field 1 of ag), which is not served. com.google.b.a
// reads and writes it whole, so it declares no fields of its own: what it is parsed from is kept as
// unknown fields and written back unchanged.
package com.google.b.a;

public final class ap extends
    com.google.protobuf.OpaqueMessageLite<
        ap, ap.a_2> implements
    com.google.firebase.firestore.e.b {
  private ap() {
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ap, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(i_3);
    }
  }

  @Override
  protected final ap defaultInstance() {
    return i_3;
  }

  @Override
  protected final ap newInstance() {
    return new ap();
  }

  @Override
  protected final a_2 newBuilder() {
    return new a_2();
  }

  private static final ap i_3;
  static {
    ap defaultInstance = new ap();
    i_3 = defaultInstance;
    defaultInstance.makeImmutable();
  }

  public static com.google.protobuf.Parser<ap> g() {
    return i_3.getParserForType();
  }

}
