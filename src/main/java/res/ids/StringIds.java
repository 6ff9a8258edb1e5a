package res.ids;

public final class StringIds {
     /**
      * Fixed integer id; code comparing against it relies on this exact value.
      */
     public static final int appName = 0x7f0f0000;
}
