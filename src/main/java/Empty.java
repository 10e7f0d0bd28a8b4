import org.jetbrains.annotations.NotNull;

/**
 * Shared INSTANCE is built through the int constructor, whose argument is ignored.
 */
public final class Empty {
   @NotNull
   public static final Empty INSTANCE = new Empty(0);

   public Empty() {
   }

   public Empty(int unused) {
   }
}
