// Stand-in for Firestore's Value message (the list in ae), which is not served. com.google.b.a
// reads and writes it whole, so it declares no fields of its own: what it is parsed from is kept as
// unknown fields and written back unchanged.
package com.google.b.a;

public final class x extends
    com.google.protobuf.OpaqueMessageLite<
        x, x.a_2> implements
    com.google.firebase.firestore.e.b {
  private x() {
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        x, a_2> implements
      com.google.firebase.firestore.e.b {
    private a_2() {
      super(i_3);
    }
  }

  @Override
  protected final x defaultInstance() {
    return i_3;
  }

  @Override
  protected final x newInstance() {
    return new x();
  }

  @Override
  protected final a_2 newBuilder() {
    return new a_2();
  }

  private static final x i_3;
  static {
    x defaultInstance = new x();
    i_3 = defaultInstance;
    defaultInstance.makeImmutable();
  }

  public static com.google.protobuf.Parser<x> o() {
    return i_3.getParserForType();
  }

}
