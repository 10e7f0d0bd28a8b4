package shadow;

import java.lang.annotation.Annotation;
import java.util.List;

/**
 * Base for items that can be shadowed by other items of the same kind.
 */
public abstract class ShadowableItem<T extends ShadowableItem<T>> {
    public ShadowableItem() {}

    public abstract Annotation[] getAnnotations();
    public abstract boolean isShadowedBy(T item);

    /**
     * Returns true at the first item that shadows this one; an empty list gives false.
     */
    public boolean isShadowedByAny(List<T> items) {
        for (T item : items) {
            if (isShadowedBy(item)) {
                return true;
            }
        }
        return false;
    }
}
