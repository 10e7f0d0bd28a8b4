/*
 * Holds one shared instance of a class that has no state or behaviour.
 */
import org.jetbrains.annotations.NotNull;

/**
 * The shared INSTANCE.
 */
public final class Empty {
   @NotNull
   public static final Empty INSTANCE = new Empty();

   public Empty() {
   }
}
