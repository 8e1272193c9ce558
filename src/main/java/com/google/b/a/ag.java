/*
 * Holds a oneof result, either an ap message (field 1) or a string (field 2), plus bytes (field 3)
 * and an optional Timestamp (field 4). The oneof keeps one shared Object slot e and a case number
 * d. Every reader, writer and merge step checks d before casting e. Parsing sets d each time an
 * alternative is read, so the last alternative on the wire is the one kept. writeTo(output) and
 * getSerializedSize() test the same conditions, and dynamicMethod handles the other lifecycle
 * steps against the shared default instance h_3.
 */
package com.google.b.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a oneof of two fields, an ap as field 1 or a string as field 2, plus bytes as field
 * 3 and an optional Timestamp as field 4.
 */
public final class ag extends
    com.google.protobuf.GeneratedMessageLite<
        ag, ag.a_2> implements
    ah {
  /**
   * Sets the oneof case to 0, so e holds nothing, and the bytes to empty. The Timestamp g_3 stays
   * null until it is set.
   */
  private ag() {
    d = 0;
    f = com.google.protobuf.ByteString.EMPTY;
  }
  // Which of the two alternatives is held in e: 1, 2, or 0 for none.
  private int d = 0;
  private Object e;
  /**
   * Case numbers match field numbers: FOUND is field 1 (ap), MISSING is field 2 (string), and
   * RESULT_NOT_SET is 0.
   */
  public enum b
      implements com.google.protobuf.Internal.EnumLite {
    FOUND(1),
    MISSING(2),
    RESULT_NOT_SET(0);
    private final int zzd;
    private b(int number) {
      this.zzd = number;
    }

    /**
     * Maps a case number back to its constant and returns null for any number other than 0, 1 or
     * 2.
     */
    public static b zza(int value) {
      switch (value) {
        case 1: return FOUND;
        case 2: return MISSING;
        case 0: return RESULT_NOT_SET;
        default: return null;
      }
    }
    @Override
    public final int getNumber() {
      return this.zzd;
    }
  };

  /**
   * Returns the string only while case 2 is active. With case 0 or 1 it yields "" rather than
   * casting e, which would then hold an ap or nothing.
   */
  public final String a() {
    if (d == 2) {
      return (String) e;
    }
    return "";
  }

  private com.google.protobuf.ByteString f;

  private com.google.protobuf.Timestamp g_3;

  public final com.google.protobuf.Timestamp c() {
    return g_3 == null ? com.google.protobuf.Timestamp.getDefaultInstance() : g_3;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // At most one of the two branches can run, since d holds a single value. With d at 0, neither
    // alternative is written.
    if (d == 1) {
      output.writeMessage(1, (ap) e);
    }
    if (d == 2) {
      output.writeString(2, a());
    }
    if (!f.isEmpty()) {
      output.writeBytes(3, f);
    }
    if (g_3 != null) {
      output.writeMessage(4, c());
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the size, with -1 meaning not computed. The checks below must
    // match those in writeTo(output).
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (d == 1) {
      size += CodedOutputStream
        .computeMessageSize(1, (ap) e);
    }
    if (d == 2) {
      size += CodedOutputStream
        .computeStringSize(2, a());
    }
    if (!f.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(3, f);
    }
    if (g_3 != null) {
      size += CodedOutputStream
        .computeMessageSize(4, c());
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static ag d() {
    return h_3;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ag, a_2> implements
      ah {
    private a_2() {
      super(h_3);
    }
  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ag();
      }
      case IS_INITIALIZED: {
        return h_3;
      }
      // There is no list to freeze, so nothing is done here.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        ag other = (ag) arg1;
        f = visitor.visitByteString(f != com.google.protobuf.ByteString.EMPTY, f,
            other.f != com.google.protobuf.ByteString.EMPTY, other.f);
        g_3 = visitor.visitMessage(g_3, other.g_3);
        // The code here only ever sets other.d to 0, 1 or 2, so zza never returns null in this
        // switch. The branch follows the case of other, and the d == 1 or d == 2 flag tells the
        // visitor whether this message already holds that same alternative.
        switch (b.zza(other.d)) {
          case FOUND: {
            e = visitor.visitOneofMessage(
                d == 1, e, other.e);
            break;
          }
          case MISSING: {
            e = visitor.visitOneofString(
                d == 2, e,
                other.e);
            break;
          }
          case RESULT_NOT_SET: {
            visitor.visitOneofNotSet(
                d != 0);
            break;
          }
        }
        // The case number is copied only when merging and only when other has an alternative set,
        // so merging an empty oneof keeps this message's choice.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE
            && other.d != 0) {
          d = other.d;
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
              case 10: {
                ap.a_2 subBuilder = null;
                // An earlier ap is merged with the new one only when field 1 is still the active
                // case. If field 2 was read last, its string is dropped and the new ap replaces
                // it.
                if (d == 1) {
                  subBuilder = ((ap) e).toBuilder();
                }
                e =
                    input.readMessage(ap.g(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((ap) e);
                  e = subBuilder.buildPartial();
                }
                // Set only after e is assigned, so a read that throws leaves both d and e as they
                // were.
                d = 1;
                break;
              }
              case 18: {
                // The string is read and checked as UTF-8 before d or e change. For example,
                // reading field 1 and then field 2 ends with d = 2 and the string in e, and the ap
                // is discarded.
                String s = input.readStringRequireUtf8();
                d = 2;
                e = s;
                break;
              }
              case 26: {
                f = input.readBytes();
                break;
              }
              case 34: {
                com.google.protobuf.Timestamp.Builder subBuilder = null;
                if (g_3 != null) {
                  subBuilder = g_3.toBuilder();
                }
                // A repeated field 4 is merged into the Timestamp already present.
                g_3 = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(g_3);
                  g_3 = subBuilder.buildPartial();
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly parsed message is attached before wrapping, so a caller that unwraps it
            // can see what was read.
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
        return h_3;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field creates the parser once, even under racing
        // threads.
        if (i_3 == null) {    synchronized (ag.class) {
            if (i_3 == null) {
              i_3 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ag>(h_3);
            }
          }
        }
        return i_3;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }
  private static final ag h_3;
  static {
    ag defaultInstance = new ag();
    h_3 = defaultInstance;
    // The default instance is frozen right after it is assigned. Every builder and the parser
    // start from it.
    defaultInstance.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<ag> i_3;

}
